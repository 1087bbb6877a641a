package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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

import static com.galrorix.and.activity.SignInActivityTest.layout;
import static com.galrorix.and.activity.SignInActivityTest.nextStarted;
import static com.galrorix.and.activity.SignInActivityTest.tapLink;
import static com.galrorix.and.activity.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardsSignInActivityTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();


    @Test
    public void signingInOpensTheTabs() {
        RewardsSignInActivity activity = Robolectric.buildActivity(RewardsSignInActivity.class).setup().get();
        type(activity, R.id.email, "enrolled@example.com ");
        type(activity, R.id.password, "Ribeye123");
        activity.findViewById(R.id.sign_in).performClick();

        assertEquals(TopLevelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isLoggedInLocal(context));
    }

    @Test
    public void emptyAndMalformedFieldsAreMarkedAndNothingIsSent() {
        RewardsSignInActivity activity = Robolectric.buildActivity(RewardsSignInActivity.class).setup().get();
        layout(activity, R.id.password).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(context.getString(R.string.please_enter_your_email), layout(activity, R.id.email).getError());
        assertEquals(context.getString(R.string.please_enter_your_password), layout(activity, R.id.password).getError());

        type(activity, R.id.email, "enrolled@example");
        type(activity, R.id.password, "Ribeye123");
        activity.findViewById(R.id.sign_in).performClick();
        assertEquals(context.getString(R.string.email_is_not_valid), layout(activity, R.id.email).getError());
        assertNull(layout(activity, R.id.password).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedSignInsShowABannerWhoseLinkLeadsOn() {
        RewardsSignInActivity activity = Robolectric.buildActivity(RewardsSignInActivity.class).setup().get();

        signInAndTapBannerLink(activity, "nobody@example.com", "Ribeye123",
                R.string.banner_account_not_found_title, R.string.banner_account_not_found_clickable_span);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardsCreateAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nobody@example.com", next.getStringExtra(RewardsCreateAccountActivity.EMAIL_DATA));

        signInAndTapBannerLink(activity, "enrolled@example.com", "Sirloin123",
                R.string.banner_password_invalid_title, R.string.banner_password_invalid_clickable_span);
        next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RewardsForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("enrolled@example.com", next.getStringExtra(RewardsForgotPasswordActivity.EMAIL_DATA));

        signInAndTapBannerLink(activity, "locked@example.com", "Brisket123",
                R.string.banner_account_locked_title, R.string.banner_account_locked_clickable_span);
        next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RewardsForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("locked@example.com", next.getStringExtra(RewardsForgotPasswordActivity.EMAIL_DATA));

        assertFalse(SessionManager.getInstance().isLoggedInLocal(context));
    }

    private void signInAndTapBannerLink(Activity activity, String email, String password, int title, int link) {
        ViewGroup top = activity.findViewById(R.id.anchor_top);
        View shown = top.getChildAt(0);
        type(activity, R.id.email, email);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.sign_in).performClick();
        AppTestSupport.runUntil(() -> top.getChildAt(0) != shown);
        assertEquals(1, top.getChildCount());
        Banner banner = (Banner) top.getChildAt(0);
        TextView bannerTitle = banner.findViewById(R.id.title);
        assertEquals(context.getString(title), bannerTitle.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.banner_error_text_color), bannerTitle.getCurrentTextColor());
        tapLink(banner, link);
    }
}
