package com.facebook.react.common;

/**
 * Stand-in for React Native's lifecycle states, written from the app's callers (TopLevelActivity),
 * which use only RESUMED.
 */
public enum LifecycleState
{
    RESUMED
}
