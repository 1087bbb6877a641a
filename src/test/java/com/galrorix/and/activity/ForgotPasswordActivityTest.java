/*
 * Parameterised Robolectric tests of the forgot-password screen, run once for each screen set in
 * AccountScreens.both(). Each set supplies the sign-in, forgot-password and create-account classes
 * and the create-account email extra key. Requests go to a local server rule. The typing, banner,
 * layout and link helpers are shared from SignInActivityTest. The tests cover three cases: a reset
 * started from sign-in that returns to a success banner, an unknown address whose banner links on
 * to account creation, and email checks that stop a request.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.view.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.galrorix.and.activity.SignInActivityTest.banner;
import static com.galrorix.and.activity.SignInActivityTest.layout;
import static com.galrorix.and.activity.SignInActivityTest.tapLink;
import static com.galrorix.and.activity.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * "{0}" names each run by its AccountScreens value, so a failure shows which screen set broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AccountScreens.both();
    }

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountScreens screens;

    public ForgotPasswordActivityTest(AccountScreens screens) {
        this.screens = screens;
    }

    @Test
    public void aResetFromSignInReturnsTheEmailAndSignInShowsTheNewPasswordBanner() {
        // The email is typed on the sign-in screen first, so the test can check that it is carried
        // into the forgot-password screen.
        Activity signIn = Robolectric.buildActivity(screens.signIn).setup().get();
        type(signIn, R.id.email, "locked@example.com");
        signIn.findViewById(R.id.forgot_password).performClick();
        Intent started = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(screens.forgotPassword.getName(), started.getComponent().getClassName());

        // The screen is built from the captured intent, so it gets the email extra exactly as
        // sign-in sent it.
        Activity forgot = Robolectric.buildActivity(screens.forgotPassword, started).setup().get();
        assertEquals("locked@example.com", layout(forgot, R.id.email).getEditText().getText().toString());
        forgot.findViewById(R.id.reset).performClick();
        AppTestSupport.runUntil(forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

        // The result code and intent are handed back by hand. Sign-in builds its banner from them,
        // including the email.
        shadowOf(signIn).receiveResult(started, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        Banner banner = banner(signIn);
        TextView title = banner.findViewById(R.id.title);
        assertEquals(context.getString(R.string.banner_new_password_sent_title), title.getText().toString());
        // Success is shown by the banner's text colour, not only by its title.
        assertEquals(ContextCompat.getColor(context, R.color.banner_success_text_color), title.getCurrentTextColor());
        // The body is two string resources around the email, with one space on each side.
        assertEquals(context.getString(R.string.banner_new_password_sent_body_0) + " locked@example.com "
                + context.getString(R.string.banner_new_password_sent_body_1), ((TextView) banner.findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void anUnknownAccountShowsABannerThatLinksToCreateAccount() {
        Activity activity = Robolectric.buildActivity(screens.forgotPassword).setup().get();
        // The not-found banner depends on the local server's answer for this address.
        type(activity, R.id.email, "nobody@example.com");
        activity.findViewById(R.id.reset).performClick();

        Banner banner = banner(activity);
        assertEquals(context.getString(R.string.banner_account_not_found_title), ((TextView) banner.findViewById(R.id.title)).getText().toString());
        tapLink(banner, R.string.banner_account_not_found_clickable_span);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screens.createAccount.getName(), next.getComponent().getClassName());
        // The typed email is passed on under the screen set's own extra key, so the user need not
        // type it again.
        assertEquals("nobody@example.com", next.getStringExtra(screens.createAccountEmail));
    }

    @Test
    public void anEmptyOrMalformedEmailIsMarkedAndNothingIsSent() {
        Activity activity = Robolectric.buildActivity(screens.forgotPassword).setup().get();
        // Pressing Done on the keyboard with an empty field runs the same check as the reset
        // button.
        layout(activity, R.id.email).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(context.getString(R.string.please_enter_your_email), layout(activity, R.id.email).getError());

        // An address with no dot after the @ counts as malformed.
        type(activity, R.id.email, "nobody@example");
        activity.findViewById(R.id.reset).performClick();
        assertEquals(context.getString(R.string.email_is_not_valid), layout(activity, R.id.email).getError());
        // No dialog appeared, so no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
