/*
 * Shows a rewards screen whose one layout holds both a signed-in panel and a signed-out panel, and
 * switches between them by visibility. onCreateView wires up every view, fills the points from
 * locally stored enrollment data, and lists CMS promos with custom spacing. onStart picks the
 * panel from the local login state, binds the memberships and, when signed in, refreshes
 * enrollment data over the network behind a loading dialog. updateEnrollmentInfoUi is the single
 * place that sets the points text and the main button's label and target, and it runs both when
 * the view is created and after each fetch.
 */
package com.galrorix.and.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.RewardsCreateAccountActivity;
import com.galrorix.and.activity.RewardsLearnMoreActivity;
import com.galrorix.and.activity.RewardsSignInActivity;
import com.galrorix.and.adapter.MembershipAdapter;
import com.galrorix.and.adapter.PromosAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.model.account.MEnrollmentInfo;
import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoInstance;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.CmsManager;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.util.TypefaceUtils;

import java.util.List;

public class RewardsFragment extends Fragment {

    /**
     * Built in onCreateView, so the show and hide methods below must not run before the view
     * exists or they dereference null.
     */
    private MaterialDialog mLoadingDialog;
    private LinearLayout vSignedIn;
    private LinearLayout vSignedOut;
    private TextView vPoints;
    private TextView vPointsUntilNext;
    private Button vButton;
    private RecyclerView vMemberships;

    /**
     * Enrollment data currently on screen: first the locally stored copy, then the fetch result,
     * or a fresh empty MEnrollmentInfo when the fetch fails; null makes updateEnrollmentInfoUi
     * show plain zeros.
     */
    private MEnrollmentInfo mEnrollmentInfo;

    public static RewardsFragment newInstance() {
        return new RewardsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.rewards_fragment, container, false);
        vSignedIn = view.findViewById(R.id.signed_in);
        vSignedOut = view.findViewById(R.id.signed_out);
        // The dialog is built before onStart can show it; it is non-cancelable, so only
        // hideLoadingDialog closes it.
        buildLoadingDialog();

        // signed in
        vPoints = vSignedIn.findViewById(R.id.points);
        TextView vRewardPoints = vSignedIn.findViewById(R.id.reward_points);
        vButton = vSignedIn.findViewById(R.id.button);
        TextView vRecentActivity = vSignedIn.findViewById(R.id.recent_activity);
        // Italics plus the underline paint flag make the label look like a link; setPaintFlags
        // sets the whole flag set, not just the underline bit.
        AppUtils.italicize(vRecentActivity);
        vRecentActivity.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        vRecentActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recent activity URL in the in-app web view; the toolbar look and title
                // travel as a configuration extra under the key the web view activity reads.
                Intent intent = AppUtils.getIntentWebViewUrl(getActivity(), OmahaWebViewActivity.class, getString(R.string.recent_activity_url));
                WebViewActivityConfiguration webViewActivityConfiguration = new WebViewActivityConfiguration.Builder()
                        .setToolbarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.charcoal))
                        .setToolbarNavigationIcon(R.drawable.toolbar_x)
                        .setToolbarIconAndTitleTint(Color.WHITE)
                        .setTitle(getString(R.string.recent_activity)).build();
                intent.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, webViewActivityConfiguration);
                startActivity(intent);
            }
        });
        vPointsUntilNext = vSignedIn.findViewById(R.id.points_until_next);
        TextView vHowToEarn =  vSignedIn.findViewById(R.id.how_to_earn);
        AppUtils.italicize(vHowToEarn);
        vHowToEarn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        vHowToEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same web view setup as recent activity, pointed at the how-to-earn page; the
                // zero-balance button in updateEnrollmentInfoUi opens this same page.
                Intent intent = AppUtils.getIntentWebViewUrl(getActivity(), OmahaWebViewActivity.class, getString(R.string.how_to_earn_points_url));
                WebViewActivityConfiguration webViewActivityConfiguration = new WebViewActivityConfiguration.Builder()
                        .setToolbarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.charcoal))
                        .setToolbarNavigationIcon(R.drawable.toolbar_x)
                        .setToolbarIconAndTitleTint(Color.WHITE)
                        .setTitle(getString(R.string.how_to_earn_points)).build();
                intent.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, webViewActivityConfiguration);
                startActivity(intent);
            }
        });
        // Semibold for the headline values and the button, regular for the secondary and link
        // texts.
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vPoints, vRewardPoints, vButton);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vRecentActivity, vPointsUntilNext, vHowToEarn);

        // set enrollment info
        mEnrollmentInfo = SessionManager.getInstance().getLocalEnrollmentInfo(getActivity());
        // Fills the panel from the local copy right away, so the points show before the refresh in
        // onStart replaces them.
        updateEnrollmentInfoUi();

        // memberships of the signed-in account, bound on start
        vMemberships = view.findViewById(R.id.memberships);
        // Only the layout manager is set here; onStart attaches a new MembershipAdapter each time
        // from the current account info.
        vMemberships.setLayoutManager(new LinearLayoutManager(getActivity()));

        // rewards promos
        RecyclerView vPromos = view.findViewById(R.id.promos);
        vPromos.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The promo list can be null; the adapter receives it as it is, while the spacing
        // decoration is only added when there is a list to count.
        List<MCmsRewardsPromoInstance> rewardsPromoInstances = CmsManager.getRewardsPromoInstances(getActivity());
        RecyclerView.Adapter adapter = new PromosAdapter(rewardsPromoInstances);
        vPromos.setAdapter(adapter);
        // Margin is used on both sides of every promo and above the first and below the last;
        // spacing is the gap placed above every other promo.
        int itemMargin = getResources().getDimensionPixelOffset(R.dimen.rewards_signed_in_promos_view_item_margin);
        int itemSpacing = getResources().getDimensionPixelOffset(R.dimen.rewards_signed_in_promos_view_item_spacing);
        if (rewardsPromoInstances != null) {
            // The count is fixed now, so the decoration's last-item test follows the list size at
            // creation time.
            vPromos.addItemDecoration(new ItemDecorationSpacing(itemMargin, itemSpacing, rewardsPromoInstances.size()));
        }
        vPromos.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.rewards_signed_in_promos_view_background));

        // signed out
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", (TextView) vSignedOut.findViewById(R.id.description));
        TextView vLearnMore = vSignedOut.findViewById(R.id.learn_more);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vLearnMore);
        // The span helpers take the label's whole current text, so italics and underline cover the
        // entire string.
        AppUtils.addSpanItalic(vLearnMore, vLearnMore.getText().toString());
        AppUtils.addSpanUnderline(vLearnMore, vLearnMore.getText().toString());
        vLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppUtils.getIntent(getActivity(), RewardsLearnMoreActivity.class));
            }
        });
        Button vSignIn = vSignedOut.findViewById(R.id.sign_in);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vSignIn);
        vSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppUtils.getIntent(getActivity(), RewardsSignInActivity.class));
            }
        });
        Button vCreateAccount = vSignedOut.findViewById(R.id.create_account);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vCreateAccount);
        vCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppUtils.getIntent(getActivity(), RewardsCreateAccountActivity.class));
            }
        });
        // The bonus points text only gets its font; its content comes from the layout.
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", (TextView) vSignedOut.findViewById(R.id.bonus_points));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on every start, including returns from the screens this fragment opens.
        BaseOmahaAnalytics.getInstance().trackPageView(getActivity(), "rewards");

        // The panel choice comes from the local login state only; a failed fetch below can still
        // switch to the signed-out panel.
        if (SessionManager.getInstance().isLoggedInLocal(getActivity())) {
            showSignedInView();
            // Rebinds the memberships from the stored account info on each start, so changes made
            // while this screen was away are shown on return.
            vMemberships.setAdapter(new MembershipAdapter(SessionManager.getInstance().getAccountInfo(getActivity()).getMemberships()));
            // Shown before the fetch starts and closed in the callback once the result has been
            // applied.
            showLoadingDialog();
            SessionManager.getInstance().fetchEnrollmentInfo(getActivity(), new SessionManager.EnrollmentCallback() {
                @Override
                public void result(boolean isSuccessful, MEnrollmentInfo enrollmentResult, MApiResponse response) {
                    // A fragment that left its activity before the answer (its loading dialog
                    // closed with its view) has nothing left to show it in.
                    if (!isAdded()) {
                        return;
                    }
                    if (isSuccessful) {
                        // On success the fresh data replaces the local copy used in onCreateView.
                        mEnrollmentInfo = enrollmentResult;
                    } else {
                        // On failure the screen falls back to an empty enrollment object and the
                        // signed-out panel; the signed-in views are still filled, from that empty
                        // object.
                        mEnrollmentInfo = new MEnrollmentInfo();
                        showSignedOutView();
                    }
                    updateEnrollmentInfoUi();
                    hideLoadingDialog();
                }
            });
        } else {
            showSignedOutView();
            // No fetch was started on this path; dismissing a dialog that is not showing does
            // nothing, so this call only clears any dialog still open.
            hideLoadingDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog belongs to the activity's window, so it closes with the view; onStart
        // shows it again with the next fetch.
        hideLoadingDialog();
    }

    /**
     * Points until next tier is getNextTier minus getPointBalance, e.g. tier 500 and balance 320
     * shows 180. A balance of exactly zero makes the button lead to how-to-earn, while any other
     * balance leads to choosing a reward. The click listener is replaced on every call, so only
     * the latest target is used.
     */
    private void updateEnrollmentInfoUi() {
        if (mEnrollmentInfo != null) {
            // Each value is put into a localized format string rather than shown bare, unlike the
            // null branch below.
            vPoints.setText(String.format(getString(R.string.rewards_signed_in_points), mEnrollmentInfo.getPointBalance()));
            vPointsUntilNext.setText(String.format(getString(R.string.rewards_signed_in_points_until), mEnrollmentInfo.getNextTier() - mEnrollmentInfo.getPointBalance()));
            // Only exactly zero counts as having nothing; any other value, negative ones included,
            // takes the choose-reward branch.
            if (mEnrollmentInfo.getPointBalance() == 0) {
                vButton.setText(getString(R.string.rewards_signed_in_earn_rewards));
                vButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AppUtils.getIntentWebViewUrl(getActivity(), OmahaWebViewActivity.class, getString(R.string.how_to_earn_points_url));
                        WebViewActivityConfiguration webViewActivityConfiguration = new WebViewActivityConfiguration.Builder()
                                .setToolbarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.charcoal))
                                .setToolbarNavigationIcon(R.drawable.toolbar_x)
                                .setToolbarIconAndTitleTint(Color.WHITE)
                                .setTitle(getString(R.string.how_to_earn_points)).build();
                        intent.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, webViewActivityConfiguration);
                        startActivity(intent);
                    }
                });
            } else {
                vButton.setText(getString(R.string.rewards_signed_in_choose_reward));
                vButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = AppUtils.getIntentWebViewUrl(getActivity(), OmahaWebViewActivity.class, getString(R.string.choose_reward_url));
                        WebViewActivityConfiguration webViewActivityConfiguration = new WebViewActivityConfiguration.Builder()
                                .setToolbarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.charcoal))
                                .setToolbarNavigationIcon(R.drawable.toolbar_x)
                                .setToolbarIconAndTitleTint(Color.WHITE)
                                .setTitle(getString(R.string.choose_reward)).build();
                        intent.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, webViewActivityConfiguration);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // With no enrollment data at all, both fields show a bare "0" with no surrounding
            // text, and the button falls back to how-to-earn.
            vPoints.setText(String.valueOf(0));
            vPointsUntilNext.setText(String.valueOf(0));
            vButton.setText(getString(R.string.rewards_signed_in_earn_rewards));
            vButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AppUtils.getIntentWebViewUrl(getActivity(), OmahaWebViewActivity.class, getString(R.string.how_to_earn_points_url));
                    WebViewActivityConfiguration webViewActivityConfiguration = new WebViewActivityConfiguration.Builder()
                            .setToolbarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.charcoal))
                            .setToolbarNavigationIcon(R.drawable.toolbar_x)
                            .setToolbarIconAndTitleTint(Color.WHITE)
                            .setTitle(getString(R.string.how_to_earn_points)).build();
                    intent.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, webViewActivityConfiguration);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The two panels are always toggled together, so exactly one of them is visible.
     */
    private void showSignedInView() {
        vSignedIn.setVisibility(View.VISIBLE);
        vSignedOut.setVisibility(View.GONE);
    }

    private void showSignedOutView() {
        vSignedIn.setVisibility(View.GONE);
        vSignedOut.setVisibility(View.VISIBLE);
    }

    protected void buildLoadingDialog() {
        // Indeterminate progress spinner; cancelable(false) stops back presses and outside taps
        // from closing it.
        mLoadingDialog = new MaterialDialog.Builder(getActivity()).progress(true, 0).cancelable(false).build();
    }

    public void showLoadingDialog() {
        // The default message is the localized loading string.
        showLoadingDialog(getString(R.string.loading));
    }

    public void showLoadingDialog(String text) {
        // The content is set before show, so one dialog instance serves any message.
        mLoadingDialog.setContent(text);
        mLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    /**
     * Gives every promo the side margin on left and right; the first item gets the margin above
     * and all others get spacing above, and only the last item gets the margin below. With margin
     * 16, spacing 8 and 3 items, the tops are 16, 8, 8 and the bottoms 0, 0, 16, so each gap
     * between items is 8.
     */
    private class ItemDecorationSpacing extends RecyclerView.ItemDecoration {

        private int mMargin;
        private int mSpacing;
        private Integer mItemCount;

        public ItemDecorationSpacing(int margin, int spacing, Integer itemCount) {
            mMargin = margin;
            mSpacing = spacing;
            mItemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view that has no adapter position yields RecyclerView.NO_POSITION (-1), which is
            // neither first nor, for a non-empty list, last, so it gets the middle spacing.
            int itemPosition = parent.getChildAdapterPosition(view);
            boolean isFirst = itemPosition == 0;
            boolean isLast = itemPosition == mItemCount - 1;

            outRect.set(mMargin, isFirst ? mMargin : mSpacing, mMargin, isLast ? mMargin : 0);
        }
    }
}
