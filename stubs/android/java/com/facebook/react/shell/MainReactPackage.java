package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for React Native's main package, written from the app's callers (TopLevelActivity). It
 * provides nothing, as the stand-in engine runs no JavaScript.
 */
public class MainReactPackage implements ReactPackage
{
    public MainReactPackage()
    {
    }
}
