package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.license.License;
import app.settings.AccountFragment;
import app.settings.RestoreFragment;
import app.settings.SubscribeFragment;
import app.storage.RemoteService;

import b.r.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Jobs 15 (account) and 16 (subscription). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    static void fill(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the button, then expects a message dialog with this title and closes it. */
    static String refused(View root, int button, String title) {
        root.findViewById(button).performClick();
        AlertDialog dialog = dialog(title);
        String message = shadowOf(dialog).getMessage().toString();
        // Closing the dialog matters because showingDialog matches only dialogs still showing, so
        // a later lookup by the same title finds the next one.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /**
     * Row 2 opens the subscribe screen and row 3 the restore screen, as the tests below rely on.
     */
    static void openSetting(MainActivity activity, int row) {
        SettingsTest.settings(activity);
        SettingsTest.tapSetting(activity, row);
    }

    @Test
    public void registerLogsInAutomaticallyThenLogOutAndLogInAgain() {
        MainActivity activity = start();
        openSetting(activity, 3);
        View restore = shown(activity, RestoreFragment.class).getView();
        // With no account at start, the restore screen shows the none hint and its button leads to
        // the login form.
        assertEquals(activity.getString(R.string.hint_restore_account_status_none), text(restore, R.id.textview_account_state));
        restore.findViewById(R.id.button_login_to_restore).performClick();
        View account = shown(activity, AccountFragment.class).getView();
        assertTrue(visible(account, R.id.login));

        fill(account, R.id.edittext_login_email, "not-an-email");
        fill(account, R.id.edittext_login_password, "secret1");
        refused(account, R.id.button_login, "邮箱无效");
        String email = newEmail();
        fill(account, R.id.edittext_login_email, email);
        fill(account, R.id.edittext_login_password, "12345");
        assertEquals("密码太短。", refused(account, R.id.button_login, "密码无效"));

        account.findViewById(R.id.button_shift_to_register).performClick();
        assertTrue(visible(account, R.id.register_and_login));
        assertFalse(visible(account, R.id.login));
        fill(account, R.id.edittext_register_email, email);
        fill(account, R.id.edittext_register_password, "secret1");
        // Mismatched repeat passwords are refused, and the later registration of the same address
        // succeeds, so the refusal registered nothing. Registration also signs in, shown by the
        // logout button and by AppHelper holding the email.
        fill(account, R.id.edittext_register_repassword, "secret2");
        assertEquals("两次输入的密码不一致。", refused(account, R.id.button_register_and_login, "密码无效"));
        fill(account, R.id.edittext_register_repassword, "secret1");
        account.findViewById(R.id.button_register_and_login).performClick();
        waitFor("logged in", () -> visible(account, R.id.logout));
        assertEquals("当前账户：" + email, text(account, R.id.textview_account_state));
        assertEquals(email, AppHelper.getAccount());

        // Back returns to the restore screen, which now reports the signed-in account.
        activity.onBackPressed();
        idle();
        View restored = shown(activity, RestoreFragment.class).getView();
        assertEquals("当前账户：" + email, text(restored, R.id.textview_account_state));

        // With an account present, the same restore button signs out: a toast confirms it,
        // AppHelper forgets the account and the login form returns.
        restored.findViewById(R.id.button_login_to_restore).performClick();
        waitForToast(activity.getString(R.string.hint_restore_result_logout));
        assertFalse(AppHelper.hasAccount());
        View again = shown(activity, AccountFragment.class).getView();
        assertTrue(visible(again, R.id.login));
        fill(again, R.id.edittext_login_email, email);
        fill(again, R.id.edittext_login_password, "wrong-password");
        // A wrong password brings the login-failure dialog; retrying with the registered password
        // signs in.
        again.findViewById(R.id.button_login).performClick();
        click(dialog("登录失败"), DialogInterface.BUTTON_POSITIVE);
        fill(again, R.id.edittext_login_password, "secret1");
        again.findViewById(R.id.button_login).performClick();
        waitFor("logged in", () -> visible(again, R.id.logout));
        assertEquals(email, AppHelper.getAccount());

        again.findViewById(R.id.button_logout).performClick();
        waitFor("logged out", () -> visible(again, R.id.login));
        assertEquals("", AppHelper.getAccount());
        again.findViewById(R.id.button_shift_to_register).performClick();
        fill(again, R.id.edittext_register_email, email);
        fill(again, R.id.edittext_register_password, "secret1");
        fill(again, R.id.edittext_register_repassword, "secret1");
        again.findViewById(R.id.button_register_and_login).performClick();
        assertEquals("该邮箱已注册。", shadowOf(dialog("注册失败")).getMessage().toString());
    }

    @Test
    public void subscriptionAsksForAnAccountFirstThenAppliesAndResends() {
        MainActivity activity = start();
        openSetting(activity, 2);
        View subscribe = shown(activity, SubscribeFragment.class).getView();
        // Without an account, the subscribe button reads as a register button and opens the
        // register form instead of applying.
        assertEquals("注册账户", text(subscribe, R.id.button_apply_to_subscribe));
        subscribe.findViewById(R.id.button_apply_to_subscribe).performClick();
        assertTrue(visible(shown(activity, AccountFragment.class).getView(), R.id.register_and_login));

        String email = newEmail();
        // Registers and signs in directly through RemoteService and AppHelper, skipping the form,
        // then goes back to the subscribe screen.
        assertEquals("OK", RemoteService.callRpc("registerAccount", email, "secret1"));
        assertEquals(1, AppHelper.login(email, "secret1"));
        activity.onBackPressed();
        idle();
        View apply = shown(activity, SubscribeFragment.class).getView();
        // Signed in but not yet applied: the state shows the expiry text, the button offers to
        // apply, and the secondary button is hidden.
        assertEquals("订阅有效期至" + License.getExpiryText(), text(apply, R.id.textview_license_state));
        Button button = apply.findViewById(R.id.button_apply_to_subscribe);
        assertEquals("申请订阅", button.getText().toString());
        assertFalse(visible(apply, R.id.button_secondary));

        button.performClick();
        click(dialog("申请成功"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(License.isSubscriptionApplied());
        assertTrue(StandInServers.shared().hasApplied(email));
        assertEquals("重发邮件", button.getText().toString());
        assertEquals(activity.getString(R.string.hint_subscribe_instruction_resend),
                text(apply, R.id.textview_subscribe_instruction));
        assertTrue(visible(apply, R.id.button_secondary));

        button.performClick();
        click(dialog("邮件已发送"), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aRejectedApplicationAlsoTurnsToResend() {
        MainActivity activity = start();
        // The account is only stored locally, never registered. The application gets the failure
        // dialog, yet License still records it as applied and the button turns to resend.
        AppHelper.setAccount(newEmail());
        openSetting(activity, 2);
        View apply = shown(activity, SubscribeFragment.class).getView();
        apply.findViewById(R.id.button_apply_to_subscribe).performClick();
        dialog("申请失败");
        assertTrue(License.isSubscriptionApplied());
        assertEquals("重发邮件", text(apply, R.id.button_apply_to_subscribe));
    }
}
