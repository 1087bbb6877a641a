package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.widget.TextViewCompat;

/**
 * Stand-in for the bottom bar library's tab, written from the app's callers (TopLevelActivity):
 * a vertical view of an icon, with a badge image over its corner that is hidden until shown, and
 * a title with the id bb_bottom_bar_title. BottomBar creates the tabs and colours them.
 */
public class BottomBarTab extends LinearLayout
{
    private final ImageView mIcon;
    private final ImageView mBadge;
    private final TextView mTitle;

    BottomBarTab(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(0, dp(6), 0, dp(6));
        setClickable(true);

        FrameLayout iconFrame = new FrameLayout(context);
        mIcon = new ImageView(context);
        iconFrame.addView(mIcon, new FrameLayout.LayoutParams(dp(24), dp(24)));
        mBadge = new ImageView(context);
        mBadge.setVisibility(View.GONE);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(10), dp(10));
        badgeParams.gravity = Gravity.TOP | Gravity.END;
        iconFrame.addView(mBadge, badgeParams);
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setId(R.id.bb_bottom_bar_title);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showBadgeImage()
    {
        mBadge.setVisibility(View.VISIBLE);
    }

    public void setBadgeImageDrawable(@DrawableRes int drawableRes)
    {
        mBadge.setImageResource(drawableRes);
    }

    public void hideBadgeImage()
    {
        mBadge.setVisibility(View.GONE);
    }

    void setIcon(@DrawableRes int iconRes)
    {
        mIcon.setImageResource(iconRes);
    }

    void setTitle(@StringRes int titleRes)
    {
        mTitle.setText(titleRes);
    }

    void setTitleTextAppearance(@StyleRes int textAppearance)
    {
        TextViewCompat.setTextAppearance(mTitle, textAppearance);
    }

    /** Tints the icon and the title; the badge keeps its own colours. */
    void setColor(int color)
    {
        mIcon.setColorFilter(color);
        mTitle.setTextColor(color);
    }

    private int dp(int dp)
    {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
