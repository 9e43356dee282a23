/*
 * Robolectric tests that drive the sign-in, sign-up, forgot-password, reset-password and account
 * screens by typing and tapping. Each test then checks the dialog text from dialogText, the
 * current Amplify user and the next activity started. Accounts are made directly with
 * Amplify.Auth.signUp so that each test starts from a known user. AndroidHost counts the approval
 * requests that sign-up sends, and the last test pins the password and email rules.
 */
package com.prirerex.mako;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.amplifyframework.core.Amplify;
import com.prirerex.mako.activities.AccountActivity;
import com.prirerex.mako.activities.ResetPasswordActivity;
import com.prirerex.mako.activities.ScannedToolsActivity;
import com.prirerex.mako.activities.SignInActivity;
import com.prirerex.mako.stubs.AndroidHost;
import com.prirerex.mako.utils.EmailPasswordValidator;
import com.prirerex.mako.utils.PopUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6: sign in, sign up, forgot password, reset password and the account page. */
public class AccountsTest extends AppTestSupport {
    /**
     * This meets the password rule: nine characters, with the uppercase P, lowercase letters, the
     * digit 0 and the special !.
     */
    private static final String PASSWORD = "Passw0rd!";

    /**
     * The callbacks discard the outcome, so only later steps show whether the account exists.
     */
    private static void register(String email) {
        Amplify.Auth.signUp(email, PASSWORD, null, result -> { }, error -> { });
    }

    private static void fill(Activity screen, int id, String text) {
        type((TextView) screen.findViewById(id), text);
    }

    private static String signUp(String email, String password, String repeat) {
        SignInActivity signIn = start(SignInActivity.class);
        // This tap opens the sign-up form, whose submit button is
        // activity_login_btn_signup_enable.
        click(signIn.findViewById(R.id.activity_login_btn_signup_disable));
        fill(signIn, R.id.activity_login_et_email, email);
        fill(signIn, R.id.activity_login_et_password, password);
        fill(signIn, R.id.activity_login_et_repassword, repeat);
        click(signIn.findViewById(R.id.activity_login_btn_signup_enable));
        // A successful sign-up shows no dialog and only signs the user in, so the wait ends on
        // either outcome, and the returned text is empty on success.
        waitFor(() -> !dialogText().isEmpty() || Amplify.Auth.getCurrentUser() != null);
        return dialogText();
    }

    /**
     * This does not wait; the caller checks the dialog or the next activity itself.
     */
    private static SignInActivity signIn(String email, String password) {
        SignInActivity signIn = start(SignInActivity.class);
        fill(signIn, R.id.activity_login_et_email, email);
        fill(signIn, R.id.activity_login_et_password, password);
        click(signIn.findViewById(R.id.activity_login_btn_signin));
        return signIn;
    }

    @Test
    public void signInWithTheRightPasswordOpensTheToolList() {
        register("signin@example.com");
        signIn("signin@example.com ", PASSWORD); // with the space a keyboard's suggestion leaves
        next(ScannedToolsActivity.class);
        // The stored username has no trailing space, so the screen trims the typed email.
        assertEquals("signin@example.com", Amplify.Auth.getCurrentUser().getUsername());
    }

    @Test
    public void signInWithAWrongPasswordShowsSignInError() {
        register("wrong@example.com");
        signIn("wrong@example.com", "Wr0ngPass!");
        assertTrue(dialogText().contains("Sign In Error"));
        assertNull(Amplify.Auth.getCurrentUser());
    }

    @Test
    public void signInStaysOffForAnInvalidEmailOrPassword() {
        register("rules@example.com");
        // "rules@example" has no dot after the @, which Patterns.EMAIL_ADDRESS needs. "password"
        // below lacks an uppercase letter, a digit and a special character.
        signIn("rules@example", PASSWORD);
        signIn("rules@example.com", "password");
        // Neither attempt shows a dialog, signs anyone in or starts an activity.
        assertEquals("", dialogText());
        assertNull(Amplify.Auth.getCurrentUser());
        assertNull(AndroidHost.next());
    }

    @Test
    public void signUpOfAnApprovedEmailMakesTheAccountAndSignsIn() {
        // This address is approved, so sign-up succeeds with an empty dialog text and a trimmed
        // username.
        assertEquals("", signUp("signup@example.com ", PASSWORD, PASSWORD));
        assertEquals("signup@example.com", Amplify.Auth.getCurrentUser().getUsername());
        next(ScannedToolsActivity.class);
    }

    @Test
    public void signUpOfAnEmailNotApprovedIsBlocked() {
        // An address that is not approved gets the blocked message and no user.
        assertTrue(signUp("someone@example.com", PASSWORD, PASSWORD).contains("Sign Up Blocked"));
        assertNull(Amplify.Auth.getCurrentUser());
    }

    @Test
    public void anApprovalReplyThatIsNotJsonClosesTheWaitAndSaysSo() {
        SignInActivity signIn = start(SignInActivity.class);
        signIn.showLoadingDialog("wait", false);
        // The reply is passed in directly. The loading dialog must be dismissed and a generic
        // toast shown.
        signIn.successResponse("<html>busy</html>");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Some error occurred...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDialogsButtonClosesThatDialog() {
        SignInActivity signIn = start(SignInActivity.class);
        PopUtils.alertDialog(signIn, "first", null);
        Dialog first = PopUtils.dialog;
        // PopUtils.dialog now points at the second dialog, while the first one stays open.
        PopUtils.alertDialog(signIn, "second", null);
        // The first dialog's OK button must close that dialog, not the one held in
        // PopUtils.dialog.
        click(first.findViewById(R.id.custom_dialog_btn_ok));
        assertFalse(first.isShowing());
        assertTrue(PopUtils.dialog.isShowing());
    }

    @Test
    public void signUpOfAnExistingAccountShowsAccountExists() {
        register("existing@example.com");
        assertTrue(signUp("existing@example.com", PASSWORD, PASSWORD).contains("Account Exists!"));
    }

    @Test
    public void signUpChecksEmailThenPasswordsThenTheirMatchAndSendsNothingOnFailure() {
        // This is the request count before the three attempts, and it must be unchanged after
        // them.
        int requests = AndroidHost.approvals.requests;
        // Each call fixes the earlier fault so the next check is reached. A bad email is reported
        // even though the passwords are bad too, then the short password, then the mismatch.
        assertTrue(signUp("not-an-email", "short", "other").contains("Invalid Email"));
        assertTrue(signUp("new@example.com", "short", "other").contains("Invalid Password"));
        assertTrue(signUp("new@example.com", PASSWORD, PASSWORD + "x").contains("Passwords Don't Match"));
        assertEquals(requests, AndroidHost.approvals.requests);
    }

    private static SignInActivity forgotPassword(String email) {
        SignInActivity signIn = start(SignInActivity.class);
        click(signIn.findViewById(R.id.activity_login_tv_forgot_password));
        fill(signIn, R.id.activity_login_et_email, email);
        click(signIn.findViewById(R.id.activity_login_btn_send_code));
        return signIn;
    }

    @Test
    public void forgotPasswordOfAnUnknownEmailShowsUserNotFound() {
        forgotPassword("nobody@example.com");
        assertTrue(dialogText().contains("User Not Found"));
    }

    /**
     * Makes the account and asks for a code using a trailing space. It expects Email Sent!, and OK
     * on that dialog must lead to ResetPasswordActivity.
     */
    private static ResetPasswordActivity resetScreen(String email) {
        register(email);
        forgotPassword(email + " ");
        assertTrue(dialogText().contains("Email Sent!"));
        clickDialog(R.id.custom_dialog_btn_ok);
        return next(ResetPasswordActivity.class);
    }

    @Test
    public void resetWithTheEmailedCodeSetsTheNewPassword() {
        ResetPasswordActivity reset = resetScreen("reset@example.com");
        // sentCode returns the code emailed for that address.
        fill(reset, R.id.activity_reset_password_et_otp, Amplify.Auth.sentCode("reset@example.com"));
        fill(reset, R.id.activity_reset_password_et_password, "N3wPassw0rd!");
        fill(reset, R.id.activity_reset_password_et_repassword, "N3wPassw0rd!");
        click(reset.findViewById(R.id.activity_reset_password_btn_submit));
        assertTrue(dialogText().contains("Success!"));
        clickDialog(R.id.custom_dialog_btn_ok);
        next(SignInActivity.class);

        signIn("reset@example.com", "N3wPassw0rd!");
        next(ScannedToolsActivity.class);
    }

    @Test
    public void resetWithAWrongCodeShowsInvalidCodeAndAShortCodeSendsNothing() {
        ResetPasswordActivity reset = resetScreen("badcode@example.com");
        String code = Amplify.Auth.sentCode("badcode@example.com");
        fill(reset, R.id.activity_reset_password_et_password, "N3wPassw0rd!");
        fill(reset, R.id.activity_reset_password_et_repassword, "N3wPassw0rd!");
        // With only the first five characters of the code, the screen sends nothing and shows no
        // dialog.
        fill(reset, R.id.activity_reset_password_et_otp, code.substring(0, 5));
        click(reset.findViewById(R.id.activity_reset_password_btn_submit));
        assertEquals("", dialogText());

        // This picks a six-character code different from the one sent: "000000", or "111111" when
        // "000000" was the one sent.
        fill(reset, R.id.activity_reset_password_et_otp, code.equals("000000") ? "111111" : "000000");
        click(reset.findViewById(R.id.activity_reset_password_btn_submit));
        assertTrue(dialogText().contains("Invalid Code"));
    }

    private static AccountActivity account(String email) {
        register(email);
        // The user is signed in before the account screen opens, so the screen can show the email.
        Amplify.Auth.signIn(email, PASSWORD, result -> { }, error -> { });
        AccountActivity account = start(AccountActivity.class);
        assertEquals(email, ((TextView) account.findViewById(R.id.activity_account_tv_email)).getText().toString());
        return account;
    }

    /**
     * Opens the change-password form, fills in the old, new and repeated passwords, saves, and
     * returns the dialog text.
     */
    private static String changePassword(AccountActivity account, String old, String password) {
        click(account.findViewById(R.id.activity_account_btn_change_password));
        fill(account, R.id.activity_account_et_old_password, old);
        fill(account, R.id.activity_account_et_password, password);
        fill(account, R.id.activity_account_et_repassword, password);
        click(account.findViewById(R.id.activity_account_btn_save));
        return dialogText();
    }

    @Test
    public void accountChangesThePasswordWithTheRightOldOne() {
        AccountActivity account = account("change@example.com");
        assertTrue(changePassword(account, PASSWORD, "N3wPassw0rd!").contains("Success!"));
        // An array is used so the lambda can set it. The assert right after relies on the callback
        // having run before signIn returns.
        boolean[] signedIn = new boolean[1];
        Amplify.Auth.signIn("change@example.com", "N3wPassw0rd!", result -> signedIn[0] = true, error -> { });
        assertTrue(signedIn[0]);
    }

    @Test
    public void accountRefusesAWrongOldPassword() {
        AccountActivity account = account("oldwrong@example.com");
        assertTrue(changePassword(account, "Wr0ngPass!", "N3wPassw0rd!").contains("Change Password Error"));
    }

    @Test
    public void logOutConfirmedReturnsToSignInWithNoUser() {
        AccountActivity account = account("logout@example.com");
        click(account.findViewById(R.id.activity_account_btn_log_out));
        // Logging out needs the confirm button in the logout dialog.
        clickDialog(R.id.custom_logout_dialog_btn_logout);
        next(SignInActivity.class);
        assertNull(Amplify.Auth.getCurrentUser());
    }

    @Test
    public void closeReturnsToTheToolList() {
        AccountActivity account = account("close@example.com");
        click(account.findViewById(R.id.activity_Account_ib_close));
        next(ScannedToolsActivity.class);
        // Close finishes the account screen as well as opening the tool list.
        assertTrue(account.isFinishing());
    }

    @Test
    public void passwordRuleNeedsEightCharactersWithUpperLowerDigitAndSpecial() {
        assertTrue(EmailPasswordValidator.isValidPassword("Passw0rd!"));
        // This has seven characters, so the length rule fails even though every class is present.
        assertFalse(EmailPasswordValidator.isValidPassword("Pa0rd!x"));
        // Each of the next four strings lacks one class: uppercase, lowercase, digit and special,
        // in that order.
        assertFalse(EmailPasswordValidator.isValidPassword("passw0rd!"));
        assertFalse(EmailPasswordValidator.isValidPassword("PASSW0RD!"));
        assertFalse(EmailPasswordValidator.isValidPassword("Password!"));
        assertFalse(EmailPasswordValidator.isValidPassword("Passw0rdx"));
        assertTrue(EmailPasswordValidator.isValidEmail("a.b@example.co"));
        // "a.b@" has nothing after the @.
        assertFalse(EmailPasswordValidator.isValidEmail("a.b@"));
        assertFalse(EmailPasswordValidator.isValidEmail(null));
    }
}
