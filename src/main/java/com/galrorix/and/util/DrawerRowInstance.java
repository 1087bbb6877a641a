/*
 * Holder for one drawer row: a title, a link and two int flags, set only through the constructors
 * and read back through getters.
 */
package com.galrorix.and.util;

public class DrawerRowInstance {
    private String mTitle;
    private String mLink;
    private int mIsRequireLogin;
    private int mHideSearchBar;

    /**
     * Shorthand for rows without flags; both flags default to 0.
     */
    public DrawerRowInstance(String title, String link) {
        this(title, link, 0, 0);
    }

    public DrawerRowInstance(String title, String link, int isRequireLogin, int hideSearchBar) {
        this.mTitle = title;
        this.mLink = link;
        this.mIsRequireLogin = isRequireLogin;
        this.mHideSearchBar = hideSearchBar;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLink() {
        return mLink;
    }

    public int getIsRequireLogin() {
        return mIsRequireLogin;
    }

    public int getHideSearchBar() {
        return mHideSearchBar;
    }
}
