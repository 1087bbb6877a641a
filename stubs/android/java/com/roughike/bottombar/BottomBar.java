package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.StyleRes;
import androidx.annotation.XmlRes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for the bottom bar library's bar, written from the app's callers (BaseActivity,
 * TopLevelActivity): a row of {@link BottomBarTab}s in a LinearLayout with the id
 * bb_bottom_bar_item_container, one of them selected. The selected tab is tinted with the active
 * colour and the others with the inactive colour.
 *
 * setItems reads the tabs from an xml resource of this form (attributes are resource references):
 * <pre>
 * &lt;tabs defaultTab="@+id/..."&gt;
 *     &lt;tab id="@+id/..." icon="@drawable/..." title="@string/..."/&gt;
 * &lt;/tabs&gt;
 * </pre>
 * defaultTab is selected first; without it the first tab is.
 */
public class BottomBar extends FrameLayout
{
    private final LinearLayout mItemContainer;

    @ColorInt
    private int mActiveTabColor = Color.BLACK;

    @ColorInt
    private int mInActiveTabColor = Color.GRAY;

    @IdRes
    private int mCurrentTabId = View.NO_ID;

    private OnTabSelectListener mOnTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mItemContainer = new LinearLayout(context);
        mItemContainer.setId(R.id.bb_bottom_bar_item_container);
        mItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Replaces the tabs with those of the xml resource and selects its default tab, without calling the listener. */
    public void setItems(@XmlRes int xmlRes)
    {
        mItemContainer.removeAllViews();
        int defaultTabId = View.NO_ID;

        XmlResourceParser parser = getResources().getXml(xmlRes);
        try
        {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }

                if ("tabs".equals(parser.getName()))
                {
                    defaultTabId = parser.getAttributeResourceValue(null, "defaultTab", View.NO_ID);
                }
                else if ("tab".equals(parser.getName()))
                {
                    final BottomBarTab tab = new BottomBarTab(getContext());
                    tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                    tab.setIcon(parser.getAttributeResourceValue(null, "icon", 0));
                    tab.setTitle(parser.getAttributeResourceValue(null, "title", 0));
                    tab.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            selectTabWithId(tab.getId());
                        }
                    });
                    mItemContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
        }
        catch (XmlPullParserException | IOException e)
        {
            throw new IllegalArgumentException("Cannot read the tabs of xml resource " + xmlRes, e);
        }
        finally
        {
            parser.close();
        }

        if (getTabWithId(defaultTabId) == null && mItemContainer.getChildCount() > 0)
        {
            defaultTabId = mItemContainer.getChildAt(0).getId();
        }
        mCurrentTabId = defaultTabId;
        updateTabColors();
    }

    public void setActiveTabColor(@ColorInt int color)
    {
        mActiveTabColor = color;
        updateTabColors();
    }

    public void setInActiveTabColor(@ColorInt int color)
    {
        mInActiveTabColor = color;
        updateTabColors();
    }

    public void setTabTitleTextAppearance(@StyleRes int textAppearance)
    {
        for (int i = 0; i < mItemContainer.getChildCount(); i++)
        {
            ((BottomBarTab) mItemContainer.getChildAt(i)).setTitleTextAppearance(textAppearance);
        }
        // A text appearance may carry a text colour, so the tab colours are applied again.
        updateTabColors();
    }

    /** Sets the listener and calls it at once with the current tab, if there is one. */
    public void setOnTabSelectListener(OnTabSelectListener listener)
    {
        mOnTabSelectListener = listener;
        if (listener != null && mCurrentTabId != View.NO_ID)
        {
            listener.onTabSelected(mCurrentTabId);
        }
    }

    /** Selects the tab and calls the listener. The current tab or an unknown id changes nothing. */
    public void selectTabWithId(@IdRes int tabId)
    {
        if (tabId == mCurrentTabId || getTabWithId(tabId) == null)
        {
            return;
        }

        mCurrentTabId = tabId;
        updateTabColors();
        if (mOnTabSelectListener != null)
        {
            mOnTabSelectListener.onTabSelected(tabId);
        }
    }

    @IdRes
    public int getCurrentTabId()
    {
        return mCurrentTabId;
    }

    /** Returns the tab with this id, or null when there is none. */
    public BottomBarTab getTabWithId(@IdRes int tabId)
    {
        for (int i = 0; i < mItemContainer.getChildCount(); i++)
        {
            View tab = mItemContainer.getChildAt(i);
            if (tab.getId() == tabId)
            {
                return (BottomBarTab) tab;
            }
        }
        return null;
    }

    private void updateTabColors()
    {
        for (int i = 0; i < mItemContainer.getChildCount(); i++)
        {
            BottomBarTab tab = (BottomBarTab) mItemContainer.getChildAt(i);
            tab.setColor(tab.getId() == mCurrentTabId ? mActiveTabColor : mInActiveTabColor);
        }
    }
}
