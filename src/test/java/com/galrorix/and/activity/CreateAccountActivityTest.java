/*
 * Runs every test once for each set of account screens, plain and rewards, with
 * AccountScreens.both giving one parameter per set. The tests fill the form through
 * SignInActivityTest's helpers, submit it against the local server, and check the session, the
 * field errors, the terms links and the banner that shows the server's refusal.
 */
package com.galrorix.and.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.ContentTestSupport;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.view.Banner;
import com.galrorix.and.view.CheckboxWithLinks;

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
import static com.galrorix.and.activity.SignInActivityTest.nextStarted;
import static com.galrorix.and.activity.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class CreateAccountActivityTest {

    /**
     * "{0}" names each run by the parameter's toString, the simple name of its sign-in class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return AccountScreens.both();
    }

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    /**
     * The application context supplies the expected strings and colours and the context the
     * session is checked with.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountScreens screens;

    public CreateAccountActivityTest(AccountScreens screens) {
        this.screens = screens;
    }

    @Test
    public void creatingAnAccountSignsInAndOpensTheTabs() {
        android.app.Activity activity = Robolectric.buildActivity(screens.createAccount).setup().get();
        fill(activity, "Nora", "Hill", "nora@example.com", "Flank123");
        // The terms box must be checked; without it the form is not sent, as the next test shows.
        terms(activity).getCheckbox().performClick();
        activity.findViewById(R.id.create_account).performClick();

        // A successful create opens the tabs and leaves the session saved on the device.
        assertEquals(TopLevelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void everyFieldAndTheTermsAreRequired() {
        android.app.Activity activity = Robolectric.buildActivity(screens.createAccount).setup().get();
        activity.findViewById(R.id.create_account).performClick();
        // An empty submit sets an error on each of the four layouts and colours the terms text
        // with the accent colour, while the button stays enabled for another try.
        assertEquals(context.getString(R.string.please_enter_your_first_name), layout(activity, R.id.first_name_layout).getError());
        assertEquals(context.getString(R.string.please_enter_your_last_name), layout(activity, R.id.last_name_layout).getError());
        assertEquals(context.getString(R.string.please_enter_your_email), layout(activity, R.id.email_layout).getError());
        assertEquals(context.getString(R.string.please_enter_your_password), layout(activity, R.id.password_layout).getError());
        assertEquals(ContextCompat.getColor(context, R.color.accent), terms(activity).getTextView().getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());

        // On this submit the names pass and their errors clear, but the email is refused as not
        // valid, so the errors are worked out again on every submit.
        fill(activity, "Nora", "Hill", "nora@example", "Flank123");
        activity.findViewById(R.id.create_account).performClick();
        assertNull(layout(activity, R.id.first_name_layout).getError());
        assertEquals(context.getString(R.string.email_is_not_valid), layout(activity, R.id.email_layout).getError());

        // With a valid email only the unchecked terms are left: the terms text stays in the accent
        // colour and no dialog has been shown.
        type(activity, R.id.email_layout, "nora@example.com");
        activity.findViewById(R.id.create_account).performClick();
        assertNull(layout(activity, R.id.email_layout).getError());
        assertEquals(ContextCompat.getColor(context, R.color.accent), terms(activity).getTextView().getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        android.app.Activity activity = Robolectric.buildActivity(screens.createAccount).setup().get();
        // Each link is checked by the page URL its tap opens, matched against the app's own URL
        // strings.
        assertEquals(context.getString(R.string.terms_of_use_url), openLink(activity, R.string.terms_of_use));
        assertEquals(context.getString(R.string.privacy_policy_url), openLink(activity, R.string.privacy_policy));
    }

    @Test
    public void aTakenEmailShowsTheServersMessageAndTheFormStaysUsable() {
        android.app.Activity activity = Robolectric.buildActivity(screens.createAccount).setup().get();
        // This address is expected to be refused by the local server with a message that contains
        // "already exists".
        fill(activity, "Erin", "Miller", "enrolled@example.com", "Flank123");
        terms(activity).getCheckbox().performClick();
        activity.findViewById(R.id.create_account).performClick();

        Banner banner = banner(activity);
        assertEquals(context.getString(R.string.banner_default_title), ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) banner.findViewById(R.id.body)).getText().toString().contains("already exists"));
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());
        // After a refusal no session is saved.
        assertFalse(SessionManager.getInstance().isLoggedInLocal(context));
    }

    /**
     * Types each value into its layout through SignInActivityTest.type, in the order of the form.
     */
    static void fill(android.app.Activity activity, String first, String last, String email, String password) {
        type(activity, R.id.first_name_layout, first);
        type(activity, R.id.last_name_layout, last);
        type(activity, R.id.email_layout, email);
        type(activity, R.id.password_layout, password);
    }

    static CheckboxWithLinks terms(android.app.Activity activity) {
        return activity.findViewById(R.id.checkboxwithlinks);
    }

    /** Taps the link on the given text in the terms line; returns the url of the page it opens. */
    static String openLink(android.app.Activity activity, int linkText) {
        // Finds the first character of the link text in the terms line, takes the one
        // ClickableSpan over it and calls its onClick as a tap would; the intent it starts must
        // open the web view screen, and its page data gives the URL.
        TextView view = terms(activity).getTextView();
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(activity.getString(linkText));
        ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OmahaWebViewActivity.class.getName(), next.getComponent().getClassName());
        return ContentTestSupport.pageUrl(next);
    }
}
