/*
 * Builds one full-width masonry cell: an image with a title, a subtitle and a tinted caret inside
 * a text container whose bottom is aligned to the image's bottom. The cell option given to the
 * constructor goes to configureTextContainer during init, before any data arrives. bindData
 * validates the instance, sizes a ShopCmsImageGlideTarget and hands it the cell, its child views
 * and the instance, then starts the Glide load. An invalid instance hides the cell, and no load is
 * started.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ShopMasonryCellOption1And2 extends RelativeLayout {
    public static final int CELL_OPTION_1 = 1;
    public static final int CELL_OPTION_2 = 2;

    /**
     * A source-retained IntDef, so lint flags any int other than CELL_OPTION_1 or CELL_OPTION_2
     * where the annotation is applied; at runtime any int still gets through and reaches the
     * default branch of configureTextContainer.
     */
    @IntDef({CELL_OPTION_1, CELL_OPTION_2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShopCellOption1And2Type {}

    private ImageView vImage;
    private View vTextContainer;
    private TextView vTitle;
    private TextView vSubtitle;
    private ImageView vRightCaret;

    private Target mTarget;

    public ShopMasonryCellOption1And2(Context context, @ShopCellOption1And2Type int cellOption) {
        super(context);
        init(cellOption);
    }

    public ShopMasonryCellOption1And2(Context context, AttributeSet attrs, @ShopCellOption1And2Type int cellOption) {
        super(context, attrs);
        init(cellOption);
    }

    public ShopMasonryCellOption1And2(Context context, AttributeSet attrs, int defStyleAttr, @ShopCellOption1And2Type int cellOption) {
        super(context, attrs, defStyleAttr);
        init(cellOption);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShopMasonryCellOption1And2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, @ShopCellOption1And2Type int cellOption) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(cellOption);
    }

    private void init(@ShopCellOption1And2Type int cellOption) {
        LayoutParams defaultLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
        setLayoutParams(defaultLayoutParams);

        // The cell's own layout params are set before inflation, and the inflated children are
        // attached to this view, so the lookups below resolve inside the cell.
        LayoutInflater.from(getContext()).inflate(com.and.galrorix.R.layout.shop_masonry_cell_option_1_and_2, this, true);

        vImage = (ImageView) findViewById(com.and.galrorix.R.id.image);
        vTitle = (TextView) findViewById(com.and.galrorix.R.id.title);
        vSubtitle = (TextView) findViewById(com.and.galrorix.R.id.subtitle);

        vTextContainer = findViewById(com.and.galrorix.R.id.text_container);
        vRightCaret = (ImageView) findViewById(com.and.galrorix.R.id.right_caret);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vTitle);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vSubtitle);

        // vRightCaret must already be found, because getDrawable is called on it; its drawable is
        // tinted with the text color resource.
        BBUtils.tintDrawable(getContext(), vRightCaret.getDrawable(), R.color.text);

        // Must come after the lookups, since it changes the title, subtitle, caret and text
        // container fields.
        configureTextContainer(cellOption);

        // The cell is passed to setGone at the end of construction; bindData later hands this view
        // to the target, and an invalid instance passes it to setGone again.
        AppUtils.setGone(this);
    }

    public void bindData(final MCmsShopInstance instance) {
        if(ShopCmsImageCellUtils.isValidInstance(instance)) {
            // FULL_WIDTH, unlike the HALF_WIDTH used by the multi-image cells and the THIRD_WIDTH
            // used by the grid cell.
            MDimensions imageViewDimensions = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance.getImage(), ShopCmsImageCellUtils.FULL_WIDTH);
            // The target receives the cell, each child view and the instance; bindData sets
            // nothing on those views itself and leaves that to the target when Glide calls back.
            mTarget = new ShopCmsImageGlideTarget(imageViewDimensions.getWidth(),
                    imageViewDimensions.getHeight(),
                    this,
                    vImage,
                    vTextContainer,
                    vTitle,
                    vSubtitle,
                    instance);

            Glide.with(getContext().getApplicationContext())
                    .load(instance.getImage().getPath())
                    .asBitmap()
                    .into(mTarget);
        } else {
            AppUtils.setGone(this);
        }
    }

    /**
     * Text sizes use COMPLEX_UNIT_PX because getDimensionPixelSize has already turned the
     * dimensions into pixels; with the default SP unit they would be scaled a second time.
     */
    private void configureTextContainer(@ShopCellOption1And2Type int cellOption) {
        LayoutParams layoutParams;
        switch (cellOption) {
            case CELL_OPTION_1:
                vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
                vSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
                // The caret's existing layout params are changed in place; this runs during
                // construction, before the first measure pass, so the new width is read at that
                // pass.
                vRightCaret.getLayoutParams().width = getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.shop_right_caret_width_large);

                // A new LayoutParams replaces the text container's params from the XML, so any
                // rules set there are dropped; only this width dimension, the WRAP_CONTENT height
                // and the rules added below apply.
                layoutParams = new LayoutParams(getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.text_container_full_width), LayoutParams.WRAP_CONTENT);
                // ALIGN_BOTTOM with the image id lines up the container's bottom edge with the
                // image's, and the bottom margin then raises it by the spacing dimension above
                // that edge.
                layoutParams.addRule(ALIGN_BOTTOM, com.and.galrorix.R.id.image);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
                vTextContainer.setLayoutParams(layoutParams);
                break;

            case CELL_OPTION_2:
                vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
                vSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
                vRightCaret.getLayoutParams().width = getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.shop_right_caret_width_large);

                layoutParams = new LayoutParams(getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.text_container_full_width), LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_BOTTOM, com.and.galrorix.R.id.image);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
                vTextContainer.setLayoutParams(layoutParams);
                break;

            // Values outside the IntDef reach this branch, which applies the same sizes and
            // placement as the two named options.
            default:
                vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
                vSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
                vRightCaret.getLayoutParams().width = getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.shop_right_caret_width_large);

                layoutParams = new LayoutParams(getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.text_container_full_width), LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(ALIGN_BOTTOM, com.and.galrorix.R.id.image);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.spacing);
                vTextContainer.setLayoutParams(layoutParams);
                break;
        }
    }
}
