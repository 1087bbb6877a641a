package com.galrorix.and.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.galrorix.and.activity.RewardsCreateAccountActivity;
import com.galrorix.and.activity.RewardsSignInActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.model.account.MEnrollmentInfo;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.util.TypefaceUtils;

/**
 * Shows a signed-out panel or the account web page, chosen in onStart after checking the session
 * with the server.
 */
public class AccountFragment extends Fragment
{
    private static final String FRAGMENT_TAG = "com.galrorix.and.activity.OmahaWebViewActivity.FRAGMENT_TAG";

    private WebViewFragment mWebViewFragment;

    private RelativeLayout vSignedOut;

    private MaterialDialog mLoadingDialog;

    public static AccountFragment newInstance()
    {
        return new AccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        LayoutInflater li = LayoutInflater.from(getActivity());
        View view = li.inflate(R.layout.account_fragment, container, false);

        vSignedOut = (RelativeLayout)view.findViewById(R.id.signed_out);

        // The child web fragment is created on every onCreateView, so mWebViewFragment always
        // points at the fragment from the latest view.
        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.mEventListener = new WebViewFragment.EventListener()
        {
            @Override
            public void onTapLogoutLink()
            {
                // Neither this path nor anything in this fragment shows the loading dialog before
                // logout, so the dismiss in the callback may run on a dialog that is not showing.
                SessionManager.getInstance().logout(getActivity(), new SessionManager.Callback()
                {
                    // Callback of manually logout
                    @Override
                    public void result(boolean success, MAccountInfo memberInfo, MApiResponse response)
                    {
                        // On failure the current view is left as it is, so the account page stays
                        // visible.
                        if(success) {
                            showSignedOutView();
                        }

                        hideLoadingDialog();
                    }
                });
            }
        };

        // The commit is asynchronous, so the child's vWebView is set only once the transaction
        // runs. The show/hide helpers below rely on onStart coming after that.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mWebViewFragment, FRAGMENT_TAG).commit();

        // Loading dialog setup
        buildLoadingDialog();

        //////////////////////////////////////////////
        //
        // Buttons
        //
        //////////////////////////////////////////////

        Button signBtn = (Button)vSignedOut.findViewById(R.id.sign_in);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", signBtn);
        signBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(AppUtils.getIntent(getActivity(), RewardsSignInActivity.class));
            }
        });

        Button createAccount = (Button) vSignedOut.findViewById(R.id.create_account);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", createAccount);
        createAccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(AppUtils.getIntent(getActivity(), RewardsCreateAccountActivity.class));
            }
        });

        TextView rewardsPoints = (TextView) vSignedOut.findViewById(R.id.bonus_points);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", rewardsPoints);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        BaseOmahaAnalytics.getInstance().trackPageView(getActivity(), "rewards");

        // See if we're logged in, check server if locally logged in
        final boolean loggedInLocal = SessionManager.getInstance().isLoggedInLocal(getActivity());
        // With no local session the server is never asked and the signed-out panel shows at once.
        if (!loggedInLocal)
        {
            showSignedOutView();
        }
        else
        {
            // Both panels are hidden while the server check runs, so neither a stale page nor the
            // sign-in buttons flash before the answer arrives.
            hideAll();

            // Show the loading indicator because we're about to get data from the server
            showLoadingDialog();

            // If we think we're logged in, confirm with the server that we are
            SessionManager.getInstance().fetchEnrollmentInfo(getActivity(), new SessionManager.EnrollmentCallback()
            {
                @Override
                public void result(boolean success, MEnrollmentInfo enrollmentInfo, MApiResponse response)
                {
                    // A fragment that left its activity before the answer (its loading dialog
                    // closed with its view) has nothing left to show it in.
                    if (!isAdded())
                    {
                        return;
                    }

                    if(success)
                    {
                        showSignedInView();
                        // The account URL is loaded only after the server confirms the session, so
                        // the page is not requested for an expired login.
                        mWebViewFragment.loadUrlInWebView(getString(R.string.account_url));
                    }
                    else
                    {
                        // A failed check is treated as signed out, whether the session expired or
                        // the request failed.
                        showSignedOutView();
                    }

                    // Hide the loading dialog since we have finished loading
                    hideLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The loading dialog belongs to the activity's window, so it closes with the view; onStart
        // shows it again with the next check.
        hideLoadingDialog();
    }

    private void showSignedInView()
    {
        mWebViewFragment.vWebView.setVisibility(View.VISIBLE);
        vSignedOut.setVisibility(View.GONE);
    }

    /**
     * Besides switching panels, this loads a blank page so that the earlier account page is no
     * longer held in the web view.
     */
    private void showSignedOutView()
    {
        mWebViewFragment.vWebView.setVisibility(View.GONE);
        vSignedOut.setVisibility(View.VISIBLE);

        // Clear the loaded page
        mWebViewFragment.loadUrlInWebView("about:blank");
    }

    private void hideAll()
    {
        mWebViewFragment.vWebView.setVisibility(View.GONE);
        vSignedOut.setVisibility(View.GONE);
    }

    /**
     * Initiates the base loading dialog.
     */
    protected void buildLoadingDialog()
    {
        // The dialog shows an indeterminate spinner and cannot be dismissed by the user. Only
        // hideLoadingDialog closes it.
        mLoadingDialog =
                new MaterialDialog.Builder(getActivity())
                        .progress(true, 0)
                        .cancelable(false)
                        .build();
    }

    /**
     * Shows the loading dialog with the default loading message.
     */
    private void showLoadingDialog()
    {
        showLoadingDialog(getString(R.string.loading));
    }

    /**
     * Shows the loading dialog with given message.
     */
    private void showLoadingDialog(String message)
    {
        mLoadingDialog.setContent(message);
        mLoadingDialog.show();
    }

    /**
     * Hide the loading dialog.
     */
    private void hideLoadingDialog()
    {
        mLoadingDialog.dismiss();
    }
}
