/*
 * A Glide bitmap target that fills one shop CMS cell. The constructors keep the parent view, the
 * image view, the text views and the instance. When the bitmap arrives, the target sets the image,
 * binds the text, attaches the link click and fades the parent in, all through
 * ShopCmsImageCellUtils. If loading fails, the whole parent is hidden.
 */
package com.galrorix.and.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;

public class ShopCmsImageGlideTarget extends SimpleTarget<Bitmap>
{
    private ImageView vImageView;
    private TextView vTitle;
    private TextView vSubtitle;
    private MCmsShopInstance mInstance;
    private View vParent;
    private View vTextContainer;

    public ShopCmsImageGlideTarget(View vParent, ImageView vImageView, View vTextContainer, TextView vTitle, TextView vSubtitle, MCmsShopInstance mInstance)
    {
        this.vParent = vParent;
        this.vImageView = vImageView;
        this.vTextContainer = vTextContainer;
        this.vTitle = vTitle;
        this.vSubtitle = vSubtitle;
        this.mInstance = mInstance;
    }

    /**
     * x and y go to SimpleTarget as the size Glide should load the bitmap at; the other
     * constructor takes the size from SimpleTarget's no-argument constructor.
     */
    public ShopCmsImageGlideTarget(int x, int y, View vParent, ImageView vImageView, View vTextContainer, TextView vTitle, TextView vSubtitle, MCmsShopInstance mInstance)
    {
        super(x, y);
        this.vParent = vParent;
        this.vImageView = vImageView;
        this.vTextContainer = vTextContainer;
        this.vTitle = vTitle;
        this.vSubtitle = vSubtitle;
        this.mInstance = mInstance;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
    {
        // The bitmap is set before the parent fades in, so the fade shows the finished image and
        // text.
        this.vImageView.setImageBitmap(resource);

        ShopCmsImageCellUtils.bindText(mInstance, vTextContainer, vTitle, vSubtitle);
        ShopCmsImageCellUtils.configureLinkAction(vParent, mInstance.getLink());
        ShopCmsImageCellUtils.animateToVisible(vParent);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable)
    {
        // On failure no text or click listener is bound, and the cell is simply removed from the
        // layout.
        AppUtils.setGone(vParent);
    }
}
