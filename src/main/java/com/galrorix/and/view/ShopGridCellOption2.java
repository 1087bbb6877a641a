/*
 * Shows one shop CMS instance as a vertical cell: an image above a text title, loaded with Glide.
 * Construction inflates the layout, finds the image and title views, applies a typeface and passes
 * the cell to AppUtils.setGone. bindData checks the instance, sizes a bitmap target through
 * ShopCmsImageCellUtils and starts an asynchronous load. Only the load callbacks fill the views,
 * set the link action and reveal or hide the cell, so nothing is filled in until the image
 * arrives.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.galrorix.and.model.base.MDimensions;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.ShopCmsImageCellUtils;
import com.galrorix.and.util.TypefaceUtils;

public class ShopGridCellOption2 extends LinearLayout {
    public static final int CELL_OPTION_2 = 2;

    private ImageView vImage;
    private TextView vTitle;

    /**
     * Holds the target of the latest load for as long as the cell exists; each bindData call with
     * a valid instance replaces it.
     */
    private Target mTarget;

    public ShopGridCellOption2(Context context) {
        super(context);
        init();
    }

    public ShopGridCellOption2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopGridCellOption2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShopGridCellOption2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        RelativeLayout.LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        defaultLayoutParams.bottomMargin = getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing);
        setLayoutParams(defaultLayoutParams);
        setOrientation(VERTICAL);

        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(com.and.galrorix.R.layout.shop_grid_cell_option_2, this, true);

        vImage = (ImageView) findViewById(com.and.galrorix.R.id.image);
        vTitle = (TextView) findViewById(com.and.galrorix.R.id.title);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vTitle);

        AppUtils.setGone(this);
    }

    public void bindData(final MCmsShopInstance instance) {
        if(ShopCmsImageCellUtils.isValidInstance(instance)) {
            // THIRD_WIDTH is passed through to getImageViewDimensions; the two- and three-image
            // masonry cells pass HALF_WIDTH and the single masonry cell passes FULL_WIDTH.
            MDimensions imageViewDimensions = ShopCmsImageCellUtils.getImageViewDimensions(getContext(), instance.getImage(), ShopCmsImageCellUtils.THIRD_WIDTH);
            // The target asks Glide for the bitmap at the computed width and height, so the
            // decoded image is sized for the view rather than kept at the source size.
            mTarget = new SimpleTarget<Bitmap>(imageViewDimensions.getWidth(), imageViewDimensions.getHeight()) {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The image is set first, then the title and link action, and animateToVisible
                    // comes last, so every view is filled before the cell is revealed.
                    vImage.setImageBitmap(resource);

                    // TextUtils.isEmpty is true for null as well as an empty string, so either
                    // case sends the title view to setInvisible instead of setText.
                    if(!TextUtils.isEmpty(instance.getTitle())) {
                        vTitle.setText(instance.getTitle());
                    } else {
                        AppUtils.setInvisible(vTitle);
                    }

                    ShopCmsImageCellUtils.configureLinkAction(ShopGridCellOption2.this, instance.getLink());
                    ShopCmsImageCellUtils.animateToVisible(ShopGridCellOption2.this);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the whole cell, not just the image view, is passed to setGone.
                    AppUtils.setGone(ShopGridCellOption2.this);
                }
            };

            // The application context ties the request to the app's lifecycle rather than an
            // activity's, so Glide does not pause or cancel it along with the screen.
            Glide.with(getContext().getApplicationContext())
                    .load(instance.getImage().getPath())
                    .asBitmap()
                    .into(mTarget);
        } else {
            // An invalid instance hides the cell at once, and no load is started.
            AppUtils.setGone(this);
        }
    }
}
