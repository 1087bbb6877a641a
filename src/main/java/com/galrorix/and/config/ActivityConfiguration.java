/*
 * Holds the layout options for a screen as fixed flags: toolbar, scroll view, bottom bar,
 * login-status listener, and top or bottom overlay anchoring. Instances come only from the nested
 * Builder. Its flag methods can only switch an option on, while the two anchor setters take an
 * explicit value. build copies the Builder's current flags into a new object.
 */
package com.galrorix.and.config;

public final class ActivityConfiguration {

    private final boolean hasToolbar;
    private final boolean hasScrollView;
    private final boolean hasBottomBar;
    private final boolean hasLoginStatusListener;
    /**
     * Not final, but the class has no setter for them, so they keep the values given at build
     * time.
     */
    private boolean anchorTopOverlay;
    private boolean anchorBottomOverlay;

    /**
     * Private so that the Builder is the only way to create an instance.
     */
    private ActivityConfiguration(boolean hasToolbar, boolean hasScrollView, boolean hasBottomBar, boolean hasLoginStatusListener, boolean anchorTopOverlay, boolean anchorBottomOverlay) {
        this.hasToolbar = hasToolbar;
        this.hasScrollView = hasScrollView;
        this.hasBottomBar = hasBottomBar;
        this.hasLoginStatusListener = hasLoginStatusListener;
        this.anchorTopOverlay = anchorTopOverlay;
        this.anchorBottomOverlay = anchorBottomOverlay;
    }

    public boolean hasToolbar() {
        return hasToolbar;
    }

    public boolean hasScrollView() {
        return hasScrollView;
    }

    public boolean hasBottomBar() {
        return hasBottomBar;
    }

    public boolean hasLoginStatusListener() {
        return hasLoginStatusListener;
    }

    public boolean isAnchorTopOverlay() {
        return anchorTopOverlay;
    }

    public boolean isAnchorBottomOverlay() {
        return anchorBottomOverlay;
    }

    public static class Builder {
        private boolean nestedHasLeftDrawer;
        private boolean nestedHasToolbar;
        private boolean nestedHasScrollView;
        private boolean nestedHasBottomBar;
        private boolean nestedHasLoginStatusListener;
        private boolean nestedAnchorTopOverlay;
        private boolean nestedAnchorBottomOverlay;

        public Builder hasLeftDrawer() {
            nestedHasLeftDrawer = true;

            return this;
        }

        /**
         * These flag methods only ever set true, so once called on a Builder the option cannot be
         * turned back off; any option never called stays false.
         */
        public Builder hasToolbar() {
            nestedHasToolbar = true;

            return this;
        }

        public Builder hasScrollView() {
            nestedHasScrollView = true;

            return this;
        }

        public Builder hasBottomBar() {
            nestedHasBottomBar = true;

            return this;
        }

        public Builder hasLoginStatusListener() {
            nestedHasLoginStatusListener = true;

            return this;
        }

        /**
         * Takes an explicit boolean, unlike the flag methods, so a later call can clear an earlier
         * true.
         */
        public Builder setAnchorTopOverlay(boolean anchorOverlay) {
            this.nestedAnchorTopOverlay = anchorOverlay;

            return this;
        }

        public Builder setAnchorBottomOverlay(boolean anchorOverlay) {
            this.nestedAnchorBottomOverlay = anchorOverlay;

            return this;
        }

        /**
         * Each call creates a new object from the Builder's current state. The Builder can be
         * reused, and later changes to it do not alter objects already built.
         */
        public ActivityConfiguration build() {
            return new ActivityConfiguration(nestedHasToolbar, nestedHasScrollView, nestedHasBottomBar, nestedHasLoginStatusListener, nestedAnchorTopOverlay, nestedAnchorBottomOverlay);
        }
    }
}
