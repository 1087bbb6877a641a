/*
 * Runs the sign-in form: styled email and password fields, local validation, then a login call
 * through SessionManager. A button tap or the keyboard's Done action validates both fields. Only
 * when both pass does it show a loading dialog and send the trimmed email and raw password.
 * Success opens the top-level activity. Failure shows a banner whose clickable text, chosen by the
 * response's message id, leads to account creation or password reset. The password reset screen is
 * started for a result, so returning from it can show a success banner. The password field is
 * cleared whenever the activity stops.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.and.galrorix.R;
import com.google.android.material.textfield.TextInputLayout;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.Banner;

import utils.BBUtils;

public class SignInActivity extends OmahaBaseActivity {

    private TextInputLayout vEmailLayout;
    private EditText vEmail;
    private TextInputLayout vPasswordLayout;
    private EditText vPassword;

    /**
     * Request code used both by the forgot-password link and by the banner spans, so
     * onActivityResult treats both routes alike.
     */
    private static final int REQUEST_CODE_FORGOT_PASSWORD = 0;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);

        setTitle(this.getString(R.string.sign_in_title));
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

        // Inflated without attaching so all views can be wired first; the view is added to
        // vMainContent only at the end of doCreate.
        View view = LayoutInflater.from(this).inflate(R.layout.sign_in_activity, vMainContent, false);

        vEmailLayout = (TextInputLayout) view.findViewById(R.id.email);
        vEmail = vEmailLayout.getEditText();
        // Returns false for every key, so all key events get their normal handling.
        vEmail.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return false;
            }
        });

        AppUtils.styleTextInputLayout(this, vEmailLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, true);

        vPasswordLayout = (TextInputLayout) view.findViewById(R.id.password);
        // Turns on the layout's built-in show/hide control for the password text.
        vPasswordLayout.setPasswordVisibilityToggleEnabled(true);
        vPassword = vPasswordLayout.getEditText();
        AppUtils.styleTextInputLayout(this, vPasswordLayout);
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vPasswordLayout, true);

        final Button signIn = (Button) view.findViewById(R.id.sign_in);
        AppUtils.styleOmahaButton(signIn);

        vPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye_icon, 0);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is cleared and the keyboard hidden before validation, so error messages
                // are not covered by the keyboard.
                clearFocus();
                BBUtils.hideSoftInput(SignInActivity.this);
                validate();
            }
        });

        vPassword.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Done on the password keyboard behaves like tapping the button; any other
                        // action returns false and keeps its default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // the user is done typing.

                            signIn.performClick();

                            return true;
                        }
                        return false;
                    }
                });

        TextView forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                intent = AppUtils.getIntent(SignInActivity.this, ForgotPasswordActivity.class);

                // The email is forwarded untrimmed and only when non-empty, so the next screen can
                // prefill it.
                if(!BBUtils.isEmpty(vEmail.getText().toString())) {
                    intent.putExtra(ForgotPasswordActivity.EMAIL_DATA, vEmail.getText().toString());
                }
                startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
            }
        });

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", forgotPassword);
        // Italic and underline spans cover the link's whole text.
        AppUtils.addSpanItalic(forgotPassword, forgotPassword.getText().toString());
        AppUtils.addSpanUnderline(forgotPassword, forgotPassword.getText().toString());

        vMainContent.addView(view);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clear the password field
        vPassword.setText(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        BaseOmahaAnalytics.getInstance().trackPageView(this, "sign in");
    }

    @NonNull
    @Override
    protected ActivityConfiguration buildActivityConfiguration() {
        return new ActivityConfiguration.Builder().hasToolbar().hasScrollView().setAnchorTopOverlay(false).build();
    }


    /**
     * Checks both fields on every call, so both errors can appear at once, and it proceeds only
     * when all checks pass. The emptiness test uses the raw length, so an email of only spaces
     * passes it and then fails the format check on the trimmed text. The enabled flag is reset
     * between fields so each field's error-margin styling reflects only its own result.
     */
    private void validate() {
        boolean valid = true;
        boolean enabled = true;

        // Validate email
        if(vEmail.getText().length() == 0) {
            enabled = valid = false;
            vEmailLayout.setError(getString(R.string.please_enter_your_email));
        } else if(!BBUtils.isValidEmail(vEmail.getText().toString().trim())) {
            enabled = valid = false;
            vEmailLayout.setError(getString(R.string.email_is_not_valid));
        } else {
            vEmailLayout.setError(null);
        }
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, enabled);
        enabled = true;

        // Validate password
        if(vPassword.getText().length() == 0) {
            enabled = valid = false;
            vPasswordLayout.setError(getString(R.string.please_enter_your_password));
        } else {
            vPasswordLayout.setError(null);
        }
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vPasswordLayout, enabled);

        if(valid)
            onValidationSuccess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the forgot-password request is handled; focus is cleared for every result code, but
        // only RESULT_OK shows a banner.
        switch (requestCode) {
            case REQUEST_CODE_FORGOT_PASSWORD:
                clearFocus();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String email = null;
                        // The banner body uses a generic text when no email came back; otherwise
                        // it wraps the email between two strings.
                        if (intent.hasExtra(ForgotPasswordActivity.EMAIL_DATA)) {
                            email = intent.getStringExtra(ForgotPasswordActivity.EMAIL_DATA);
                        }
                        setTopBanner(new Banner(this, Banner.STATUS_SUCCESS,
                                getString(R.string.banner_new_password_sent_title),
                                email == null ?
                                        getString(R.string.banner_new_password_sent_body_null_email) :
                                        getString(R.string.banner_new_password_sent_body_0) + " " + email + " " +  getString(R.string.banner_new_password_sent_body_1)));
                        break;
                }

                break;
        }
    }

    /** When validation succeeds **/
    private void onValidationSuccess() {
        // The dialog is hidden only on failure; on success the top-level activity is started while
        // it is still showing.
        showLoadingDialog(getString(R.string.logging_in));

        SessionManager.getInstance().login(this, vEmail.getText().toString().trim(), vPassword.getText().toString(), new SessionManager.Callback() {
            @Override
            public void result(boolean success, MAccountInfo accountInfo, MApiResponse apiResponse) {
                if(success) {
                    Intent intent = AppUtils.getIntentSendToTopLevelActivity(SignInActivity.this);
                    startActivity(intent);
                } else {
                    hideLoadingDialog();
                    // No banner is shown when the response is empty.
                    if(!BBUtils.isEmpty(apiResponse)) {
                        Banner banner = AppUtils.getBanner(SignInActivity.this, apiResponse);

                        // The message id picks the clickable span; ids not listed get the banner
                        // without one.
                        switch(apiResponse.getMsgId(SignInActivity.this)) {
                            case "AccountNotFound":
                                banner.setClickableSpanOnBody(R.string.banner_account_not_found_clickable_span, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = AppUtils.getIntent(SignInActivity.this, CreateAccountActivity.class);
                                        if(!BBUtils.isEmpty(vEmail.getText().toString())) {
                                            intent.putExtra(CreateAccountActivity.EMAIL_DATA, vEmail.getText().toString());
                                        }
                                        startActivity(intent);
                                    }
                                });
                                break;
                            // Locked accounts and invalid passwords both open password reset for a
                            // result, so returning with RESULT_OK shows the new-password banner.
                            case "AccountLocked":
                                banner.setClickableSpanOnBody(R.string.banner_account_locked_clickable_span, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = AppUtils.getIntent(SignInActivity.this, ForgotPasswordActivity.class);
                                        if(!BBUtils.isEmpty(vEmail.getText().toString())) {
                                            intent.putExtra(ForgotPasswordActivity.EMAIL_DATA, vEmail.getText().toString());
                                        }
                                        startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
                                    }
                                });
                                break;
                            case "PasswordInvalid":
                                banner.setClickableSpanOnBody(R.string.banner_password_invalid_clickable_span, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = AppUtils.getIntent(SignInActivity.this, ForgotPasswordActivity.class);
                                        if(!BBUtils.isEmpty(vEmail.getText().toString())) {
                                            intent.putExtra(ForgotPasswordActivity.EMAIL_DATA, vEmail.getText().toString());
                                        }
                                        startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
                                    }
                                });
                                break;
                        }
                        setTopBanner(banner);
                    }
                }
            }
        });
    }
}
