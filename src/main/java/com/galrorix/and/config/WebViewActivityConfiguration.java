/*
 * Carries toolbar and menu settings for a web view screen in a form that can be written to and
 * read back from a Parcel. The Builder collects values and build passes them to the private
 * constructor. Each has method treats 0, or a null or empty title, as "not set", so the consumer
 * applies only the settings that were given. writeToParcel and the Parcel constructor must keep
 * the same field order, and CREATOR uses that constructor to rebuild the object.
 */
package com.galrorix.and.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.MenuRes;

public final class WebViewActivityConfiguration implements Parcelable {
    /**
     * The int fields hold a color or resource id, and 0 serves as the "not set" value for each of
     * them.
     */
    private final int mToolbarBackgroundColor;
    private final String mTitle;
    private final int mToolbarNavigationIcon;
    private final int mToolbarIconAndTitleTint;
    private final int mToolbarLogo;
    private final int mMenuResource;

    private WebViewActivityConfiguration(int toolbarBackgroundColor, String title, int toolbarNavigationIcon, int toolbarIconAndTitleTint, int toolbarLogo, @MenuRes int menuResource) {
        mToolbarBackgroundColor = toolbarBackgroundColor;
        mTitle = title;
        mToolbarNavigationIcon = toolbarNavigationIcon;
        mToolbarIconAndTitleTint = toolbarIconAndTitleTint;
        mToolbarLogo = toolbarLogo;
        mMenuResource = menuResource;
    }

    public int getToolbarBackgroundColor() {
        return mToolbarBackgroundColor;
    }

    public boolean hasToolbarBackgroundColor() {
        // A color whose int value is 0 cannot be told apart from an unset color, so it is reported
        // as absent.
        return mToolbarBackgroundColor != 0;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean hasTitle() {
        // TextUtils.isEmpty is true for both null and "", so either one counts as no title.
        return !TextUtils.isEmpty(mTitle);
    }

    public int getToolbarNavigationIcon() {
        return mToolbarNavigationIcon;
    }

    public boolean hasToolbarNavigationIcon() {
        return mToolbarNavigationIcon != 0;
    }

    public int getToolbarIconAndTitleTint() {
        return mToolbarIconAndTitleTint;
    }

    public boolean hasToolbarIconAndTitleTint() {
        return mToolbarIconAndTitleTint != 0;
    }

    public int getToolbarLogo() {
        return mToolbarLogo;
    }

    public boolean hasToolbarLogo() {
        return mToolbarLogo != 0;
    }

    public int getMenuResource() {
        return mMenuResource;
    }

    public boolean hasMenu() {
        return mMenuResource != 0;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one-to-one;
        // reordering either side shifts the values into the wrong fields.
        dest.writeInt(this.mToolbarBackgroundColor);
        // A null title survives the round trip, because writeString records null and readString
        // returns it.
        dest.writeString(this.mTitle);
        dest.writeInt(this.mToolbarNavigationIcon);
        dest.writeInt(this.mToolbarIconAndTitleTint);
        dest.writeInt(this.mToolbarLogo);
        dest.writeInt(this.mMenuResource);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected WebViewActivityConfiguration(Parcel in) {
        this.mToolbarBackgroundColor = in.readInt();
        this.mTitle = in.readString();
        this.mToolbarNavigationIcon = in.readInt();
        this.mToolbarIconAndTitleTint = in.readInt();
        this.mToolbarLogo = in.readInt();
        this.mMenuResource = in.readInt();
    }

    /**
     * Android looks up a static field with exactly this name when recreating the object from a
     * Parcel.
     */
    public static final Creator<WebViewActivityConfiguration> CREATOR = new Creator<WebViewActivityConfiguration>() {
        @Override
        public WebViewActivityConfiguration createFromParcel(Parcel source) {
            return new WebViewActivityConfiguration(source);
        }

        @Override
        public WebViewActivityConfiguration[] newArray(int size) {
            // Returns an array filled with nulls, for the framework to fill.
            return new WebViewActivityConfiguration[size];
        }
    };

    public static class Builder {
        /**
         * Fields start at 0 or null, so any setting never given to the Builder makes the matching
         * has method return false.
         */
        private int mNestedToolbarBackgroundColor;
        private String mNestedToolbarTitle;
        private int mNestedToolbarNavigationIcon;
        private int mNestedToolbarIconAndTitleTint;
        private int mNestedToolbarLogo;
        private int mNestedMenuResource;

        public Builder setToolbarBackgroundColor(int color) {
            mNestedToolbarBackgroundColor = color;

            return this;
        }

        public Builder setTitle(String title) {
            mNestedToolbarTitle = title;

            return this;
        }

        public Builder setToolbarNavigationIcon(int drawableResId) {
            mNestedToolbarNavigationIcon = drawableResId;

            return this;
        }

        /**
         * The value is stored as given; hasToolbarIconAndTitleTint only checks that it is not 0.
         */
        public Builder setToolbarIconAndTitleTint(int colorId) {
            mNestedToolbarIconAndTitleTint = colorId;

            return this;
        }

        public Builder setToolbarLogo(int drawableResourceId) {
            mNestedToolbarLogo = drawableResourceId;

            return this;
        }

        public Builder setMenuResource(@MenuRes int menuResourceId) {
            mNestedMenuResource = menuResourceId;

            return this;
        }

        /**
         * Each call creates a new configuration from the Builder's current values, so one Builder
         * can produce several objects.
         */
        public WebViewActivityConfiguration build() {
            return new WebViewActivityConfiguration(mNestedToolbarBackgroundColor, mNestedToolbarTitle, mNestedToolbarNavigationIcon, mNestedToolbarIconAndTitleTint, mNestedToolbarLogo, mNestedMenuResource);
        }
    }
}
