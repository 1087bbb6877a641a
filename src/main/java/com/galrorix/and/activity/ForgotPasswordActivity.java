/*
 * A password-reset form with one email field. It can be prefilled from the EMAIL_DATA extra.
 * Tapping reset, or pressing Done on the keyboard, runs validate. When the address passes,
 * onValidationSuccess shows a loading dialog and calls SessionManager.resetPassword. On success
 * the activity returns RESULT_OK with the email under the same EMAIL_DATA key, so the caller can
 * reuse it. On failure a banner describes the server response, and an unknown account also gets a
 * link that opens account creation with the email carried over.
 */
package com.galrorix.and.activity;

import android.content.Intent;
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

//##################################################################################################
// Definition
//##################################################################################################

public class ForgotPasswordActivity extends OmahaBaseActivity
{
    //----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------

    public static final String EMAIL_DATA = "com.galrorix.and.activity.ForgotPasswordActivity.EMAIL_DATA";

    //----------------------------------------------------------------------------------------------
    // OmahaBaseActivity
    //----------------------------------------------------------------------------------------------

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration()
    {
        // The toolbar and scroll view are requested from the base configuration; the top overlay
        // anchoring is turned off.
        return new ActivityConfiguration.Builder()
                .hasToolbar()
                .hasScrollView()
                .setAnchorTopOverlay(false)
                .build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);

        LayoutInflater.from(this).inflate(R.layout.forgot_password_activity, vMainContent, true);
        vMainContent.setGravity(Gravity.CENTER_HORIZONTAL);
        // The same pixel padding from one dimension resource is applied to all four sides of the
        // content container.
        int pad = getResources().getDimensionPixelOffset(R.dimen.main_content_padding);
        vMainContent.setPadding(pad, pad, pad, pad);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", (TextView) vMainContent.findViewById(R.id.description));

        vEmailLayout = (TextInputLayout) vMainContent.findViewById(R.id.email);
        vEmail       = vEmailLayout.getEditText();

        AppUtils.styleTextInputLayout(this, vEmailLayout);
        // The initial call passes true, matching the no-error state. validate later passes its own
        // result, so the spacing follows whether an error is shown.
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, true);

        // The field is prefilled only when the caller supplied the extra; otherwise it starts
        // empty.
        if (this.getIntent().hasExtra(EMAIL_DATA))
        {
            vEmail.setText(this.getIntent().getStringExtra(EMAIL_DATA));
            clearFocus();
        }

        final Button reset = (Button) vMainContent.findViewById(R.id.reset);
        AppUtils.styleOmahaButton(reset);
        reset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is closed and focus dropped before validating, so an error message
                // or the loading dialog is not covered by the soft input.
                clearFocus();
                BBUtils.hideSoftInput(ForgotPasswordActivity.this);
                validate();
            }
        });

        vEmail.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // The Done key reuses the button's click path, so both entry points clear
                    // focus, hide the keyboard and validate identically.
                    reset.performClick();
                    return true;
                }

                // Returning false for any other IME action leaves it to the default editor
                // handling.
                return false;
            }
        });

        if (!BBUtils.isEmpty(getSupportActionBar())) getSupportActionBar().setTitle(getString(R.string.forgot_password));

        if (!BBUtils.isEmpty(getToolbar()))
        {
            AppUtils.styleToolbarTextView(getToolbar(), "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Local
    //----------------------------------------------------------------------------------------------

    private void validate()
    {
        // The three branches are exclusive and checked in order: empty text, then format, then
        // success. For example, an empty field sets the "please enter your email" error and no
        // request is sent. A well-formed address clears any earlier error before the reset call.
        boolean valid = true;

        if (vEmail.getText().length() == 0)
        {
            vEmailLayout.setError(getString(R.string.please_enter_your_email));
            valid = false;
        }
        else if(!BBUtils.isValidEmail(vEmail.getText().toString()))
        {
            vEmailLayout.setError(getString(R.string.email_is_not_valid));
            valid = false;
        }
        else
        {
            vEmailLayout.setError(null);
        }

        // The layout's error margin is restyled with the outcome each time, so spacing switches
        // between the error and no-error forms as the user retries.
        AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, valid);

        if (valid)
        {
            onValidationSuccess();
        }
    }

    private void onValidationSuccess()
    {
        // The text is captured once as a final local, so both the success result and the
        // account-creation link use the address that was actually submitted, even if the field
        // changes while the request runs.
        final String email = vEmail.getText().toString();

        showLoadingDialog(getString(R.string.resetting_password));

        SessionManager.getInstance().resetPassword(this, email, new SessionManager.Callback()
        {
            @Override
            public void result(boolean success, MAccountInfo accountInfo, MApiResponse response)
            {
                if (success)
                {
                    Intent intent = new Intent();

                    // On success the email is returned under EMAIL_DATA. The caller can read it
                    // with the same constant this screen accepts as input.
                    if (!BBUtils.isEmpty(email))
                    {
                        intent.putExtra(ForgotPasswordActivity.EMAIL_DATA, email);
                    }

                    setResult(RESULT_OK, intent);

                    finish();
                }
                else
                {
                    // The loading dialog is hidden only on failure, so the form is usable again
                    // for another attempt.
                    hideLoadingDialog();

                    // A failure with an empty response shows no banner at all, just the restored
                    // form.
                    if (!BBUtils.isEmpty(response))
                    {
                        Banner banner = AppUtils.getBanner(ForgotPasswordActivity.this, response);
                        String msgId = response.getMsgId(ForgotPasswordActivity.this);

                        // Only the "AccountNotFound" message id changes the banner, by adding a
                        // link. Every other id shows the banner exactly as AppUtils built it.
                        switch (msgId)
                        {
                            case "AccountNotFound":
                                banner.setClickableSpanOnBody(R.string.banner_account_not_found_clickable_span, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // The account-creation screen is started without finishing
                                        // this one, so backing out of it returns to the reset
                                        // form.
                                        Intent intent = AppUtils.getIntent(ForgotPasswordActivity.this, CreateAccountActivity.class);

                                        if (!BBUtils.isEmpty(email))
                                        {
                                            intent.putExtra(CreateAccountActivity.EMAIL_DATA, email);
                                        }

                                        startActivity(intent);
                                    }
                                });
                                break;
                        }

                        // The banner is shown for every non-empty failure response, with or
                        // without the added link.
                        setTopBanner(banner);
                    }
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Generated
    //----------------------------------------------------------------------------------------------

    private TextInputLayout vEmailLayout;
    /**
     * Both fields are set in doCreate from the inflated layout and are read by validate and
     * onValidationSuccess.
     */
    private EditText        vEmail;
}
