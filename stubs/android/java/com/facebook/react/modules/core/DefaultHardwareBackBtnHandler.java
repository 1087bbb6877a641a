package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's back button handler, written from the app's callers
 * (TopLevelActivity, which implements it). The stand-in engine never calls it.
 */
public interface DefaultHardwareBackBtnHandler
{
    void invokeDefaultOnBackPressed();
}
