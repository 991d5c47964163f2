/*
 * Restore screen that shows the license expiry and the account status, with one button whose
 * action depends on whether an account existed when the view was built. With no account the button
 * opens AccountFragment directly. With an account it shows a non-cancelable dialog and runs
 * AppHelper.logout() on a new thread. On a non-zero result it shows a toast and then opens
 * AccountFragment, which starts on its login panel.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.r.AppHelper;

import app.license.License;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class RestoreFragment extends Fragment {
    /**
     * noAccount is captured once in onCreateView, so the click acts on the account state from when
     * the view was created, not the state at the time of the click.
     */
    private static class RestoreClickListener implements View.OnClickListener {
        private final RestoreFragment fragment;
        private final boolean noAccount;
        private final MainActivity activity;

        RestoreClickListener(RestoreFragment fragment, boolean noAccount, MainActivity activity) {
            this.fragment = fragment;
            this.noAccount = noAccount;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A logged-in user is logged out first, so that the account screen can then be used to
            // sign in again.
            if (!noAccount) {
                // 显示等待提示
                ProgressDialog loadingDialog = ProgressDialog.show(
                        activity,null,
                        fragment.getString(R.string.hint_restore_progress_logout),
                        true,false);

                new Thread(new RestoreLogoutTask(this, loadingDialog)).start();
            } else {
                openAccount(fragment);
            }
        }

        private static class RestoreLogoutTask implements Runnable {
            private final RestoreClickListener listener;
            private final ProgressDialog dialog;

            RestoreLogoutTask(RestoreClickListener listener, ProgressDialog dialog) {
                this.listener = listener;
                this.dialog = dialog;
            }

            @Override
            public void run() {
                // The logout call blocks, so it runs here on the worker thread. The result is
                // handed back to the UI thread for the dialog and navigation.
                int result = AppHelper.logout();
                listener.activity.runOnUiThread(new RestoreLogoutResultRunnable(this, result));
            }

            private static class RestoreLogoutResultRunnable implements Runnable {
                private final RestoreLogoutTask task;
                private final int result;

                RestoreLogoutResultRunnable(RestoreLogoutTask task, int result) {
                    this.task = task;
                    this.result = result;
                }

                @Override
                public void run() {
                    task.dialog.dismiss();
                    // Only 0 keeps the user on this screen. Any other code counts as a logout and
                    // leads on to the account screen.
                    if (result == 0) {
                        // 网络不通
                        task.listener.activity.showToast("\u7f51\u7edc\u4e0d\u7545\uff0c\u7a0d\u5019\u518d\u8bd5");
                    } else {
                        // 登出成功
                        task.listener.activity.showToast(task.listener.fragment.getString(R.string.hint_restore_result_logout));
                        // openAccount only runs after the dialog is dismissed and the toast is
                        // shown.
                        openAccount(task.listener.fragment);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_restore, container, false);
        MainActivity activity = (MainActivity) getActivity();

        // 显示许可状态
        TextView licenseStateTextView = contentView.findViewById(R.id.textview_license_state);
        String expiryText = License.getExpiryText();
        // An empty expiry text selects the "none" message. Any other text is formatted into the
        // normal license message.
        if (expiryText.contentEquals("")) {
            licenseStateTextView.setText(getString(R.string.hint_restore_license_status_none));
        } else {
            licenseStateTextView.setText(String.format(
                    getString(R.string.hint_restore_license_status_normal),
                    expiryText));
        }
        // 显示账户状态
        TextView accountTextView = contentView.findViewById(R.id.textview_account_state);
        // Read even when there is no account, but shown only when AppHelper.hasAccount() is true.
        String accountName = AppHelper.getAccount();
        // The button label and its click action both follow from this one flag.
        boolean noAccount = !AppHelper.hasAccount();
        if (noAccount) {
            accountTextView.setText(getString(R.string.hint_restore_account_status_none));
        } else {
            accountTextView.setText(String.format(getString(R.string.hint_restore_account_status_normal), accountName));
        }
        // 显示按钮文本和监听器
        Button restoreButton = contentView.findViewById(R.id.button_login_to_restore);
        restoreButton.setText(getString(noAccount ? R.string.hint_restore_button_account_none :
                R.string.hint_restore_button_account_normal));
        // The listener receives the same noAccount value that chose the label, so the text and the
        // action match.
        restoreButton.setOnClickListener(new RestoreClickListener(this, noAccount, activity));

        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity activity = (MainActivity) getActivity();
        activity.showDrawerNavigation();

        // Like the other settings screens, this one uses the options-menu callback only to show
        // the drawer and set the title.
        activity.getSupportActionBar().setTitle(getString(R.string.title_restore));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts as back. Other items return false and are left to other handlers.
        if (item.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The bundle carries the one key AccountFragment reads in onCreate(Bundle). Passing false
     * makes a logged-out user see the login panel rather than register.
     */
    private static void openAccount(RestoreFragment fragment) {
        AccountFragment accountFragment = new AccountFragment();
        Bundle args = new Bundle(1);
        args.putBoolean("INITIAL_REGISTERING", false);
        accountFragment.setArguments(args);

        MainActivity activity = (MainActivity) fragment.getActivity();
        // Navigation goes through MainActivity.showFragment, so the fragment's activity must be
        // that class; the cast fails otherwise.
        activity.showFragment(accountFragment);
    }
}
