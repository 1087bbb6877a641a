/*
 * Renders one rewards promo as a card with an optional image, title, HTML body, button and
 * expiration text. The card starts hidden. bindData fills or hides each text view and wires the
 * button to open the promo link in a web view screen. It then reveals the card, either after the
 * image has loaded or at once when there is no image. An instance without a link, or a failed
 * image load, hides the card.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.cms.rewards.MCmsRewardsPromoInstance;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

/**
 * UI Signature:
 * - Shows the image of the promo (if available)
 * - Shows the title (if available)
 * - Shows the body text (if available)
 * - Shows the button text (if available)
 * - Shows the expiration date (if available)
 * - Clicking the button opens the promo link in an OmahaWebViewActivity
 * - Can be bound a MCmsRewardsPromoInstance to update the UI
 */
public class PromoItem extends LinearLayout {
	private TextView vTitle;
	private TextView vBody;
	private Button vButton;
	private TextView vExpiration;
	private ImageView vImage;

	public PromoItem(final Context context) {
		super(context);
		init();
	}

	public PromoItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PromoItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.promo_item, this, true);
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
		AppUtils.addStateListPressedSelector(getContext(), this, ContextCompat.getColor(getContext(), R.color.view_pressed), ContextCompat.getColor(getContext(), R.color.white));
		vTitle = (TextView) findViewById(R.id.title);
		vBody = (TextView) findViewById(R.id.body);
		vButton = (Button) findViewById(R.id.button);
		vExpiration = (TextView) findViewById(R.id.expiration);
		vImage = (ImageView) findViewById(R.id.image);
		TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle, vButton);
		TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vBody, vExpiration);
		// Hidden until bindData finds a valid instance to show.
		AppUtils.setGone(this);
	}

	public void bindData(final MCmsRewardsPromoInstance instance) {
		// A reused item may still wait for, or show, an earlier promo's image; that load is
		// cancelled and its image cleared first.
		Glide.clear(vImage);
		if (isValidInstance(instance)) {
			// Each field is shown only when its text is non-empty and is otherwise hidden, so a
			// reused item never shows an earlier promo's field.
			if (!TextUtils.isEmpty(instance.getTitle())) {
				vTitle.setText(instance.getTitle());
				vTitle.setVisibility(View.VISIBLE);
			} else {
				vTitle.setText("");
				vTitle.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(instance.getBodyText())) {
				AppUtils.setTextHtml(getContext(), instance.getBodyText(), vBody);
				vBody.setVisibility(View.VISIBLE);
			} else {
				vBody.setText(getContext().getString(R.string.promo_item_button_default));
				vBody.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(instance.getButtonText())) {
				vButton.setText(instance.getButtonText());
				vButton.setVisibility(View.VISIBLE);
			} else {
				vButton.setText("");
				vButton.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(instance.getExpiration())) {
				vExpiration.setText(String.format(getContext().getString(R.string.promo_item_expiration), instance.getExpiration()));
				vExpiration.setVisibility(View.VISIBLE);
			} else {
				vExpiration.setText("");
				vExpiration.setVisibility(View.GONE);
			}
			// The listener captures this instance and is replaced on every valid bind.
			vButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the web view intent for the promo link, then attaches a configuration
					// with a charcoal toolbar, white icon and title tint, and the promo title.
					final Intent intentWebViewUrl = AppUtils.getIntentWebViewUrl(getContext(), OmahaWebViewActivity.class, instance.getLink());
					intentWebViewUrl.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, new WebViewActivityConfiguration.Builder()
							.setToolbarBackgroundColor(ContextCompat.getColor(getContext(), R.color.charcoal))
							.setTitle(instance.getTitle())
							.setToolbarIconAndTitleTint(ContextCompat.getColor(getContext(), R.color.white))
							.build());
					getContext().startActivity(intentWebViewUrl);
				}
			});
			if (hasValidImage(instance)) {
				// Loading through the application context ties the request to the app's lifecycle
				// rather than to one screen.
				Glide.with(getContext().getApplicationContext())
						.load(instance.getImage().getPath())
						.asBitmap()
						.into(new ImageViewTarget<Bitmap>(vImage) {

							@Override
							protected void setResource(Bitmap resource) {
								vImage.setImageBitmap(resource);
								// Inside the target, setPadding, getResources and setVisibility
								// resolve to the enclosing PromoItem. So the card gets the
								// with-image top padding and fades in only once the bitmap is
								// ready.
								setPadding(0, getResources().getDimensionPixelSize(R.dimen.promo_item_with_image_padding_top), 0, 0);
								animateToVisible(PromoItem.this);
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								// On failure the whole card is hidden, not just the image.
								setPadding(0, getResources().getDimensionPixelSize(R.dimen.promo_item_without_image_padding_top), 0, 0);
								setVisibility(View.GONE);
							}
						});
			} else {
				// Without an image, the card is shown at once with the without-image top padding.
				setPadding(0, getResources().getDimensionPixelSize(R.dimen.promo_item_without_image_padding_top), 0, 0);
				animateToVisible(PromoItem.this);
			}
		} else {
			AppUtils.setGone(this);
		}
	}

	/**
	 * Requires both an image object and a non-empty path; the instance itself must be non-null,
	 * which isValidInstance checks first.
	 */
	private static boolean hasValidImage(MCmsRewardsPromoInstance instance) {
		return !BBUtils.isEmpty(instance.getImage()) && !TextUtils.isEmpty(instance.getImage().getPath());
	}

	/**
	 * Null instances and those with an empty link are rejected; other empty fields only hide their
	 * own views.
	 */
	public static boolean isValidInstance(MCmsRewardsPromoInstance instance) {
		return !BBUtils.isEmpty(instance) && !TextUtils.isEmpty(instance.getLink());
	}

	/**
	 * Alpha is set to 0 before the view becomes visible, so the 300 ms fade always starts from
	 * transparent, even on a view that was already shown.
	 */
	public static void animateToVisible(View... views) {
		for (View view : views) {
			view.setAlpha(0f);
			AppUtils.setVisible(view);
			view.animate().alpha(1f).setDuration(300).start();
		}
	}
}
