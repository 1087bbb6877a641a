/*
 * Serves as a base for shop pager pages and calls trackPageView only when the fragment is both
 * started and marked visible, whichever of the two comes second. Later starts while visible, or
 * visible hints while started, call it again; trackPageView does nothing unless a subclass
 * overrides it.
 */
package com.galrorix.and.fragment;

import androidx.fragment.app.Fragment;

public class ShopChildFragment extends Fragment {

    private boolean mIsStarted;
    private boolean mIsVisible;

    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        trackPageViewIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
        trackPageViewIfReady();
    }

    protected void trackPageViewIfReady() {
        if (mIsStarted && mIsVisible) {
            trackPageView();
        }
    }

    protected void trackPageView() {}
}
