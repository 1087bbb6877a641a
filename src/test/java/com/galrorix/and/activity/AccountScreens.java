package com.galrorix.and.activity;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

/**
 * One of the app's two sets of account screens, plain and rewards: each set signs in, creates an
 * account and sends a new password in its own code, so the account tests run through both.
 */
final class AccountScreens {
    final Class<? extends Activity> signIn;
    final Class<? extends Activity> createAccount;
    /** The extra that carries the email to the create-account screen. */
    final String createAccountEmail;
    final Class<? extends Activity> forgotPassword;
    /** The extra that carries the email to the forgot-password screen. */
    final String forgotPasswordEmail;

    private AccountScreens(Class<? extends Activity> signIn, Class<? extends Activity> createAccount, String createAccountEmail,
                           Class<? extends Activity> forgotPassword, String forgotPasswordEmail) {
        this.signIn = signIn;
        this.createAccount = createAccount;
        this.createAccountEmail = createAccountEmail;
        this.forgotPassword = forgotPassword;
        this.forgotPasswordEmail = forgotPasswordEmail;
    }

    /** Both sets, as the parameters of a test. */
    static List<Object[]> both() {
        return Arrays.asList(
                new Object[] {new AccountScreens(SignInActivity.class, CreateAccountActivity.class, CreateAccountActivity.EMAIL_DATA,
                        ForgotPasswordActivity.class, ForgotPasswordActivity.EMAIL_DATA)},
                new Object[] {new AccountScreens(RewardsSignInActivity.class, RewardsCreateAccountActivity.class, RewardsCreateAccountActivity.EMAIL_DATA,
                        RewardsForgotPasswordActivity.class, RewardsForgotPasswordActivity.EMAIL_DATA)});
    }

    @Override
    public String toString() {
        return signIn.getSimpleName();
    }
}
