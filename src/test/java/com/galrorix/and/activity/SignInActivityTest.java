/*
 * Robolectric tests run once for each entry of AccountScreens.both(); each entry names a sign-in
 * activity class, the create-account and forgot-password classes it leads to, and the extra keys
 * that carry the email. A test types into the TextInputLayouts, taps sign in, then checks the
 * started intent, the session state, the field errors, or the error banner placed in the
 * anchor_top container. The three failed attempts share one activity, so signInAndTapBannerLink
 * waits for the top child to change before it reads the new banner. The static helpers are public,
 * so other account tests can reuse them.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.view.Banner;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * "{0}" names each run after its AccountScreens value.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AccountScreens.both();
    }

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountScreens screens;

    /**
     * The runner builds one instance for each parameter row and passes in that row's screens.
     */
    public SignInActivityTest(AccountScreens screens) {
        this.screens = screens;
    }

    @Test
    public void signingInOpensTheTabs() {
        Activity activity = Robolectric.buildActivity(screens.signIn).setup().get();
        // The trailing space is part of the test: sign-in must still succeed with it.
        type(activity, R.id.email, "enrolled@example.com ");
        type(activity, R.id.password, "Ribeye123");
        activity.findViewById(R.id.sign_in).performClick();

        assertEquals(TopLevelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Besides opening the tabs, a successful sign-in must leave the session logged in locally.
        assertTrue(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void emptyAndMalformedFieldsAreMarkedAndNothingIsSent() {
        Activity activity = Robolectric.buildActivity(screens.signIn).setup().get();
        // Pressing done in the empty password field checks both empty fields, and each one gets
        // its own error.
        layout(activity, R.id.password).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(context.getString(R.string.please_enter_your_email), layout(activity, R.id.email).getError());
        assertEquals(context.getString(R.string.please_enter_your_password), layout(activity, R.id.password).getError());

        // An address with no dot after the "@" must be rejected as not valid, while the valid
        // password's error is cleared to null.
        type(activity, R.id.email, "enrolled@example");
        type(activity, R.id.password, "Ribeye123");
        activity.findViewById(R.id.sign_in).performClick();
        assertEquals(context.getString(R.string.email_is_not_valid), layout(activity, R.id.email).getError());
        assertNull(layout(activity, R.id.password).getError());
        // No dialog may appear, which the test takes to mean that no sign-in request started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedSignInsShowABannerWhoseLinkLeadsOn() {
        Activity activity = Robolectric.buildActivity(screens.signIn).setup().get();

        // An unknown account gets a banner whose link opens create-account, with the typed email
        // passed as an extra.
        signInAndTapBannerLink(activity, "nobody@example.com", "Ribeye123",
                R.string.banner_account_not_found_title, R.string.banner_account_not_found_clickable_span);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screens.createAccount.getName(), next.getComponent().getClassName());
        assertEquals("nobody@example.com", next.getStringExtra(screens.createAccountEmail));

        // The emoji is written as a surrogate pair, a character outside the Basic Multilingual
        // Plane; a wrong password leads to forgot-password.
        signInAndTapBannerLink(activity, "enrolled@example.com", "Sirloin\uD83D\uDE00",
                R.string.banner_password_invalid_title, R.string.banner_password_invalid_clickable_span);
        // Forgot-password is started for a result, whereas create-account is started as a plain
        // activity.
        next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screens.forgotPassword.getName(), next.getComponent().getClassName());
        assertEquals("enrolled@example.com", next.getStringExtra(screens.forgotPasswordEmail));

        signInAndTapBannerLink(activity, "locked@example.com", "Brisket123",
                R.string.banner_account_locked_title, R.string.banner_account_locked_clickable_span);
        next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screens.forgotPassword.getName(), next.getComponent().getClassName());
        assertEquals("locked@example.com", next.getStringExtra(screens.forgotPasswordEmail));

        // None of the three attempts may leave the session logged in.
        assertFalse(SessionManager.getInstance().isLoggedInLocal(context));
    }

    private void signInAndTapBannerLink(Activity activity, String email, String password, int title, int link) {
        ViewGroup top = activity.findViewById(R.id.anchor_top);
        // The child shown before the attempt is kept, so the wait below can spot the banner that
        // replaces it.
        View shown = top.getChildAt(0);
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.sign_in).performClick();
        AppTestSupport.runUntil(() -> top.getChildAt(0) != shown);
        // Exactly one banner must be present, so each new banner replaces the previous one.
        assertEquals(1, top.getChildCount());
        Banner banner = (Banner) top.getChildAt(0);
        TextView bannerTitle = banner.findViewById(R.id.title);
        assertEquals(context.getString(title), bannerTitle.getText().toString());
        // The banner title must use the error text color.
        assertEquals(ContextCompat.getColor(context, R.color.banner_error_text_color), bannerTitle.getCurrentTextColor());
        tapLink(banner, link);
    }

    /** Waits for the banner that the screen shows at its top. */
    public static Banner banner(Activity activity) {
        ViewGroup top = activity.findViewById(R.id.anchor_top);
        // Waits until the container has any child at all, without checking which banner it is.
        AppTestSupport.runUntil(() -> top.getChildCount() > 0);
        return (Banner) top.getChildAt(0);
    }

    /** Taps the banner's one link, which must be the given text. */
    public static void tapLink(Banner banner, int link) {
        TextView body = banner.findViewById(R.id.body);
        // The cast fails unless the body's text is a Spanned.
        Spanned text = (Spanned) body.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(banner.getContext().getString(link),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Clicks the span directly, with the body as the view it is given.
        spans[0].onClick(body);
    }

    /**
     * The id must belong to a TextInputLayout; the generic findViewById then returns that type.
     */
    public static TextInputLayout layout(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static void type(Activity activity, int layoutId, String text) {
        layout(activity, layoutId).getEditText().setText(text);
    }

    public static Intent nextStarted(Activity activity) {
        // Waits until an intent is queued, then takes it, which removes it from the queue.
        AppTestSupport.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
