package com.roughike.bottombar;

import androidx.annotation.IdRes;

/**
 * Stand-in for the bottom bar library's tab listener, written from the app's callers
 * (TopLevelActivity). BottomBar calls it with the id of each newly selected tab.
 */
public interface OnTabSelectListener
{
    void onTabSelected(@IdRes int tabId);
}
