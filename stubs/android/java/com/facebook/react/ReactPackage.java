package com.facebook.react;

/**
 * Stand-in for React Native's package type, written from the app's callers (TopLevelActivity): the
 * common type of the packages given to ReactInstanceManager.Builder.addPackage. It has no members.
 */
public interface ReactPackage
{
}
