package com.galrorix.and.activity.omahabase;

import android.view.ViewGroup;

import com.galrorix.and.activity.base.BaseActivity;
import com.galrorix.and.view.Banner;

/**
 * Base of the app's screens: everything of {@link BaseActivity}, plus a {@link Banner} shown at
 * the top of the content, in the top anchor, until it is cleared.
 */
public abstract class OmahaBaseActivity extends BaseActivity {

	public void setTopBanner(Banner banner) {
		setTopBanner(banner, 0);
	}

	/**
	 * Shows the banner in place of any earlier one, topOffset pixels below the top anchor's edge
	 * (for screens whose toolbar overlays the anchor).
	 */
	public void setTopBanner(Banner banner, int topOffset) {
		vAnchorTop.removeAllViews();
		vAnchorTop.setPadding(0, topOffset, 0, 0);
		vAnchorTop.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void clearTopBanner() {
		vAnchorTop.removeAllViews();
		vAnchorTop.setPadding(0, 0, 0, 0);
	}
}
