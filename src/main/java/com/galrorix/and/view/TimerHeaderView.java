/*
 * Shows the header for one timer: a title, a description and a round image, each filled from a
 * Timer by setData. init inflates the layout, sets fonts and gives the image its circular shadow.
 * On API 21 and up the image carries the shadow itself. Below that, the image is moved into a
 * RelativeLayout wrapper that draws the shadow. setData reads the views that init looks up, so it
 * only works on a fully constructed view.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

public class TimerHeaderView extends LinearLayout {

    private TextView vFoodHeader;
    private TextView vFoodDescription;
    private ImageView vImage;

    public TimerHeaderView(Context context) {
        super(context);
        init();
    }

    public TimerHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TimerHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below resolve against them.
        inflate(getContext(), R.layout.timer_header_view, this);

        vFoodHeader = findViewById(R.id.timer_food_header);
        vFoodDescription = findViewById(R.id.timer_food_description);
        vImage = findViewById(R.id.timer_food_image);

        TypefaceUtils.applyTypeface("fonts/ProximaNova-Thin-webfont.ttf", vFoodHeader);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vFoodDescription);

        // From Lollipop on, the shadow drawable sits behind the image and elevation lifts it, so
        // the image keeps its place in the inflated layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circular_image_shadow));
            vImage.setElevation(getResources().getDimensionPixelOffset(R.dimen.gifting_popular_image_elevation));
        } else {
            // Without elevation, the image is taken out and re-added inside a wrapper that draws
            // the shadow background. The wrapper is inserted at child index 0, so it comes first
            // whatever the image's position was in the layout.
            removeView(vImage);
            RelativeLayout imageWrapper = new RelativeLayout(getContext());
            imageWrapper.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circular_image_shadow));
            LinearLayout.LayoutParams relWrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            imageWrapper.setLayoutParams(relWrapperParams);
            addView(imageWrapper, 0);

            int paddingTop = getResources().getDimensionPixelOffset(R.dimen.gifting_popular_imagewrapper_paddingtop);
            int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.gifting_popular_imagewrapper_paddingbottom);
            int shadowHeight = getResources().getDimensionPixelOffset(R.dimen.shadow_thickness);

            // The bottom margin is shortened by the shadow height because the wrapper's bottom
            // padding adds that height back. For example, paddingBottom 16 and shadow 4 give a
            // margin of 12 plus padding of 4, so 16 in total below the image.
            relWrapperParams.setMargins(0, paddingTop, 0, paddingBottom - shadowHeight);
            imageWrapper.setPadding(0, 0, 0, shadowHeight);

            // New RelativeLayout params replace the image's LinearLayout params, because its
            // parent is now the wrapper; the image is square, with both sides taken from
            // gifting_popular_image_side.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.gifting_popular_image_side),
                    getResources().getDimensionPixelOffset(R.dimen.gifting_popular_image_side)
            );
            imageParams.setMargins(0, 0, 0, 0);
            vImage.setLayoutParams(imageParams);
            imageWrapper.addView(vImage);
        }
    }

    public void setData(Timer data) {
        // With no meat name the header is hidden; a later timer that has one shows it again.
        if (!TextUtils.isEmpty(data.getMeat())) {
            vFoodHeader.setText(data.getMeat());
            vFoodHeader.setVisibility(View.VISIBLE);
        } else {
            vFoodHeader.setVisibility(View.GONE);
        }

        // The description comes from AppUtils, and the view is hidden when the built text is
        // empty.
        StringBuilder desc = AppUtils.buildFoodTimerDescription(getContext(), data);
        vFoodDescription.setText(desc.toString());
        vFoodDescription.setVisibility(!TextUtils.isEmpty(desc) ? View.VISIBLE : View.GONE);

        // Load the meat image and show it as a circle
        Glide.with(getContext().getApplicationContext())
                .load(AppUtils.getResourceFromMeatTitle(data.getMeat()))
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(vImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource wraps the loaded bitmap in a circular
                        // RoundedBitmapDrawable instead of setting it as is, so the centre-cropped
                        // image is drawn as a circle.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        vImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
