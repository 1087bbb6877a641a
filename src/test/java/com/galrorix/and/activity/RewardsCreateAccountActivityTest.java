package com.galrorix.and.activity;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.view.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.galrorix.and.activity.CreateAccountActivityTest.fill;
import static com.galrorix.and.activity.CreateAccountActivityTest.openLink;
import static com.galrorix.and.activity.CreateAccountActivityTest.terms;
import static com.galrorix.and.activity.SignInActivityTest.banner;
import static com.galrorix.and.activity.SignInActivityTest.layout;
import static com.galrorix.and.activity.SignInActivityTest.nextStarted;
import static com.galrorix.and.activity.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardsCreateAccountActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();


    @Test
    public void creatingAnAccountSignsInAndOpensTheTabs() {
        RewardsCreateAccountActivity activity = Robolectric.buildActivity(RewardsCreateAccountActivity.class).setup().get();
        fill(activity, "Nora", "Hill", "nora@example.com", "Flank123");
        terms(activity).getCheckbox().performClick();
        activity.findViewById(R.id.create_account).performClick();

        assertEquals(TopLevelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void everyFieldAndTheTermsAreRequired() {
        RewardsCreateAccountActivity activity = Robolectric.buildActivity(RewardsCreateAccountActivity.class).setup().get();
        activity.findViewById(R.id.create_account).performClick();
        assertEquals(context.getString(R.string.please_enter_your_first_name), layout(activity, R.id.first_name_layout).getError());
        assertEquals(context.getString(R.string.please_enter_your_last_name), layout(activity, R.id.last_name_layout).getError());
        assertEquals(context.getString(R.string.please_enter_your_email), layout(activity, R.id.email_layout).getError());
        assertEquals(context.getString(R.string.please_enter_your_password), layout(activity, R.id.password_layout).getError());
        assertEquals(ContextCompat.getColor(context, R.color.accent), terms(activity).getTextView().getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());

        fill(activity, "Nora", "Hill", "nora@example", "Flank123");
        activity.findViewById(R.id.create_account).performClick();
        assertNull(layout(activity, R.id.first_name_layout).getError());
        assertEquals(context.getString(R.string.email_is_not_valid), layout(activity, R.id.email_layout).getError());

        type(activity, R.id.email_layout, "nora@example.com");
        activity.findViewById(R.id.create_account).performClick();
        assertNull(layout(activity, R.id.email_layout).getError());
        assertEquals(ContextCompat.getColor(context, R.color.accent), terms(activity).getTextView().getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        RewardsCreateAccountActivity activity = Robolectric.buildActivity(RewardsCreateAccountActivity.class).setup().get();
        assertEquals(context.getString(R.string.terms_of_use_url), openLink(activity, R.string.terms_of_use));
        assertEquals(context.getString(R.string.privacy_policy_url), openLink(activity, R.string.privacy_policy));
    }

    @Test
    public void aTakenEmailShowsTheServersMessageAndTheFormStaysUsable() {
        RewardsCreateAccountActivity activity = Robolectric.buildActivity(RewardsCreateAccountActivity.class).setup().get();
        fill(activity, "Erin", "Miller", "enrolled@example.com", "Flank123");
        terms(activity).getCheckbox().performClick();
        activity.findViewById(R.id.create_account).performClick();

        Banner banner = banner(activity);
        assertEquals(context.getString(R.string.banner_default_title), ((TextView) banner.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) banner.findViewById(R.id.body)).getText().toString().contains("already exists"));
        assertTrue(activity.findViewById(R.id.create_account).isEnabled());
        assertFalse(SessionManager.getInstance().isLoggedInLocal(context));
    }
}
