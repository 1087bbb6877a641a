/*
 * Builds a three-tile masonry row in two layout variants; the option given to the constructor
 * picks which layout resource is inflated, and everything after that is shared. Each tile has a
 * container, image, title, subtitle and tinted caret. bindData needs all three instances to be
 * valid. It then builds one ShopCmsImageGlideTarget per tile from that tile's image dimensions and
 * views and starts three separate Glide loads. If any instance is invalid, the whole row is hidden
 * and nothing loads.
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

import androidx.annotation.IntDef;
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import utils.BBUtils;

public class ShopMasonryCellOption4And5 extends LinearLayout {
    public static final int CELL_OPTION_4 = 4;
    public static final int CELL_OPTION_5 = 5;

    /**
     * A lint-only check on the constructor argument; at runtime any int reaches init, where only 4
     * and 5 inflate a layout.
     */
    @IntDef({CELL_OPTION_4, CELL_OPTION_5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShopCellOption4And5Type {}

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

    private View vContainer3;
    private ImageView vImage3;
    private View vTextContainer3;
    private TextView vTitle3;
    private TextView vSubtitle3;

    /**
     * One target per tile; all three are replaced together whenever bindData passes validation.
     */
    private Target mTarget1;
    private Target mTarget2;
    private Target mTarget3;

    public ShopMasonryCellOption4And5(Context context, @ShopCellOption4And5Type int cellOption) {
        super(context);
        init(cellOption);
    }

    public ShopMasonryCellOption4And5(Context context, AttributeSet attrs, @ShopCellOption4And5Type int cellOption) {
        super(context, attrs);
        init(cellOption);
    }

    public ShopMasonryCellOption4And5(Context context, AttributeSet attrs, int defStyleAttr, @ShopCellOption4And5Type int cellOption) {
        super(context, attrs, defStyleAttr);
        init(cellOption);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShopMasonryCellOption4And5(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, @ShopCellOption4And5Type int cellOption) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(cellOption);
    }

    /**
     * Called from every constructor once the superclass is set up; it needs the cell option to
     * choose the layout.
     */
    private void init(@ShopCellOption4And5Type int cellOption) {
        LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
        setLayoutParams(defaultLayoutParams);

        // Both layouts must define the same ids, because all the lookups below are shared by the
        // two variants; the variants can differ in how those views are arranged.
        switch (cellOption) {
            case CELL_OPTION_4:
                LayoutInflater.from(getContext()).inflate(com.and.galrorix.R.layout.shop_masonry_cell_option_4, this, true);
                break;

            case CELL_OPTION_5:
                LayoutInflater.from(getContext()).inflate(com.and.galrorix.R.layout.shop_masonry_cell_option_5, this, true);
                break;

            // Any other value inflates nothing, so the cell has no children and each findViewById
            // below returns null.
            default:
                break;
        }

        // The lookups run after inflation with attachToRoot true, so they search the children just
        // inflated into this view.
        vContainer1 = findViewById(com.and.galrorix.R.id.container_1);
        vImage1 = (ImageView) findViewById(com.and.galrorix.R.id.image_1);
        vTitle1 = (TextView) findViewById(com.and.galrorix.R.id.title_1);
        vSubtitle1 = (TextView) findViewById(com.and.galrorix.R.id.subtitle_1);
        vTextContainer1 = findViewById(com.and.galrorix.R.id.text_container_1);
        ImageView vRightCaret1 = (ImageView) findViewById(com.and.galrorix.R.id.right_caret_1);

        vContainer2 = findViewById(com.and.galrorix.R.id.container_2);
        vImage2 = (ImageView) findViewById(com.and.galrorix.R.id.image_2);
        vTitle2 = (TextView) findViewById(com.and.galrorix.R.id.title_2);
        vSubtitle2 = (TextView) findViewById(com.and.galrorix.R.id.subtitle_2);
        vTextContainer2 = findViewById(com.and.galrorix.R.id.text_container_2);
        ImageView vRightCaret2 = (ImageView) findViewById(com.and.galrorix.R.id.right_caret_2);

        vContainer3 = findViewById(com.and.galrorix.R.id.container_3);
        vImage3 = (ImageView) findViewById(com.and.galrorix.R.id.image_3);
        vTitle3 = (TextView) findViewById(com.and.galrorix.R.id.title_3);
        vSubtitle3 = (TextView) findViewById(com.and.galrorix.R.id.subtitle_3);
        vTextContainer3 = findViewById(com.and.galrorix.R.id.text_container_3);
        ImageView vRightCaret3 = (ImageView) findViewById(com.and.galrorix.R.id.right_caret_3);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle1, vTitle2, vTitle3);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSubtitle1, vSubtitle2, vSubtitle3);

        // Each caret's drawable is tinted with the text color; the carets are locals because
        // nothing else here uses them.
        BBUtils.tintDrawable(getContext(), vRightCaret1.getDrawable(), R.color.text);
        BBUtils.tintDrawable(getContext(), vRightCaret2.getDrawable(), R.color.text);
        BBUtils.tintDrawable(getContext(), vRightCaret3.getDrawable(), R.color.text);

        // Only the three tile containers are passed to setGone here; the row itself is passed only
        // in the invalid branch of bindData.
        AppUtils.setGone(vContainer1, vContainer2, vContainer3);
    }

    public void bindData(final MCmsShopInstance instance1, final MCmsShopInstance instance2, final MCmsShopInstance instance3) {
        // All three must pass; a single invalid instance stops every load, so no partial set of
        // loads is ever started.
        if(ShopCmsImageCellUtils.isValidInstance(instance1) &&
                ShopCmsImageCellUtils.isValidInstance(instance2) &&
                ShopCmsImageCellUtils.isValidInstance(instance3)) {

            // Every tile passes HALF_WIDTH, the same as in the two-tile row, whatever its position
            // in the option 4 or 5 layout.
            MDimensions imageViewDimensions1 = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance1.getImage(), ShopCmsImageCellUtils.HALF_WIDTH);
            // Each target pairs one instance with the container and views of the same number; the
            // three blocks differ only in that index.
            mTarget1 = new ShopCmsImageGlideTarget(imageViewDimensions1.getWidth(),
                    imageViewDimensions1.getHeight(),
                    vContainer1,
                    vImage1,
                    vTextContainer1,
                    vTitle1,
                    vSubtitle1,
                    instance1);

            MDimensions imageViewDimensions2 = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance2.getImage(), ShopCmsImageCellUtils.HALF_WIDTH);
            mTarget2 = new ShopCmsImageGlideTarget(imageViewDimensions2.getWidth(),
                    imageViewDimensions2.getHeight(),
                    vContainer2,
                    vImage2,
                    vTextContainer2,
                    vTitle2,
                    vSubtitle2,
                    instance2);

            MDimensions imageViewDimensions3 = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance3.getImage(), ShopCmsImageCellUtils.HALF_WIDTH);
            mTarget3 = new ShopCmsImageGlideTarget(imageViewDimensions3.getWidth(),
                    imageViewDimensions3.getHeight(),
                    vContainer3,
                    vImage3,
                    vTextContainer3,
                    vTitle3,
                    vSubtitle3,
                    instance3);

            // The three asynchronous loads may finish in any order; each target is given only its
            // own tile's views, so the tiles fill independently.
            Glide.with(getContext().getApplicationContext())
                    .load(instance1.getImage().getPath())
                    .asBitmap()
                    .into(mTarget1);

            Glide.with(getContext().getApplicationContext())
                    .load(instance2.getImage().getPath())
                    .asBitmap()
                    .into(mTarget2);

            Glide.with(getContext().getApplicationContext())
                    .load(instance3.getImage().getPath())
                    .asBitmap()
                    .into(mTarget3);
        } else {
            // Hides the row without starting any load; the tile containers are not touched here.
            AppUtils.setGone(this);
        }
    }
}
