/*
 * Embeds the React Native component registered as "LeanplumInbox" in a fragment and records a
 * "notifications" page view each time the fragment starts.
 */
package com.galrorix.and.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;

public class NotificationsFragment extends Fragment {

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ReactRootView reactRootView = new ReactRootView(getActivity());
        // Casts the host activity to TopLevelActivity to reuse its React instance manager, so the
        // fragment can only live inside that activity; any other host fails here with a
        // ClassCastException.
        reactRootView.startReactApplication(((TopLevelActivity) getActivity()).getReactInstanceManager(), "LeanplumInbox", null);
        return reactRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseOmahaAnalytics.getInstance().trackPageView(getActivity(), "notifications");
    }
}
