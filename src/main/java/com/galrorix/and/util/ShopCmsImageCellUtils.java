/*
 * Helpers for shop CMS image cells: checking that a CMS instance can be shown, sizing an image
 * view from the screen width and the cell's span, opening the instance link in a web view when the
 * cell is tapped, binding the title and subtitle, and fading views in. ShopCmsImageGlideTarget
 * uses them once a bitmap has loaded: it calls bindText, then configureLinkAction, then
 * animateToVisible on the same cell. All methods are static, and none of them keeps state between
 * calls.
 */
package com.galrorix.and.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.and.galrorix.R;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.base.MDimensions;
import com.galrorix.and.model.cms.base.MImage;
import com.galrorix.and.model.cms.shop.MCmsShopInstance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import utils.BBUtils;

public final class ShopCmsImageCellUtils
{
    /**
     * Source-only marker for span arguments; it declares no allowed values, so any int outside the
     * constants below takes the default branch in getImageViewDimensions and gets full width.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageViewSpanType
    {

    }

    /**
     * Each constant equals the number of cells sharing the screen width, which is the divisor
     * getImageViewDimensions uses.
     */
    public static final int FULL_WIDTH = 1;
    public static final int HALF_WIDTH = 2;
    public static final int THIRD_WIDTH = 3;

    private ShopCmsImageCellUtils()
    {

    }

    /**
     * A cell can be shown only when the instance, its image, the image path and the link are all
     * non-empty.
     */
    public static boolean isValidInstance(MCmsShopInstance instance)
    {
        return !BBUtils.isEmpty(instance) &&
                !BBUtils.isEmpty(instance.getImage()) &&
                !TextUtils.isEmpty(instance.getImage().getPath()) &&
                !TextUtils.isEmpty(instance.getLink());
    }

    /**
     * Starts from the display width in pixels, takes this span's share of it, caps that at the
     * image's own width and scales the height by the image's aspect ratio.
     */
    public static MDimensions getImageViewDimensions(Context context, MImage image, @ImageViewSpanType int spanType)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Window width is read with getSize instead of the deprecated getWidth
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int imageViewWidth;
        switch (spanType)
        {
            case FULL_WIDTH:
                imageViewWidth = point.x;
                break;
            case HALF_WIDTH:
                // One spacing width is removed before halving; for example, a 1080 px screen with
                // 16 px spacing gives (1080 - 16) / 2 = 532.
                imageViewWidth = (point.x - context.getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing)) / 2;
                break;
            case THIRD_WIDTH:
                // Four spacing widths are removed before dividing by three; with 1080 px and 16 px
                // spacing this gives 1016 / 3 = 338, since integer division drops the remainder.
                imageViewWidth = (point.x - 4 * context.getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing)) / 3;
                break;
            default:
                imageViewWidth = point.x;
                break;
        }

        // The cap keeps the image from being scaled up; an 800x600 image in a 532 px half cell
        // gives 532 / 800 * 600 = 399 px of height, while a 400x300 image stays at 400x300.
        imageViewWidth = Math.min(imageViewWidth, image.getWidth());
        int imageViewHeight = (int) (((double) imageViewWidth / image.getWidth()) * image.getHeight());

        return new MDimensions(imageViewWidth, imageViewHeight);
    }

    /**
     * The context is read from the container when the click happens, and setting the listener
     * replaces any earlier one, so a reused view opens the latest link.
     */
    public static void configureLinkAction(final View container, final String link)
    {
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentWebViewUrl = AppUtils.getIntentWebViewUrl(
                        container.getContext(), OmahaWebViewActivity.class, link);
                AppUtils.configureIntentForWebViewActivity(intentWebViewUrl,
                        new WebViewActivityConfiguration.Builder()
                                .setToolbarLogo(R.drawable.toolbar_logo)
                                .setMenuResource(R.menu.omaha_webview_activity_menu)
                                .build());
                container.getContext().startActivity(intentWebViewUrl);
            }
        });
    }

    /**
     * {@link TextView} is bound depending on the following logic:
     * <ul>
     * <li>If the title is not provided, the text container is hidden.</li>
     * <li>If the title is provided, it is shown; the subtitle is shown if provided and hidden otherwise.</li>
     * </ul>
     */
    public static void bindText(MCmsShopInstance instance, View textContainer, TextView tvTitle, TextView tvSubtitle)
    {
        // Views are shown again as well as hidden, so a recycled view that was hidden earlier
        // shows the new text.
        if (!TextUtils.isEmpty(instance.getTitle()))
        {
            AppUtils.setVisible(textContainer);
            tvTitle.setText(instance.getTitle());

            if (!TextUtils.isEmpty(instance.getSubtitle()))
            {
                AppUtils.setVisible(tvSubtitle);
                tvSubtitle.setText(instance.getSubtitle());
            }
            else
            {
                AppUtils.setGone(tvSubtitle);
            }
        }
        else
        {
            AppUtils.setGone(textContainer);
        }
    }

    public static void animateToVisible(View... views)
    {
        for (View view : views)
        {
            // Alpha is set to zero before the view is made visible, so it never appears at full
            // opacity before the 300 ms fade starts.
            view.setAlpha(0.0F);
            AppUtils.setVisible(view);
            view.animate().alpha(1.0F).setDuration(300L).start();
        }

    }
}
