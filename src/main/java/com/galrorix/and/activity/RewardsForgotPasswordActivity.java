/*
 * Shows a single email field and a reset button that asks SessionManager to reset the password for
 * that address. Both the button and the keyboard's Done action run validate, which checks the
 * email and calls onValidationSuccess when it passes. On success the screen returns RESULT_OK to
 * its caller with the email under EMAIL_DATA and finishes. On failure it shows a banner built from
 * the response, and adds a link to account creation when the message id is AccountNotFound. An
 * email passed in under EMAIL_DATA prefills the field.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.google.android.material.textfield.TextInputLayout;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.Banner;

import utils.BBUtils;

/**
 * Allows users to reset their password.
 */
public class RewardsForgotPasswordActivity extends OmahaBaseActivity {

    //*********************************************************************************************
    // CONSTANTS/ENUMS
    //*********************************************************************************************

    public static final String EMAIL_DATA = "com.galrorix.and.activity.RewardsForgotPasswordActivity.EMAIL_DATA";

    //*********************************************************************************************
    // FIELDS
    //*********************************************************************************************

    private TextInputLayout vEmailLayout;
    private EditText vEmail;

    //*********************************************************************************************
    // ELEMENTS
    //*********************************************************************************************

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration() {
        return new ActivityConfiguration
                .Builder()
                .hasToolbar()
                .hasScrollView()
                .setAnchorTopOverlay(false)
                .build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        // Inflated straight into vMainContent with attachToRoot true, so the lookups below search
        // vMainContent.
        LayoutInflater.from(this).inflate(R.layout.rewards_forgot_password_activity,
                vMainContent, true);

        vMainContent.setGravity(Gravity.CENTER_HORIZONTAL);

        // One dimension resource supplies the same padding for all four sides.
        int mainContentPadding = getResources().getDimensionPixelOffset(R.dimen.main_content_padding);
        vMainContent.setPadding(mainContentPadding, mainContentPadding,
                mainContentPadding, mainContentPadding);

        TextView description = (TextView) vMainContent
                .findViewById(R.id.description);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", description);

        vEmailLayout = (TextInputLayout) vMainContent.
                findViewById(R.id.email);
        vEmail = vEmailLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vEmailLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, true);
        // Prefills the email when the caller supplied one; focus is cleared only in that case.
        if (getIntent().hasExtra(EMAIL_DATA)) {
            vEmail.setText(getIntent().getStringExtra(EMAIL_DATA));
            clearFocus();
        }

        // Declared final so that the editor-action listener below can call performClick on it.
        final Button reset = (Button) vMainContent.findViewById(R.id.reset);
        AppUtils.styleOmahaButton(reset);
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                BBUtils.hideSoftInput(RewardsForgotPasswordActivity.this);
                validate();
            }
        });
        vEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard triggers the same click path as the button and returns true
                // to consume the action; any other action returns false and keeps its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reset.performClick();

                    return true;
                }

                return false;
            }
        });

        // Tints the toolbar's existing navigation icon white and reuses it as the up indicator.
        // Both blocks skip their work when BBUtils.isEmpty reports that the action bar or the
        // toolbar is missing.
        Drawable upArrow = vToolbar.getNavigationIcon();
        BBUtils.tintDrawable(this, upArrow, R.color.white);
        if (!BBUtils.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setTitle(getString(R.string.forgot_password));
        }

        if (!BBUtils.isEmpty(getToolbar())) {
            getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.charcoal));
            getToolbar().setTitleTextColor(ContextCompat.getColor(this, R.color.white));

            AppUtils.styleToolbarTextView(getToolbar(), "fonts/ProximaNova-Sbold.otf",
                    R.dimen.text_medium);
        }
    }

    //*********************************************************************************************
    // UTILITY METHODS
    //*********************************************************************************************

    private void validate() {
        // Only the email is checked. An empty field gets the please-enter message, a string that
        // BBUtils.isValidEmail rejects gets the not-valid message, and only an accepted address
        // clears the error and goes on to the request.
        boolean valid = true;

        if (vEmail.getText().length() == 0) {
            valid = false;
            vEmailLayout.setError(getString(R.string.please_enter_your_email));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, false);
        } else if (BBUtils.isValidEmail(vEmail.getText().toString())) {
            vEmailLayout.setError(null);
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, true);
        } else {
            valid = false;
            vEmailLayout.setError(getString(R.string.email_is_not_valid));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, false);
        }

        if (valid) {
            onValidationSuccess();
        }
    }

    private void onValidationSuccess() {
        // Read into a final local before the request, so the callback and the nested click
        // listener both use the address that was submitted even if the field changes afterwards.
        final String email = vEmail.getText().toString();
        showLoadingDialog(getString(R.string.resetting_password));
        SessionManager.getInstance().resetPassword(RewardsForgotPasswordActivity.this, email, new SessionManager.Callback() {

            @Override
            public void result(boolean result, MAccountInfo accountInfo, MApiResponse response) {
                if (result) {
                    // Hand the email back to the caller
                    Intent resultIntent = new Intent();
                    // The extra is added only when BBUtils.isEmpty reports the email as non-empty;
                    // RESULT_OK is set either way before the screen finishes.
                    if (!BBUtils.isEmpty(email)) {
                        resultIntent.putExtra(EMAIL_DATA, email);
                    }
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    hideLoadingDialog();

                    if (!BBUtils.isEmpty(response)) {
                        Banner banner = AppUtils.getBanner(RewardsForgotPasswordActivity.this, response);

                        // Only the AccountNotFound message id changes the banner: its body gets a
                        // clickable span that opens account creation with the submitted email
                        // prefilled. Any other id shows the banner as AppUtils built it.
                        switch (response.getMsgId(RewardsForgotPasswordActivity.this)) {
                            case "AccountNotFound":
                                banner.setClickableSpanOnBody(
                                        R.string.banner_account_not_found_clickable_span,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = AppUtils.getIntent(
                                                        RewardsForgotPasswordActivity.this,
                                                        RewardsCreateAccountActivity.class);
                                                if (!BBUtils.isEmpty(email)) {
                                                    intent.putExtra(
                                                            RewardsCreateAccountActivity.EMAIL_DATA,
                                                            email);
                                                }

                                                startActivity(intent);
                                            }
                                        });
                                break;
                        }

                        // Set after the switch, so the extra span is already in place when the
                        // banner is shown.
                        setTopBanner(banner);
                    }
                }
            }
        });

    }

}
