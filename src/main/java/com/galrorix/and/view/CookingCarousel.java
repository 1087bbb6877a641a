/*
 * Shows CMS cooking banners as pages in a ViewPager with a circle indicator below it. bindData
 * filters the items, builds a new CarouselAdapter from the valid ones and decides whether the
 * indicator shows. The adapter inflates one page per item, sizes its image to fit the screen,
 * loads the image with Glide and fills in the title and subtitle. A tap on a page hands its item
 * to the listener from setCallback. That listener is read at tap time, so it can be set before or
 * after binding.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.galrorix.and.model.base.MDimensions;
import com.galrorix.and.model.cms.base.MImage;
import com.galrorix.and.model.cms.cooking.banners.MCmsCookingBannersInstance;
import com.galrorix.and.util.TypefaceUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import utils.BBUtils;

public class CookingCarousel extends LinearLayout {

    private ViewPager vViewPager;
    private CirclePageIndicator vPageIndicator;
    private ICarouselItemClickListener mCarouselItemClickListener;

    public CookingCarousel(Context context) {
        super(context);
        init();
    }

    public CookingCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CookingCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CookingCarousel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this. It sets the orientation, inflates the layout into this view,
     * and looks up the pager and indicator that bindData uses.
     */
    protected void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.carousel, this, true);
        vViewPager = (ViewPager) findViewById(R.id.viewpager);
        vPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
    }

    /**
     * A null list leaves any earlier adapter in place; only valid items become pages, so one
     * invalid item does not hide the others; with one page or fewer the indicator is hidden, as
     * dots add nothing.
     */
    public void bindData(List<MCmsCookingBannersInstance> instances){
        if (instances == null){
            return;
        }
        List<MCmsCookingBannersInstance> validInstances = new ArrayList<>();
        for (MCmsCookingBannersInstance instance : instances) {
            if (isValidInstance(instance)) {
                validInstances.add(instance);
            }
        }
        CarouselAdapter adapter = new CarouselAdapter(validInstances);
        vViewPager.setAdapter(adapter);

        if (validInstances.size() > 1) {
            vPageIndicator.setVisibility(VISIBLE);
            vPageIndicator.setViewPager(vViewPager);
        } else {
            vPageIndicator.setVisibility(GONE);
        }
    }

    /**
     * Stored for the page click handlers; while it is null, taps do nothing.
     */
    public void setCallback(ICarouselItemClickListener listener) {
        mCarouselItemClickListener = listener;
    }

    /**
     * Holds the filtered list it was built with; bindData replaces the whole adapter rather than
     * changing this list.
     */
    protected final class CarouselAdapter extends PagerAdapter {

        private List<MCmsCookingBannersInstance> mInstances;

        private CarouselAdapter(List<MCmsCookingBannersInstance> instances){
            mInstances = instances;
        }

        @Override
        public int getCount() {
            return mInstances.size();
        }

        /**
         * Inflates a fresh page for each position and adds it to the container only when the item
         * is valid. The returned view is also the object the pager later passes to destroyItem and
         * isViewFromObject.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cooking_carousel_pager_item, container, false);
            ImageView vImage = (ImageView) view.findViewById(R.id.image);
            TextView vTitle = (TextView) view.findViewById(R.id.title);
            TextView vSubTitle = (TextView) view.findViewById(R.id.subtitle);

            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vTitle, vSubTitle);

            if (isValidInstance(mInstances.get(position))){

                //Set dimensions of image
                // Height keeps the image aspect ratio for the clamped width from
                // getImageViewDimensions.
                MDimensions dimensions = getImageViewDimensions(getContext(), mInstances.get(position).getImage());
                // Changes the layout params in place before the page is added, so the first layout
                // already uses the clamped size.
                vImage.getLayoutParams().width = dimensions.getWidth();
                vImage.getLayoutParams().height = dimensions.getHeight();

                //Apply image
                Glide.with(getContext().getApplicationContext())
                        .load(mInstances.get(position).getImage().getPath())
                        .asBitmap()
                        .into(vImage);
                vTitle.setText(mInstances.get(position).getTitle());
                // A missing subtitle makes the view INVISIBLE, so it still takes its space, unlike
                // GONE.
                if (!TextUtils.isEmpty(mInstances.get(position).getSubtitle())){
                    vSubTitle.setText(mInstances.get(position).getSubtitle());
                } else {
                    vSubTitle.setVisibility(View.INVISIBLE);
                }
                container.addView(view);

                // position is final and captured, so the tap sends this page's item.
                // mInstances.get runs at tap time.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mCarouselItemClickListener) {
                            mCarouselItemClickListener.onCarouselItemClick(mInstances.get(position));
                        }
                    }
                });

            } else {
                // bindData gives valid items only; an invalid one would hide the whole pager
                // container, not just that page.
                container.setVisibility(GONE);
            }


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == object;
        }


    }

    /**
     * Clamps the image width to the display width and scales the height by the same ratio. For
     * example, a display 1080 wide and a 1600x800 image give width 1080 and height 1080/1600*800 =
     * 540, while a 600x300 image stays 600x300. The ratio is computed in double and truncated to
     * int only at the end.
     */
    private MDimensions getImageViewDimensions(Context context, MImage image) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int originalWidth = Math.min(size.x, image.getWidth());   // take lesser of screen width(size.x), project image width(image.getWidth()) as over drawing is bad
        int calculatedHeight = (int)(((double)originalWidth/image.getWidth()) * image.getHeight());

        return new MDimensions(originalWidth, calculatedHeight);
    }

    /**
     * An item is valid only when it, its image, the image path, the link and the title are all
     * non-empty; the subtitle is optional. The checks short-circuit left to right, so getImage
     * runs only after the instance passes, and getPath only after the image passes.
     */
    private boolean isValidInstance(MCmsCookingBannersInstance instance){
        return (!BBUtils.isEmpty(instance)) && (!BBUtils.isEmpty(instance.getImage())) && (!TextUtils.isEmpty(instance.getImage().getPath())) &&
                (! TextUtils.isEmpty(instance.getLink())) && (!TextUtils.isEmpty(instance.getTitle()));
    }

    public interface ICarouselItemClickListener {
        void onCarouselItemClick(MCmsCookingBannersInstance instance);
    }
}
