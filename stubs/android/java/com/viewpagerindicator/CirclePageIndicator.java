package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the page indicator library's circle indicator, written from the app's callers
 * (TutorialActivity, CookingCarousel): one circle per page of the ViewPager, centred in a row, the
 * current page's circle filled and the others outlined. It follows the pager's page changes.
 */
public class CirclePageIndicator extends View
{
    private static final int CIRCLE_COLOR = 0xFF888888;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    private int mCurrentPage;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            // The fill jumps on selection; the library's indicator slides it while scrolling
            // unless snap is set.
            mCurrentPage = position;
            invalidate();
        }
    };

    /**
     * The attrs reach only View: the xml attributes the library's indicator reads, such as colours
     * and radius, are ignored here.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;
        mPaint.setColor(CIRCLE_COLOR);
        mPaint.setStrokeWidth(density);
    }

    /** Shows the pages of this pager, whose adapter is already set. A pager set before is let go. */
    public void setViewPager(ViewPager viewPager)
    {
        if (mViewPager != null)
        {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        // A pager without an adapter shows no circles here; the library's indicator throws
        // IllegalStateException.
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mCurrentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount()
    {
        if (mViewPager == null || mViewPager.getAdapter() == null)
        {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getPageCount();
        float rowWidth = count * 2 * mRadius + Math.max(count - 1, 0) * mGap + mPaint.getStrokeWidth();
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(rowWidth);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius + mPaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0)
        {
            return;
        }

        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2;
        float centerY = getPaddingTop() + contentHeight / 2f;

        for (int i = 0; i < count; i++)
        {
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + mRadius + i * (2 * mRadius + mGap), centerY, mRadius, mPaint);
        }
    }
}
