/*
 * Shows two shop instances as a two-tile masonry row; each tile has its own container, image,
 * title, subtitle and tinted caret. Construction inflates the layout, finds both tiles' views,
 * applies typefaces and tints, and passes both tile containers to setGone. bindData requires both
 * instances to be valid. It then builds one ShopCmsImageGlideTarget per tile from that tile's own
 * dimensions and views and starts two separate Glide loads. Otherwise it hides the whole row, and
 * no load is started.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ShopMasonryCellOption3 extends LinearLayout {
    public static final int CELL_OPTION_3 = 3;

    private View vContainer1;
    private ImageView vImage1;
    private View vTextContainer1;
    private TextView vTitle1;
    private TextView vSubtitle1;

    private View vContainer2;
    private ImageView vImage2;
    private View vTextContainer2;
    private TextView vTitle2;
    private TextView vSubtitle2;

    /**
     * One target per tile, so each load is given only its own tile's views; both are replaced
     * whenever bindData passes validation.
     */
    private Target mTarget1;
    private Target mTarget2;

    public ShopMasonryCellOption3(Context context) {
        super(context);
        init();
    }

    public ShopMasonryCellOption3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopMasonryCellOption3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShopMasonryCellOption3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
        setLayoutParams(defaultLayoutParams);

        LayoutInflater.from(getContext()).inflate(com.and.galrorix.R.layout.shop_masonry_cell_option_3, this, true);

        vContainer1 = findViewById(com.and.galrorix.R.id.container_1);
        vImage1 = (ImageView) findViewById(com.and.galrorix.R.id.image_1);
        vTitle1 = (TextView) findViewById(com.and.galrorix.R.id.title_1);
        vSubtitle1 = (TextView) findViewById(com.and.galrorix.R.id.subtitle_1);
        vTextContainer1 = findViewById(com.and.galrorix.R.id.text_container_1);
        // The carets are kept as locals and used only for the tint below.
        ImageView vRightCaret1 = (ImageView) findViewById(com.and.galrorix.R.id.right_caret_1);

        vContainer2 = findViewById(com.and.galrorix.R.id.container_2);
        vImage2 = (ImageView) findViewById(com.and.galrorix.R.id.image_2);
        vTitle2 = (TextView) findViewById(com.and.galrorix.R.id.title_2);
        vSubtitle2 = (TextView) findViewById(com.and.galrorix.R.id.subtitle_2);
        vTextContainer2 = findViewById(com.and.galrorix.R.id.text_container_2);
        ImageView vRightCaret2 = (ImageView) findViewById(com.and.galrorix.R.id.right_caret_2);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle1, vTitle2);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSubtitle1, vSubtitle2);

        BBUtils.tintDrawable(getContext(), vRightCaret1.getDrawable(), R.color.text);
        BBUtils.tintDrawable(getContext(), vRightCaret2.getDrawable(), R.color.text);

        // Only the tile containers go to setGone here, not the row itself; the invalid branch of
        // bindData passes the whole row instead.
        AppUtils.setGone(vContainer1, vContainer2);
    }

    public void bindData(final MCmsShopInstance instance1, final MCmsShopInstance instance2) {
        // Both must pass; if either fails, neither load starts.
        if(ShopCmsImageCellUtils.isValidInstance(instance1) && ShopCmsImageCellUtils.isValidInstance(instance2)) {
            // HALF_WIDTH sizes each tile for a two-up row; both tiles use the same span but their
            // own image's data.
            MDimensions imageViewDimensions1 = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance1.getImage(), ShopCmsImageCellUtils.HALF_WIDTH);
            // Tile 1's target gets tile 1's container and views with instance1; mixing the indices
            // here would put one instance's data into the other tile.
            mTarget1 = new ShopCmsImageGlideTarget(imageViewDimensions1.getWidth(),
                    imageViewDimensions1.getHeight(),
                    vContainer1,
                    vImage1,
                    vTextContainer1,
                    vTitle1,
                    vSubtitle1,
                    instance1);

            // Computed from instance2's own image, so the two tiles' dimensions need not match
            // even though they share a span.
            MDimensions imageViewDimensions2 = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance2.getImage(), ShopCmsImageCellUtils.HALF_WIDTH);
            mTarget2 = new ShopCmsImageGlideTarget(imageViewDimensions2.getWidth(),
                    imageViewDimensions2.getHeight(),
                    vContainer2,
                    vImage2,
                    vTextContainer2,
                    vTitle2,
                    vSubtitle2,
                    instance2);

            // The two loads run asynchronously and may finish in either order; each target is
            // given only its own tile's views, so each tile fills on its own.
            Glide.with(getContext().getApplicationContext())
                    .load(instance1.getImage().getPath())
                    .asBitmap()
                    .into(mTarget1);

            Glide.with(getContext().getApplicationContext())
                    .load(instance2.getImage().getPath())
                    .asBitmap()
                    .into(mTarget2);
        } else {
            AppUtils.setGone(this);
        }
    }
}
