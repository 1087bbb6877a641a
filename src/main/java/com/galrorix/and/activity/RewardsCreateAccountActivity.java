/*
 * Builds and runs a sign-up form with first name, last name, email and password fields, a terms
 * checkbox whose text carries two links to web pages, and a create-account button. doCreate
 * inflates the layout detached, wires and styles each control, then adds it to vMainContent.
 * Pressing the button disables it and calls validate, which marks each field and calls
 * onValidationSuccess only when all of them pass. onValidationSuccess sends the four values to
 * SessionManager, whose callback either opens the top-level screen or re-enables the button and
 * shows any banner built from the response. An email passed in under EMAIL_DATA prefills the email
 * field.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.google.android.material.textfield.TextInputLayout;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.CheckboxWithLinks;

import utils.BBUtils;

/**
 * Allows users to create an account.
 */
public class RewardsCreateAccountActivity
        extends
            OmahaBaseActivity {

    //*********************************************************************************************
    // CONSTANTS/ENUMS
    //*********************************************************************************************

    public static final String EMAIL_DATA = "com.galrorix.and.activity.RewardsCreateAccountActivity.EMAIL_DATA";

    //*********************************************************************************************
    // FIELDS
    //*********************************************************************************************

    private TextInputLayout vFirstNameLayout;
    private EditText vFirstName;
    private TextInputLayout vLastNameLayout;
    private EditText vLastName;
    private TextInputLayout vEmailLayout;
    private EditText vEmail;
    private TextInputLayout vPasswordLayout;
    private EditText vPassword;
    /**
     * Holds the terms checkbox; validate asks AppUtils whether it passes before allowing a
     * submission.
     */
    private CheckboxWithLinks vCheckboxWithLinks;
    /**
     * Disabled while a submission is in progress; validate re-enables it when a check fails, and
     * the SessionManager callback re-enables it when account creation fails.
     */
    private Button vCreateAccount;

    //*********************************************************************************************
    // ELEMENTS
    //*********************************************************************************************

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration() {
        // Asks the base activity for a toolbar and a scroll view; doCreate later styles the
        // toolbar through getToolbar.
        return new ActivityConfiguration.Builder().hasToolbar().hasScrollView()
                .setAnchorTopOverlay(false).build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        setTitle(getString(R.string.create_account_title));

        // Inflated with attachToRoot false, so vMainContent supplies layout parameters but does
        // not receive the view yet; the lookups below therefore search view, and the view is added
        // only at the end of doCreate.
        View view = LayoutInflater.from(this).inflate(
                R.layout.rewards_create_account_activity,
                vMainContent, false);

        TextView description = view
                .findViewById(R.id.description);
        final String boldString = getString(R.string.rewards_create_account_activity_description_0);
        final String semiBoldString = getString(R.string.rewards_create_account_activity_description_1);
        // The format string takes two arguments, and the same two strings are then passed to
        // addSpanTypeface so that each part can get its own font inside the combined text.
        description.setText(String.format(
                getString(R.string.rewards_create_account_activity_description),
                boldString, semiBoldString));
        AppUtils.addSpanTypeface(description, TypefaceUtils
                .getTypeface("fonts/ProximaNova-Reg-webfont.ttf"), boldString);
        AppUtils.addSpanTypeface(description, TypefaceUtils
                .getTypeface("fonts/ProximaNova-Sbold.otf"), semiBoldString);

        vFirstNameLayout = view
                .findViewById(R.id.first_name_layout);
        vFirstName = vFirstNameLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vFirstNameLayout);
        // The final flag follows validate's convention: true when the field shows no error and
        // false when it does, so every field starts in the no-error layout.
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                vFirstNameLayout, true);

        vLastNameLayout = view
                .findViewById(R.id.last_name_layout);
        vLastName = vLastNameLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vLastNameLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                vLastNameLayout, true);

        vEmailLayout = view
                .findViewById(R.id.email_layout);
        vEmail = vEmailLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vEmailLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                vEmailLayout, true);
        // Prefills the email when a caller supplied one; the forgot-password screen does this when
        // the server reports that no account was found.
        if (getIntent().hasExtra(EMAIL_DATA)) {
            vEmail.setText(getIntent().getStringExtra(EMAIL_DATA));
        }

        vPasswordLayout = view
                .findViewById(R.id.password_layout);
        // Gives the password field a show/hide toggle.
        vPasswordLayout.setPasswordVisibilityToggleEnabled(true);
        vPassword = vPasswordLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vPasswordLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                vPasswordLayout, true);
        
        vCheckboxWithLinks = view
                .findViewById(R.id.checkboxwithlinks);
        // The checkbox label is set first, then one clickable span is added per link; text is
        // reused to hold the string that is passed with each span.
        String text = getString(R.string.checkbox_terms_of_use);
        vCheckboxWithLinks.setText(text);

        text = getString(R.string.terms_of_use);
        // Opens the terms of use URL in OmahaWebViewActivity with the toolbar logo, the web view
        // menu, white icons and title and a charcoal toolbar; the privacy policy link below is
        // built the same way.
        vCheckboxWithLinks.setClickableSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = AppUtils
                        .getIntentWebViewUrl(
                                RewardsCreateAccountActivity.this,
                                OmahaWebViewActivity.class,
                                getString(R.string.terms_of_use_url));
                AppUtils.configureIntentForWebViewActivity(intent,
                        new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(
                                        R.menu.omaha_webview_activity_menu)
                                .setToolbarIconAndTitleTint(
                                        ContextCompat
                                                .getColor(
                                                        RewardsCreateAccountActivity.this,
                                                        R.color.white))
                                .setToolbarBackgroundColor(
                                        ContextCompat
                                                .getColor(
                                                        RewardsCreateAccountActivity.this,
                                                        R.color.charcoal))
                                .build());

                startActivity(intent);
            }

            // Overrides the span's default drawing so the link is underlined and drawn in the text
            // color.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(RewardsCreateAccountActivity.this,
                        R.color.text));
            }
        }, text);

        text = getString(R.string.privacy_policy);
        // Same web view setup as the terms link, pointed at the privacy policy URL instead.
        vCheckboxWithLinks.setClickableSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = AppUtils
                        .getIntentWebViewUrl(
                                RewardsCreateAccountActivity.this,
                                OmahaWebViewActivity.class,
                                getString(R.string.privacy_policy_url));
                AppUtils.configureIntentForWebViewActivity(intent,
                        new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(
                                        R.menu.omaha_webview_activity_menu)
                                .setToolbarIconAndTitleTint(
                                        ContextCompat
                                                .getColor(
                                                        RewardsCreateAccountActivity.this,
                                                        R.color.white))
                                .setToolbarBackgroundColor(
                                        ContextCompat
                                                .getColor(
                                                        RewardsCreateAccountActivity.this,
                                                        R.color.charcoal))
                                .build());

                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(RewardsCreateAccountActivity.this,
                        R.color.text));
            }
        }, text);

        // Ticking the checkbox hides the keyboard and clears focus, so no text field stays in edit
        // mode.
        vCheckboxWithLinks.getCheckbox().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BBUtils.hideSoftInput(RewardsCreateAccountActivity.this);
                        clearFocus();
                    }
                });

        AppUtils.styleCheckboxWithLinks(this,
                vCheckboxWithLinks);
        
        vCreateAccount = view
                .findViewById(R.id.create_account);
        AppUtils.styleOmahaButton(vCreateAccount);
        vCreateAccount.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The button is disabled first so that repeated taps cannot start a second
                // submission. validate or the SessionManager callback turns it back on when the
                // attempt fails, and a successful account creation leaves it off.
                vCreateAccount.setEnabled(false);

                BBUtils.hideSoftInput(RewardsCreateAccountActivity.this);
                validate();
            }
        });

        // Replaces the navigation icon with a white-tinted close icon, then hides the default logo
        // and title in favor of a centered rewards logo.
        getToolbar()
                .setNavigationIcon(
                        BBUtils.getTintedDrawable(this,
                                R.drawable.toolbar_x,
                                R.color.white));
        getToolbar().setBackgroundColor(
                ContextCompat.getColor(this, R.color.charcoal));
        hideToolbarLogoAndTitle();
        AppUtils
                .setToolbarLogoCentered(this, R.drawable.steaklover_rewards_logo,
                        R.color.white, true, 0);

        // Added only after every view in the layout has been configured.
        vMainContent.addView(view);

        // Clears focus so that no field starts focused when the screen opens.
        clearFocus();
    }

    /**
     * Because the password is cleared here, a user who comes back and submits without retyping it
     * fails validate's empty-password check.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Don't keep the entered password once the screen is no longer visible
        vPassword.setText(null);
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors appear together,
     * and valid can only turn false. Each field either gets an error message with its margin flag
     * false, or has its error cleared with the flag true. Example: an empty last name and the
     * email "abc" produce two errors, skip the submission and re-enable the button.
     */
    private void validate() {
        boolean valid = true;

        if (vFirstName.getText().length() == 0) {
            valid = false;
            vFirstNameLayout
                    .setError(getString(R.string.please_enter_your_first_name));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vFirstNameLayout, false);
        } else {
            vFirstNameLayout.setError(null);
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vFirstNameLayout, true);
        }

        if (vLastName.getText().length() == 0) {
            valid = false;
            vLastNameLayout
                    .setError(getString(R.string.please_enter_your_last_name));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vLastNameLayout, false);
        } else {
            vLastNameLayout.setError(null);
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vLastNameLayout, true);
        }

        // Email has three outcomes: an empty field gets the please-enter message, a non-empty
        // string that BBUtils.isValidEmail accepts clears the error, and any other string gets the
        // not-valid message.
        if (vEmail.getText().length() == 0) {
            valid = false;
            vEmailLayout
                    .setError(getString(R.string.please_enter_your_email));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vEmailLayout, false);
        } else if (BBUtils.isValidEmail(vEmail.getText().toString())) {
            vEmailLayout.setError(null);
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vEmailLayout, true);
        } else {
            valid = false;
            vEmailLayout
                    .setError(getString(R.string.email_is_not_valid));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vEmailLayout, false);
        }

        if (vPassword.getText().length() == 0) {
            valid = false;
            vPasswordLayout
                    .setError(getString(R.string.please_enter_your_password));
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vPasswordLayout, false);
        } else {
            vPasswordLayout.setError(null);
            AppUtils.styleTextInputLayoutAccountForErrorMargin(this,
                    vPasswordLayout, true);
        }

        // The terms checkbox is judged by AppUtils, and a false result blocks submission just as a
        // field error does.
        if (!AppUtils.validateCheckboxWithLinks(this,
                vCheckboxWithLinks)) {
            valid = false;
        }

        // The button is re-enabled only on failure; on success it stays disabled while the request
        // runs.
        if (valid) {
            onValidationSuccess();
        } else {
            vCreateAccount.setEnabled(true);
        }
    }

    /**
     * Shows a loading dialog, then passes the email, first name, last name and password, in that
     * order, to SessionManager.createAccount together with a callback.
     */
    private void onValidationSuccess() {
        showLoadingDialog(getString(R.string.creating_account));
        SessionManager.getInstance().createAccount(RewardsCreateAccountActivity.this,
                vEmail.getText().toString(), vFirstName.getText().toString(),
                vLastName.getText().toString(), vPassword.getText().toString(), new SessionManager.Callback() {
            
            @Override
            public void result(boolean result, MAccountInfo accountInfo,
                    MApiResponse response) {
                // On success, opens the intent that AppUtils builds for the top-level activity.
                if (result) {
                    startActivity(AppUtils
                            .getIntentSendToTopLevelActivity(RewardsCreateAccountActivity.this));
                } else {
                    // On failure, hides the dialog, shows a banner built from the response when
                    // one was returned, and re-enables the button so the user can try again.
                    hideLoadingDialog();

                    if (!BBUtils.isEmpty(response)) {
                        setTopBanner(AppUtils.getBanner(RewardsCreateAccountActivity.this, response));
                    }

                    vCreateAccount.setEnabled(true);
                }
            }
        });
    }

}
