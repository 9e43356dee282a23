// Stand-in for Amplify Auth (a sign-in service that can't be had here): accounts kept in memory for
// the life of the process. Callbacks run at once on the caller's thread. A reset code is "mailed" by
// keeping it where a run or a test can read it (sentCode) and printing it.
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.auth.result.AuthResetPasswordResult;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.AuthSignUpResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Amplify, whose Auth category sends these calls to the Cognito service and invokes the
 * callbacks on a background thread, nothing here leaves the process, and each callback has already
 * run by the time its method returns.
 */
public final class AuthCategory {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private AWSCognitoAuthPlugin plugin;
    private String currentUser;
    private String resettingUser;

    public void addPlugin(AWSCognitoAuthPlugin plugin) {
        this.plugin = plugin;
    }

    public void configure() throws AmplifyException {
        if (plugin == null) {
            throw new AmplifyException("No auth plugin added", "Add AWSCognitoAuthPlugin before configure");
        }
    }

    public synchronized AuthUser getCurrentUser() {
        return currentUser == null ? null : new AuthUser(currentUser);
    }

    public synchronized void signUp(String username, String password, AuthSignUpOptions options,
                                    Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        if (passwords.containsKey(username)) {
            onError.accept(new AuthException("Username already exists in the system.", "Sign in instead."));
            return;
        }
        passwords.put(username, password);
        onSuccess.accept(new AuthSignUpResult(username));
    }

    public synchronized void signIn(String username, String password,
                                    Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        if (!password.equals(passwords.get(username))) {
            onError.accept(new AuthException("Incorrect username or password.", "Check your entries."));
            return;
        }
        currentUser = username;
        onSuccess.accept(new AuthSignInResult(true));
    }

    public synchronized void resetPassword(String username, Consumer<AuthResetPasswordResult> onSuccess,
                                           Consumer<AuthException> onError) {
        if (!passwords.containsKey(username)) {
            onError.accept(new AuthException("User not found while triggering password recovery.", "Sign up first."));
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        resetCodes.put(username, code);
        resettingUser = username;
        System.out.println("[auth stand-in] verification code for " + username + ": " + code);
        onSuccess.accept(new AuthResetPasswordResult(username));
    }

    /**
     * The last reset code sent to username, as its email would carry it; null if none.
     */
    public synchronized String sentCode(String username) {
        return resetCodes.get(username);
    }

    public synchronized void confirmResetPassword(String newPassword, String confirmationCode,
                                                  Action onSuccess, Consumer<AuthException> onError) {
        String code = resettingUser == null ? null : resetCodes.get(resettingUser);
        if (code == null || !code.equals(confirmationCode)) {
            onError.accept(new AuthException("Invalid code provided for password recovery, please try again.", "Request a new code."));
            return;
        }
        passwords.put(resettingUser, newPassword);
        resetCodes.remove(resettingUser);
        resettingUser = null;
        onSuccess.call();
    }

    public synchronized void updatePassword(String oldPassword, String newPassword,
                                            Action onSuccess, Consumer<AuthException> onError) {
        if (currentUser == null || !oldPassword.equals(passwords.get(currentUser))) {
            onError.accept(new AuthException("Incorrect username or password.", "Check the old password."));
            return;
        }
        passwords.put(currentUser, newPassword);
        onSuccess.call();
    }

    public synchronized void signOut(Action onSuccess, Consumer<AuthException> onError) {
        currentUser = null;
        onSuccess.call();
    }
}
