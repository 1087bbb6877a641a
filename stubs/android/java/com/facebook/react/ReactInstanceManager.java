package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Stand-in for React Native's instance manager, written from the app's callers (TopLevelActivity,
 * NotificationsFragment). There is no JavaScript engine here: the builder takes the settings and
 * drops them, and the host lifecycle calls do nothing.
 */
public class ReactInstanceManager
{
    public static Builder builder()
    {
        return new Builder();
    }

    private ReactInstanceManager()
    {
    }

    public void onHostPause(Activity activity)
    {
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler)
    {
    }

    public void onHostDestroy(Activity activity)
    {
    }

    public static class Builder
    {
        private Builder()
        {
        }

        public Builder setApplication(Application application)
        {
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName)
        {
            return this;
        }

        public Builder setJSMainModulePath(String jsMainModulePath)
        {
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage)
        {
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport)
        {
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState)
        {
            return this;
        }

        public ReactInstanceManager build()
        {
            return new ReactInstanceManager();
        }
    }
}
