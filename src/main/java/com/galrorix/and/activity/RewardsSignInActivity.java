/*
 * Shows a rewards sign-in form in the base activity's scrolling main content, with email and
 * password fields, a sign-in button and a forgot-password link. Tapping sign in, or the keyboard's
 * done action on the password field, runs validate. Validate marks each empty or malformed field
 * with an error, and only when both fields pass does it call onValidationSuccess to log in through
 * SessionManager. A successful login sends the user to the top-level activity. A failed one shows
 * a top banner whose clickable text, chosen by the response's message id, leads to password
 * recovery or account creation, and a successful recovery comes back through onActivityResult as a
 * confirmation banner.
 */
package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RewardsSignInActivity extends OmahaBaseActivity
{
	/**
	 * Request code that onActivityResult matches for every launch of the password-recovery screen,
	 * whether from the link or from a failure banner.
	 */
	private static final int REQUEST_CODE_FORGOT_PASSWORD = 0;

	/**
	 * Edit texts taken from their TextInputLayouts in doCreate; validate and the login read their
	 * text, while errors are set on the layouts.
	 */
	private EditText vEmail;
	private EditText vPassword;

	private TextInputLayout vEmailLayout;
	private TextInputLayout vPasswordLayout;

	/**
	 * Asks the base activity for a toolbar and a scroll view; vMainContent, which doCreate
	 * inflates into, comes from the base class.
	 */
	@Override
	@NonNull
	protected ActivityConfiguration buildActivityConfiguration()
	{
		ActivityConfiguration.Builder builder = new ActivityConfiguration.Builder();
		return builder
			.hasToolbar()
			.hasScrollView()
			.setAnchorTopOverlay(false)
			.build();
	}

	@Override
	protected void doCreate(Bundle savedInstanceState)
	{
		super.doCreate(savedInstanceState);

		// Inflation must happen first, since every lookup below searches vMainContent for the
		// views this layout adds.
		LayoutInflater.from(this).inflate(R.layout.rewards_sign_in_activity, vMainContent, true);

		LinearLayout vContent = vMainContent.findViewById(R.id.content);
		vContent.setGravity(Gravity.CENTER_HORIZONTAL);
		int mainContentPadding = getResources().getDimensionPixelOffset(R.dimen.main_content_padding);
		vContent.setPadding(mainContentPadding, mainContentPadding, mainContentPadding, mainContentPadding);

		TextView vDescription = vContent.findViewById(R.id.description);
		TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vDescription);

		vEmailLayout = vContent.findViewById(R.id.email);
		vEmail = vEmailLayout.getEditText();
		AppUtils.styleTextInputLayout(this, vEmailLayout);
		// Styled with true at start, the same value validate passes for a field that has no error.
		AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, true);

		vPasswordLayout = vContent.findViewById(R.id.password);
		vPasswordLayout.setPasswordVisibilityToggleEnabled(true);
		vPassword = vPasswordLayout.getEditText();
		AppUtils.styleTextInputLayout(this, vPasswordLayout);
		AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vPasswordLayout, true);

		final Button vSignIn = vContent.findViewById(R.id.sign_in);
		AppUtils.styleOmahaButton(vSignIn);
		vSignIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The keyboard's done action reaches this same path through performClick below, so
				// both ways of submitting clear focus and hide the keyboard before validating.
				clearFocus();
				BBUtils.hideSoftInput(RewardsSignInActivity.this);

				validate();
			}
		});

		vPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the done action submits; returning false for other actions leaves them to
				// the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					vSignIn.performClick();
					return true;
				}

				return false;
			}
		});

		TextView vForgotPassword = vContent.findViewById(R.id.forgot_password);
		vForgotPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = AppUtils.getIntent(RewardsSignInActivity.this, RewardsForgotPasswordActivity.class);

				// The typed email is passed as an extra only when the field is not empty.
				if (!BBUtils.isEmpty(vEmail.getText().toString()))
					intent.putExtra(RewardsForgotPasswordActivity.EMAIL_DATA, vEmail.getText().toString());

				startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
			}
		});
		TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vForgotPassword);
		AppUtils.addSpanItalic(vForgotPassword, vForgotPassword.getText().toString());
		AppUtils.addSpanUnderline(vForgotPassword, vForgotPassword.getText().toString());

		// The toolbar gets a white-tinted close icon on a charcoal background, and its usual logo
		// and title are replaced by a centered rewards logo.
		getToolbar().setNavigationIcon(BBUtils.getTintedDrawable(this, R.drawable.toolbar_x, R.color.white));
		getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.charcoal));
		hideToolbarLogoAndTitle();
		AppUtils.setToolbarLogoCentered(this, R.drawable.steaklover_rewards_logo, R.color.white, true, 0);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The password text is cleared whenever the activity stops, so after returning from
		// recovery or another app it must be typed again.
		vPassword.setText(null);
	}

	/**
	 * Checks both fields every time rather than stopping at the first failure, so both errors can
	 * show at once. An empty email gets the "please enter" error, and an email that fails
	 * BBUtils.isValidEmail after trimming gets the "not valid" error. The password is only checked
	 * for being non-empty and is not trimmed. Each layout's error margin is restyled with its own
	 * result.
	 */
	private void validate()
	{
		boolean emailValid = false;
		boolean passwordValid = false;

		// email
		if (vEmail.getText().length() == 0)
			vEmailLayout.setError(getString(R.string.please_enter_your_email));
		else if (!BBUtils.isValidEmail(vEmail.getText().toString().trim()))
			vEmailLayout.setError(getString(R.string.email_is_not_valid));
		else
		{
			vEmailLayout.setError(null);
			emailValid = true;
		}
		AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vEmailLayout, emailValid);

		// password
		if (vPassword.getText().length() == 0)
			vPasswordLayout.setError(getString(R.string.please_enter_your_password));
		else
		{
			vPasswordLayout.setError(null);
			passwordValid = true;
		}
		AppUtils.styleTextInputLayoutAccountForErrorMargin(this, vPasswordLayout, passwordValid);

		if (emailValid && passwordValid)
			onValidationSuccess();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_FORGOT_PASSWORD:
				clearFocus();
				if (resultCode == Activity.RESULT_OK)
				{
					String email = null;
					if (data.hasExtra(RewardsForgotPasswordActivity.EMAIL_DATA))
						email = data.getStringExtra(RewardsForgotPasswordActivity.EMAIL_DATA);

					String bannerBody = email == null
						? getString(R.string.banner_new_password_sent_body_null_email)
						: getString(R.string.banner_new_password_sent_body_0) + " " + email + " " + getString(R.string.banner_new_password_sent_body_1);

					setTopBanner(new Banner(this, Banner.STATUS_SUCCESS, getString(R.string.banner_new_password_sent_title), bannerBody));
				}
				break;
		}
	}

	private void onValidationSuccess()
	{
		// The loading dialog is hidden only on failure; on success the activity moves on to the
		// top-level screen.
		showLoadingDialog(getString(R.string.logging_in));

		// The email is trimmed, matching the value validate checked; the password is sent exactly
		// as typed.
		SessionManager.getInstance().login(this,
			vEmail.getText().toString().trim(), vPassword.getText().toString(),
			new SessionManager.Callback()
			{
				@Override
				public void result(boolean success, MAccountInfo accountInfo, MApiResponse apiResponse)
				{
					if (success)
					{
						Intent intent = AppUtils.getIntentSendToTopLevelActivity(RewardsSignInActivity.this);
						startActivity(intent);
					}
					else
					{
						hideLoadingDialog();

						// An empty response only hides the dialog and shows no banner.
						if (BBUtils.isEmpty(apiResponse))
							return;

						Banner banner = AppUtils.getBanner(RewardsSignInActivity.this, apiResponse);

						// Message ids other than the three below still show the banner built by
						// AppUtils.getBanner, just without a clickable span.
						switch (apiResponse.getMsgId(RewardsSignInActivity.this))
						{
							case "AccountLocked":
								banner.setClickableSpanOnBody(R.string.banner_account_locked_clickable_span, new View.OnClickListener()
								{
									@Override
									public void onClick(View widget)
									{
										Intent intent = AppUtils.getIntent(RewardsSignInActivity.this, RewardsForgotPasswordActivity.class);

										if (!BBUtils.isEmpty(vEmail.getText().toString()))
											intent.putExtra(RewardsForgotPasswordActivity.EMAIL_DATA, vEmail.getText().toString());

										// Recovery is started for a result, so its success also
										// produces the confirmation banner in onActivityResult.
										startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
									}
								});
								break;
							case "AccountNotFound":
								banner.setClickableSpanOnBody(R.string.banner_account_not_found_clickable_span, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Intent intent = AppUtils.getIntent(RewardsSignInActivity.this, RewardsCreateAccountActivity.class);

										if (!BBUtils.isEmpty(vEmail.getText().toString()))
											intent.putExtra(RewardsCreateAccountActivity.EMAIL_DATA, vEmail.getText().toString());

										// Account creation is started without a result, so
										// returning from it triggers nothing in onActivityResult.
										startActivity(intent);
									}
								});
								break;
							case "PasswordInvalid":
								banner.setClickableSpanOnBody(R.string.banner_password_invalid_clickable_span, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										Intent intent = AppUtils.getIntent(RewardsSignInActivity.this, RewardsForgotPasswordActivity.class);

										if (!BBUtils.isEmpty(vEmail.getText().toString()))
											intent.putExtra(RewardsForgotPasswordActivity.EMAIL_DATA, vEmail.getText().toString());

										startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
									}
								});
								break;
						}
						setTopBanner(banner);
					}
				}
			}
		);
	}
}
