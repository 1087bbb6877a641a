package com.reactnativeleanplum;

import android.app.Application;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the Leanplum React Native package, written from the app's callers
 * (TopLevelActivity). It provides nothing, as the stand-in React Native engine runs no JavaScript.
 */
public class RNLeanplumPackage implements ReactPackage
{
    public RNLeanplumPackage(Application application)
    {
    }
}
