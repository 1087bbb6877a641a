/*
 * Shows one Shop CMS entry as a grid cell with an image, title and subtitle. The cell starts
 * hidden. bindData checks the instance, asks ShopCmsImageCellUtils for image view dimensions for
 * this cell option, and hands Glide a ShopCmsImageGlideTarget holding the cell and its views,
 * which receives the loaded bitmap. An invalid instance hides the cell.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bb.toolbelt.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.galrorix.and.model.base.MDimensions;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.ShopCmsImageCellUtils;
import com.galrorix.and.util.ShopCmsImageGlideTarget;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;

/**
 * UI Signature:
 * - Displays the CMS image, title and subtitle provided by the Shop CMS
 */
public class ShopGridCellOption1 extends RelativeLayout {
	/**
	 * Passed as the cell option when asking for image dimensions.
	 */
	public static final int CELL_OPTION_1 = 1;
	private ImageView vImage;
	private TextView vTitle;
	private TextView vSubtitle;
	private View vTextContainer;
	/**
	 * Holds the current Glide target for the cell; each valid bind replaces it.
	 */
	private Target mTarget;

	public ShopGridCellOption1(final Context context) {
		super(context);
		init();
	}

	public ShopGridCellOption1(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShopGridCellOption1(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public ShopGridCellOption1(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * The unqualified R here is the toolbelt library's, used for the spacing dimension and the
	 * caret tint color; layout and view ids come from the app's R, written out in full.
	 */
	private void init() {
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
		setLayoutParams(layoutParams);
		inflate(getContext(), com.and.galrorix.R.layout.shop_grid_cell_option_1, this);
		vImage = (ImageView) findViewById(com.and.galrorix.R.id.image);
		vTitle = (TextView) findViewById(com.and.galrorix.R.id.title);
		vSubtitle = (TextView) findViewById(com.and.galrorix.R.id.subtitle);
		vTextContainer = findViewById(com.and.galrorix.R.id.text_container);
		ImageView vRightCaret = (ImageView) findViewById(com.and.galrorix.R.id.right_caret);

		TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle);
		TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSubtitle);
		BBUtils.tintDrawable(getContext(), vRightCaret.getDrawable(), R.color.text);
		// Starts hidden; this class itself never sets it visible.
		AppUtils.setGone(this);
	}

	public void bindData(MCmsShopInstance shopInstance) {
		if (ShopCmsImageCellUtils.isValidInstance(shopInstance)) {
			// Dimensions are worked out from the instance's image for this cell option before
			// loading starts.
			MDimensions dimensions = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), shopInstance.getImage(), CELL_OPTION_1);
			mTarget = new ShopCmsImageGlideTarget(dimensions.getWidth(), dimensions.getHeight(), this, vImage, vTextContainer, vTitle, vSubtitle, shopInstance);
			Glide.with(getContext().getApplicationContext())
					.load(shopInstance.getImage().getPath())
					.asBitmap()
					.into(mTarget);
		} else {
			AppUtils.setGone(this);
		}
	}
}
