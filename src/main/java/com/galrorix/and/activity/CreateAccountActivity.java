/*
 * A sign-up form: doCreate inflates the layout into the base activity's main content, styles each
 * text input, pre-fills the email from an optional intent extra, and wires the terms checkbox
 * links and the create button. A button tap disables the button, hides the keyboard and runs
 * validate, which sets every field's error state. Only when all checks pass does
 * onValidationSuccess show a loading dialog and pass the four fields to
 * SessionManager.createAccount. Its callback either opens the top-level activity, or hides the
 * dialog, shows a banner built from the response when there is one, and re-enables the button.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.google.android.material.textfield.TextInputLayout;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.view.CheckboxWithLinks;

import utils.BBUtils;

public class CreateAccountActivity extends OmahaBaseActivity {
    /**
     * Intent extra key whose string value, when present, pre-fills the email field.
     */
    public static final String EMAIL_DATA = "com.galrorix.and.activity.CreateAccountActivity.EMAIL_DATA";

    /**
     * Each layout shows its field's error message and styling, while the EditTexts taken from them
     * are read by validate and onValidationSuccess.
     */
    private TextInputLayout vFirstNameLayout;
    private TextInputLayout vLastNameLayout;
    private TextInputLayout vEmailLayout;
    private TextInputLayout vPasswordLayout;
    private CheckboxWithLinks vCheckboxWithLinks;
    private Button vCreateAccount;
    private EditText vFirstName;
    private EditText vLastName;
    private EditText vEmail;
    private EditText vPassword;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        setTitle(getString(R.string.create_account_title));
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
        // Inflated without attaching so the form joins vMainContent only after every view below is
        // found and wired.
        final View view = LayoutInflater.from(this).inflate(R.layout.create_account_activity, vMainContent, false);
        vFirstNameLayout = view.findViewById(R.id.first_name_layout);
        vFirstName = vFirstNameLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vFirstNameLayout);
        // Passing true styles each layout as error-free at start; validate later calls the same
        // helper with each field's real result.
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vFirstNameLayout, true);
        vLastNameLayout = view.findViewById(R.id.last_name_layout);
        vLastName = vLastNameLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vLastNameLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vLastNameLayout, true);
        vEmailLayout = view.findViewById(R.id.email_layout);
        vEmail = vEmailLayout.getEditText();
        // The email is set only when the starting intent carries EMAIL_DATA; otherwise the field
        // stays as inflated.
        if(getIntent().hasExtra(EMAIL_DATA)) {
            String emailData = getIntent().getStringExtra(EMAIL_DATA);
            vEmail.setText(emailData);
        }
        AppUtils.styleTextInputLayout(this, vEmailLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, true);
        vPasswordLayout = view.findViewById(R.id.password_layout);
        // Adds the show/hide toggle for the password text.
        vPasswordLayout.setPasswordVisibilityToggleEnabled(true);
        vPassword = vPasswordLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vPasswordLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vPasswordLayout, true);
        vCheckboxWithLinks = view.findViewById(R.id.checkboxwithlinks);
        final String termsAgree = getString(R.string.checkbox_terms_of_use);
        vCheckboxWithLinks.setText(termsAgree);
        final String termsOfUse = getString(R.string.terms_of_use);
        // Each span is registered together with its link label; the two spans differ only in which
        // URL string resource they open, with the same web view toolbar logo and menu.
        vCheckboxWithLinks.setClickableSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(CreateAccountActivity.this, com.bb.toolbelt.R.color.text));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = AppUtils.getIntentWebViewUrl(CreateAccountActivity.this, OmahaWebViewActivity.class, getString(R.string.terms_of_use_url));
                AppUtils.configureIntentForWebViewActivity(
                        intent,
                        new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(R.menu.omaha_webview_activity_menu)
                                .build()
                );
                startActivity(intent);
            }
        }, termsOfUse);
        final String privacyPolicy = getString(R.string.privacy_policy);
        vCheckboxWithLinks.setClickableSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(CreateAccountActivity.this, com.bb.toolbelt.R.color.text));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = AppUtils.getIntentWebViewUrl(CreateAccountActivity.this, OmahaWebViewActivity.class, getString(R.string.privacy_policy_url));
                AppUtils.configureIntentForWebViewActivity(
                        intent,
                        new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(R.menu.omaha_webview_activity_menu)
                                .build()
                );
                startActivity(intent);
            }
        }, privacyPolicy);
        // Tapping the checkbox hides the keyboard and clears focus, so no text field stays in
        // editing state once the user moves on to the terms.
        vCheckboxWithLinks.getCheckbox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBUtils.hideSoftInput(CreateAccountActivity.this);
                clearFocus();
            }
        });
        AppUtils.styleCheckboxWithLinks(this, vCheckboxWithLinks);
        vCreateAccount = view.findViewById(R.id.create_account);
        AppUtils.styleOmahaButton(vCreateAccount);
        vCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so repeated taps cannot start a second request; the
                // failure paths in validate and in the account callback turn it back on.
                vCreateAccount.setEnabled(false);
                BBUtils.hideSoftInput(CreateAccountActivity.this);
                clearFocus();
                validate();
            }
        });
        vMainContent.addView(view);
        // Run after the form is added so the screen opens with no field focused.
        clearFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The password is wiped each time the activity stops, so after returning from the terms or
        // privacy page or from the background the user must type it again.
        vPassword.setText(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen becomes visible, so coming back from a linked
        // web page is tracked as another page view.
        BaseOmahaAnalytics.getInstance().trackPageView(this, "create account");
    }

    @NonNull
    @Override
    protected ActivityConfiguration buildActivityConfiguration() {
        // The base activity builds its frame from this: a toolbar and a scroll view around
        // vMainContent, with the top overlay anchor turned off.
        return new ActivityConfiguration.Builder()
                .hasToolbar()
                .hasScrollView()
                .setAnchorTopOverlay(false)
                .build();
    }

    /**
     * Every field is checked rather than stopping at the first failure, so all errors appear at
     * once; e.g. an empty first name and the email "abc" both get messages, valid ends false and
     * the button is re-enabled.
     */
    private void validate() {
        boolean valid = true;
        boolean firstNameValid;
        // Only emptiness is tested, so a name of two spaces has length 2 and passes.
        if(vFirstName.getText().length() == 0) {
            vFirstNameLayout.setError(getString(R.string.please_enter_your_first_name));
            firstNameValid = false;
            valid = false;
        } else {
            vFirstNameLayout.setError(null);
            firstNameValid = true;
        }
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vFirstNameLayout, firstNameValid);
        boolean lastNameValid;
        if(vLastName.getText().length() == 0) {
            vLastNameLayout.setError(getString(R.string.please_enter_your_last_name));
            lastNameValid = false;
            valid = false;
        } else {
            vLastNameLayout.setError(null);
            lastNameValid = true;
        }
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vLastNameLayout, lastNameValid);
        boolean emailValid;
        if(vEmail.getText().length() == 0) {
            vEmailLayout.setError(getString(R.string.please_enter_your_email));
            emailValid = false;
            valid = false;
        } else if(!BBUtils.isValidEmail(vEmail.getText().toString())) {
            vEmailLayout.setError(getString(R.string.email_is_not_valid));
            emailValid = false;
            valid = false;
        } else {
            vEmailLayout.setError(null);
            emailValid = true;
        }
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, emailValid);
        boolean passwordValid;
        if(vPassword.getText().length() == 0) {
            vPasswordLayout.setError(getString(R.string.please_enter_your_password));
            passwordValid = false;
            valid = false;
        } else {
            vPasswordLayout.setError(null);
            passwordValid = true;
        }
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vPasswordLayout, passwordValid);
        // the checkbox is always validated so its error state is shown too
        valid = AppUtils.validateCheckboxWithLinks(this, vCheckboxWithLinks) && valid;
        if(valid) {
            onValidationSuccess();
        } else {
            // Failure leaves the entered text in place and re-enables the button so the user can
            // correct and retry.
            vCreateAccount.setEnabled(true);
        }
    }

    private void onValidationSuccess() {
        // Only the failure branch of the callback hides this dialog; on success it stays up while
        // the top-level activity is started.
        showLoadingDialog(getString(R.string.creating_account));
        // Arguments go in the order email, first name, last name, password; the texts are read
        // once here, when the request is made.
        SessionManager.getInstance().createAccount(this, vEmail.getText().toString(), vFirstName.getText().toString(),
                vLastName.getText().toString(), vPassword.getText().toString(), new SessionManager.Callback() {
                    @Override
                    public void result(boolean result, MAccountInfo info, MApiResponse response) {
                        if(result) {
                            // Success navigates via the intent from
                            // getIntentSendToTopLevelActivity; this activity is not finished here.
                            startActivity(AppUtils.getIntentSendToTopLevelActivity(CreateAccountActivity.this));
                        } else {
                            hideLoadingDialog();
                            // A banner is set only when BBUtils.isEmpty says the response has
                            // content; otherwise the failure shows no message and only re-enables
                            // the button.
                            if(!BBUtils.isEmpty(response)) {
                                setTopBanner(AppUtils.getBanner(CreateAccountActivity.this, response));
                            }
                            vCreateAccount.setEnabled(true);
                        }
                    }
                });
    }
}
