/*
 * Builds the account screen from one inflated layout that holds three panels: login, register, and
 * logout. onCreateView makes one panel visible based on AppHelper.hasAccount() and the
 * INITIAL_REGISTERING argument, and wires the buttons. The login, register and logout clicks each
 * show a non-cancelable ProgressDialog and run a blocking AppHelper or RemoteService call on a new
 * Thread. They then post an int result through runOnUiThread to a Runnable that dismisses the
 * dialog and swaps panel visibility. A registration that succeeds goes on to call AppHelper.login
 * on the same worker thread, so two results are posted one after the other.
 */
package app.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.r.AppHelper;

import app.storage.RemoteService;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

/**
 * The nested listeners, tasks and result runnables are static classes. Each one carries the
 * fragment, MainActivity and content view it needs as explicit fields, passed down from
 * onCreateView.
 */
public class AccountFragment extends Fragment {
    /**
     * Read from the "INITIAL_REGISTERING" argument. It only matters when AppHelper.hasAccount() is
     * false at view creation: true shows the register panel instead of login.
     */
    private boolean initialRegistering = false;

    /**
     * Login button handler. Input is checked on the UI thread, the AppHelper.login(email, password)
     * call runs on a new thread, and the outcome is posted back to the UI thread.
     */
    private static class LoginClickListener implements View.OnClickListener {
        private final AccountFragment fragment;
        private final MainActivity activity;
        private final View contentView;

        /**
         * contentView is the whole inflated layout, so the listener can reach fields in any panel
         * and switch visibility between panels.
         */
        LoginClickListener(AccountFragment fragment, MainActivity activity, View contentView) {
            this.fragment = fragment;
            this.activity = activity;
            this.contentView = contentView;
        }

        @Override
        public void onClick(View v) {
            // The keyboard is hidden before validation, so it is not covering any message dialog
            // that follows.
            activity.hideKeyboard();

            // Only the inputs of the login panel are read; the register panel has its own fields
            // under different ids.
            EditText editEmail = contentView.findViewById(R.id.edittext_login_email);
            TextView editPassword = contentView.findViewById(R.id.edittext_login_password);
            final String email = editEmail.getText().toString();
            final String password = editPassword.getText().toString();

            // 检查输入
            if (!AppHelper.isValidEmail(email)) {
                // A false result from AppHelper.isValidEmail(email) stops here, before any dialog or
                // thread is created.
                activity.showMessageDialog(
                        fragment.getString(R.string.hint_account_dialog_illegal_account_name_title),
                        fragment.getString(R.string.hint_account_dialog_illegal_account_name_msg),
                        fragment.getString(R.string.ok));
                return;
            }
            // The length check only applies a minimum, so "abcde" (5 characters) is rejected while
            // "abcdef" passes; there is no upper bound or character rule here.
            if (password.length() < 6) {
                activity.showMessageDialog(
                        fragment.getString(R.string.hint_account_dialog_illegal_password_title),
                        fragment.getString(R.string.hint_account_dialog_illegal_password_msg_too_short),
                        fragment.getString(R.string.ok));
                return;
            }

            // 显示等待提示
            ProgressDialog loadingDialog = ProgressDialog.show(
                    activity,null,
                    fragment.getString(R.string.hint_account_status_logining),
                    true,false);

            // The dialog above is shown with cancelable set to false, so the user cannot close it.
            // It stays up until LoginResultRunnable dismisses it on the UI thread.
            new Thread(new LoginTask(this, email, password, loadingDialog)).start();
        }

        /**
         * Runs on the worker thread. It keeps the listener only to reach the activity, fragment
         * and content view when posting the result back.
         */
        private static class LoginTask implements Runnable {
            private final LoginClickListener listener;
            private final String email;
            private final String password;
            private final ProgressDialog dialog;

            LoginTask(LoginClickListener listener, String email, String password, ProgressDialog dialog) {
                this.listener = listener;
                this.email = email;
                this.password = password;
                this.dialog = dialog;
            }

            @Override
            public void run() {
                // AppHelper.login blocks, which is why it runs off the UI thread. The int it
                // returns is read by LoginResultRunnable: 0 means the network toast, 1 or 2 mean
                // success, and any other value means a login failure dialog.
                int result = AppHelper.login(email, password);
                // Views and dialogs may only be touched on the UI thread, so the result is handed
                // over through runOnUiThread rather than handled here.
                listener.activity.runOnUiThread(new LoginResultRunnable(this, result));
            }

            private static class LoginResultRunnable implements Runnable {
                private final LoginTask task;
                private final int result;

                LoginResultRunnable(LoginTask task, int result) {
                    this.task = task;
                    this.result = result;
                }

                @Override
                public void run() {
                    // The dialog is dismissed before the branch, so it closes on every result
                    // code.
                    task.dialog.dismiss();
                    if (result == 0) {
                        // 网络不通
                        task.listener.activity.showToast(
                                "\u7f51\u7edc\u4e0d\u7545\uff0c\u7a0d\u5019\u518d\u8bd5");
                    } else if (result == 1 || result == 2) {
                        // 登陆成功
                        View loginView = task.listener.contentView.findViewById(R.id.login);
                        // The status text is rewritten before the logout panel is shown, so it
                        // displays the account that has just logged in.
                        View logoutView = task.listener.contentView.findViewById(R.id.logout);
                        // logoutView is passed as the root, so the lookup in showAccountState only
                        // finds textview_account_state if that view sits inside the logout panel.
                        AccountFragment.refreshAccountState(task.listener.fragment, logoutView);
                        loginView.setVisibility(View.GONE);
                        logoutView.setVisibility(View.VISIBLE);
                    } else {
                        // 登陆失败
                        task.listener.activity.showMessageDialog(
                                task.listener.fragment.getString(R.string.hint_account_dialog_login_fail_title),
                                task.listener.fragment.getString(R.string.hint_account_dialog_login_fail_msg),
                                task.listener.fragment.getString(R.string.ok));
                    }
                }
            }
        }
    }

    /**
     * Register button handler. It follows the same pattern as login but adds a repeat-password
     * check. On success it chains an automatic login before switching to the logout panel.
     */
    private static class RegisterClickListener implements View.OnClickListener {
        private final AccountFragment fragment;
        private final MainActivity activity;
        private final View contentView;

        RegisterClickListener(AccountFragment fragment, MainActivity activity, View contentView) {
            this.fragment = fragment;
            this.activity = activity;
            this.contentView = contentView;
        }

        @Override
        public void onClick(View v) {
            activity.hideKeyboard();

            EditText editEmail = contentView.findViewById(R.id.edittext_register_email);
            TextView editPassword = contentView.findViewById(R.id.edittext_register_password);
            TextView editRepassword = contentView.findViewById(R.id.edittext_register_repassword);
            final String email = editEmail.getText().toString();
            final String password = editPassword.getText().toString();
            // The repeat field is only compared with the password; it is never sent anywhere.
            String repassword = editRepassword.getText().toString();

            // 检查输入
            if (!AppHelper.isValidEmail(email)) {
                activity.showMessageDialog(
                        fragment.getString(R.string.hint_account_dialog_illegal_account_name_title),
                        fragment.getString(R.string.hint_account_dialog_illegal_account_name_msg),
                        fragment.getString(R.string.ok));
                return;
            }
            // The checks run in order: email, then length, then match. A short password whose
            // repeat also differs is therefore reported as too short.
            if (password.length() < 6) {
                activity.showMessageDialog(
                        fragment.getString(R.string.hint_account_dialog_illegal_password_title),
                        fragment.getString(R.string.hint_account_dialog_illegal_password_msg_too_short),
                        fragment.getString(R.string.ok));
                return;
            }
            // contentEquals compares exact characters, so case and trailing spaces must match for
            // the registration to go ahead.
            if (!password.contentEquals(repassword)) {
                activity.showMessageDialog(
                        fragment.getString(R.string.hint_account_dialog_illegal_password_title),
                        fragment.getString(R.string.hint_account_dialog_inconsistent_repassword_msg),
                        fragment.getString(R.string.ok));
                return;
            }

            // 显示等待提示
            ProgressDialog loadingDialog = ProgressDialog.show(
                    activity,null,
                    fragment.getString(R.string.hint_account_status_registering),
                    true,false);

            // As with login, the non-cancelable dialog stays up until a posted runnable dismisses
            // it. On success that is the auto-login result, not the registration result.
            new Thread(new RegisterTask(this, email, password, loadingDialog)).start();
        }

        /**
         * Worker-thread body for registration. It maps the RPC reply to a code, posts it, and on
         * code 1 also logs in and posts a second result.
         */
        private static class RegisterTask implements Runnable {
            private final RegisterClickListener listener;
            private final String email;
            private final String password;
            private final ProgressDialog dialog;

            RegisterTask(RegisterClickListener listener, String email, String password, ProgressDialog dialog) {
                this.listener = listener;
                this.email = email;
                this.password = password;
                this.dialog = dialog;
            }

            @Override
            public void run() {
                int result;
                // The RPC is sent the email and password. A null reply is treated as no network
                // connection (code 0).
                final Object response = RemoteService.callRpc("registerAccount", email, password);
                if (response == null) {
                    result = 0; // 断网
                } else if (((String) response).equals("OK")) {
                    // 注册成功
                    AppHelper.setAccount(email);
                    // AppHelper.setAccount is called only on an "OK" reply, before the login that
                    // follows.
                    result = 1;
                } else if (((String) response).equals("EXISTED_ACCOUNT")) {
                    result = 2; // 注册失败：账号已存在
                } else if (((String) response).equals("FAIL")) {
                    result = 3; // 注册失败：未知原因
                } else {
                    // Both "FAIL" and any reply string that is not recognised end up as code 3, so
                    // they show the same unknown-reason dialog.
                    result = 3; // 注册错误：未知原因
                }
                // The registration result is posted first so that failures show at once. For code
                // 1 the posted runnable does nothing, and the dialog stays open through the
                // auto-login.
                listener.activity.runOnUiThread(new RegisterResultRunnable(this, result));

                // 注册成功后自动登陆
                if (result == 1) {
                    // The auto-login runs on the same worker thread after the first post.
                    // Runnables posted through runOnUiThread run in order, so
                    // AutoLoginResultRunnable runs after RegisterResultRunnable.
                    int loginResult = AppHelper.login(email, password);
                    listener.activity.runOnUiThread(new AutoLoginResultRunnable(this, loginResult));
                }
            }

            /**
             * Handles only codes 0, 2 and 3, each of which dismisses the dialog. Code 1 falls
             * through every branch and deliberately leaves the dialog for AutoLoginResultRunnable.
             */
            private static class RegisterResultRunnable implements Runnable {
                private final RegisterTask task;
                private final int result;

                RegisterResultRunnable(RegisterTask task, int result) {
                    this.task = task;
                    this.result = result;
                }

                @Override
                public void run() {
                    // Codes 2 and 3 use the same dialog title but different messages: 2 is an
                    // account that already exists and 3 is an unknown reason.
                    if (result == 0) {
                        // 网络不通
                        task.dialog.dismiss();
                        task.listener.activity.showToast(
                                "\u7f51\u7edc\u4e0d\u7545\uff0c\u7a0d\u5019\u518d\u8bd5");
                    } else if (result == 2) {
                        // 注册失败：账号已存在
                        task.dialog.dismiss();
                        task.listener.activity.showMessageDialog(
                                task.listener.fragment.getString(R.string.hint_account_dialog_register_fail_title),
                                task.listener.fragment.getString(R.string.hint_account_dialog_register_fail_msg),
                                task.listener.fragment.getString(R.string.ok));
                    } else if (result == 3) {
                        // 注册失败：未知原因
                        task.dialog.dismiss();
                        task.listener.activity.showMessageDialog(
                                task.listener.fragment.getString(R.string.hint_account_dialog_register_fail_title),
                                task.listener.fragment.getString(R.string.hint_account_dialog_register_fail_unknown_reason_msg),
                                task.listener.fragment.getString(R.string.ok));
                    }
                }
            }

            /**
             * Reads the same login codes as LoginResultRunnable. On success it hides the register
             * panel instead of the login panel, since the user is on the register panel at this
             * point.
             */
            private static class AutoLoginResultRunnable implements Runnable {
                private final RegisterTask task;
                private final int result;

                AutoLoginResultRunnable(RegisterTask task, int result) {
                    this.task = task;
                    this.result = result;
                }

                @Override
                public void run() {
                    // This dismisses the dialog that RegisterResultRunnable left open for code 1.
                    task.dialog.dismiss();
                    if (result == 0) {
                        // 网络不通
                        task.listener.activity.showToast(
                                "\u7f51\u7edc\u4e0d\u7545\uff0c\u7a0d\u5019\u518d\u8bd5");
                    } else if (result == 1 || result == 2) {
                        // 登陆成功
                        View registerView = task.listener.contentView.findViewById(R.id.register_and_login);
                        View logoutView = task.listener.contentView.findViewById(R.id.logout);
                        // As in the login path, the status view must be a descendant of the logout
                        // panel for this lookup to find it.
                        AccountFragment.refreshAccountState(task.listener.fragment, logoutView);
                        registerView.setVisibility(View.GONE);
                        logoutView.setVisibility(View.VISIBLE);
                    } else {
                        // 登陆失败
                        task.listener.activity.showMessageDialog(
                                task.listener.fragment.getString(R.string.hint_account_dialog_login_fail_title),
                                task.listener.fragment.getString(R.string.hint_account_dialog_login_fail_msg),
                                task.listener.fragment.getString(R.string.ok));
                    }
                }
            }
        }
    }

    /**
     * Logout button handler. It shows a non-cancelable dialog, runs AppHelper.logout() on a new thread
     * and returns to the login panel unless the result is 0.
     */
    private static class LogoutClickListener implements View.OnClickListener {
        private final MainActivity activity;
        private final View contentView;

        LogoutClickListener(AccountFragment fragment, MainActivity activity, View contentView) {
            this.activity = activity;
            this.contentView = contentView;
        }

        /**
         * Logout has no input to validate, so it goes straight to the dialog and the worker
         * thread.
         */
        @Override
        public void onClick(View v) {
            // 显示等待提示
            ProgressDialog loadingDialog = ProgressDialog.show(
                    activity,null,
                    "\u6b63\u5728\u9000\u51fa",true,false);

            new Thread(new LogoutTask(this, loadingDialog)).start();
        }

        private static class LogoutTask implements Runnable {
            private final LogoutClickListener listener;
            private final ProgressDialog dialog;

            LogoutTask(LogoutClickListener listener, ProgressDialog dialog) {
                this.listener = listener;
                this.dialog = dialog;
            }

            @Override
            public void run() {
                // AppHelper.logout blocks on the worker thread. Only a result of 0 is read as a
                // network failure.
                int result = AppHelper.logout();
                listener.activity.runOnUiThread(new LogoutResultRunnable(this, result));
            }

            private static class LogoutResultRunnable implements Runnable {
                private final LogoutTask task;
                private final int result;

                LogoutResultRunnable(LogoutTask task, int result) {
                    this.task = task;
                    this.result = result;
                }

                @Override
                public void run() {
                    task.dialog.dismiss();
                    // Any result other than 0 counts as a successful logout and brings back the
                    // login panel.
                    if (result == 0) {
                        // 网络不通
                        task.listener.activity.showToast(
                                "\u7f51\u7edc\u4e0d\u7545\uff0c\u7a0d\u5019\u518d\u8bd5");
                    } else {
                        // 登出成功
                        View loginView = task.listener.contentView.findViewById(R.id.login);
                        View logoutView = task.listener.contentView.findViewById(R.id.logout);
                        loginView.setVisibility(View.VISIBLE);
                        logoutView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs an arguments bundle at this point, as the one built by
        // RestoreFragment.openAccount. getBoolean returns false when the key is absent.
        initialRegistering = getArguments().getBoolean("INITIAL_REGISTERING");
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).hideKeyboard();

        // The keyboard is hidden before super.onPause(), while getActivity() still returns the
        // MainActivity that is being cast.
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_account, container, false);
        MainActivity activity = (MainActivity) getActivity();

        // Panel choice example: with no account and INITIAL_REGISTERING true, only
        // register_and_login is made visible.
        if (AppHelper.hasAccount()) { // 已登录：显示退出登录页面
            contentView.findViewById(R.id.logout).setVisibility(View.VISIBLE);
        } else if (initialRegistering) { // 未登录且首次打开时显示注册页面
            contentView.findViewById(R.id.register_and_login).setVisibility(View.VISIBLE);
        } else { // 未登录：显示登陆页面
            contentView.findViewById(R.id.login).setVisibility(View.VISIBLE);
        }

        Button loginButton = contentView.findViewById(R.id.button_login);
        loginButton.setOnClickListener(new LoginClickListener(this, activity, contentView));

        Button toRegisterButton = contentView.findViewById(R.id.button_shift_to_register);
        // Switching panels only changes visibility. Text already typed into either panel's fields
        // is kept.
        toRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View registerView = contentView.findViewById(R.id.register_and_login);
                View loginView = contentView.findViewById(R.id.login);
                registerView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
            }
        });

        Button registerButton = contentView.findViewById(R.id.button_register_and_login);
        registerButton.setOnClickListener(new RegisterClickListener(this, activity, contentView));

        Button toLoginButton = contentView.findViewById(R.id.button_shift_to_login);
        toLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View registerView = contentView.findViewById(R.id.register_and_login);
                View loginView = contentView.findViewById(R.id.login);
                registerView.setVisibility(View.GONE);
                loginView.setVisibility(View.VISIBLE);
            }
        });

        Button logoutButton = contentView.findViewById(R.id.button_logout);
        // The same contentView is passed to every listener, so all of them toggle panels in this
        // one layout.
        logoutButton.setOnClickListener(new LogoutClickListener(this, activity, contentView));

        // The status text is filled from AppHelper.getAccount() whether or not AppHelper.hasAccount()
        // is true.
        showAccountState(contentView);

        return contentView;
    }

    /**
     * The menu and inflater are not used. This callback is only used to show the drawer navigation
     * and set the action bar title.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity activity = (MainActivity) getActivity();
        activity.showDrawerNavigation();

        activity.getSupportActionBar().setTitle(getString(R.string.title_account));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item is handled, as a back press. Returning false for other items
        // leaves them to other handlers.
        if (item.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Looks up the status text view under the given root, so callers can pass the full layout or
     * only the logout panel.
     */
    private void showAccountState(View contentView) {
        TextView textView = contentView.findViewById(R.id.textview_account_state);
        // hint_account_status is formatted with the single argument AppHelper.getAccount().
        textView.setText(String.format(getString(R.string.hint_account_status), AppHelper.getAccount()));
    }

    /**
     * Static entry point used by the result runnables, which hold the fragment as a field. It
     * forwards to the fragment's showAccountState with the given root view.
     */
    private static void refreshAccountState(AccountFragment fragment, View contentView) {
        fragment.showAccountState(contentView);
    }
}
