package com.galrorix.and.activity.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.hockeyapp.BBCrashManagerListener;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.roughike.bottombar.BottomBar;

import java.io.IOException;

import net.hockeyapp.android.CrashManager;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Request;

import utils.BBUtils;
import utils.PageData;

import view.OfflinePrompt;

/**
 * Base class for all non Fragment based Activities in the app.
 * This class handles the setup of the Action Bar, Bottom Bar, Main Content anchors, and momentary errors such as
 * no connectivity.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity implements SessionManager.OnLoginStatusChangedListener {

	/** Key for PageData object referenced by {@link #mPageData} */
	public static final String PAGE_DATA = "activity.BaseActivity.PAGE_DATA";
	/** passed to {@link #onDataReady(String, int)} when a non-empty data string was provided in the PageData
	 * instead of a url */
	protected static final int NO_REQUEST_MADE = 77;
	/** Loading dialog that can be displayed at any time. */
	protected MaterialDialog mLoadingDialog;
	/** Configuration settings specific to this Activity. */
	protected ActivityConfiguration mActivityConfiguration;
	/** Custom toolbar provided by this class that contains an toolbar with navigation properties */
	protected Toolbar vToolbar;
	/** Custom bottom bar. Not required, simply a custom {@link com.roughike.bottombar.BottomBar} */
	protected BottomBar vBottomBar;
	/** Larger wrapper (than the {@link #vScrollView}) that extends RelativeLayout and holds the
	 * {@link #vMainContent} directly when
	 * {@link com.galrorix.and.config.ActivityConfiguration#hasScrollView} is false */
	protected ViewGroup vMainContentContainer;
	/** Shadow below {@link #vToolbar} where toolbar is provided by this base class */
	protected View vToolbarShadow;
	/** Shadow above {@link #vBottomBar} where Bottom Bar is provided by this base class */
	protected View vBottomBarShadow;
	/**
	 * ScrollView that contains {@link #vMainContent}
	 */
	protected ScrollView vScrollView;
	/**
	 * Main vertical container that can be used to provide common {@link View} or custom Views that should
	 * appear in every {@link BaseActivity} subclass.
	 */
	protected LinearLayout vMainContent;
	/**
	 * Optional empty {@link View}, section of the screen that can be used to anchor items under
	 * the Toolbar in every {@link BaseActivity} subclass
	 */
	protected ViewGroup vAnchorTop;
	/**
	 * Optional empty {@link View}, section of the screen that can be used to anchor items above the
	 * Bottom Bar in every {@link BaseActivity} subclass
	 */
	protected ViewGroup vAnchorBottom;
	/**
	 * Page data passed in the launching Intent, holding either a url to load or the data itself.
	 */
	private PageData mPageData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** check or register for crashes */
		if (this.getResources().getBoolean(R.bool.hockey_report_crashes)) {
			CrashManager.register(this, this.getString(R.string.hockey_app_id), new BBCrashManagerListener());
		}

		/** check if any Data was passed in the Intent */
		extractPageData();

		/** make sure the view is set and local vars are initialized */
		setContentViewAndInitVars();

		/** configure toolbar, bottom bar and anchors from the activity configuration */
		configureActivity();

		/** add an error message if not connected */
		checkConnectionAndDisplayPrompt();

		/** Sub classes may override this to start additional actions in onCreate  */
		doCreate(savedInstanceState);

		/** Main data can be obtained from a url or from the {@link #mPageData} object. Show loading state if applicable
		 * and begin route fetching */
		analyzePageDataAndCallMethod();
	}

	@Override
	protected void onStart() {
		super.onStart();
		doStart();
	}

	/**
	 * Sub classes may override this to respond the the behavior of onStart
	 */
	protected void doStart() {
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		// Restoring here overwrites the PageData that extractPageData() read from the Intent in
		// onCreate. However, analyzePageDataAndCallMethod() has already run by this point with the
		// Intent's copy.
		super.onRestoreInstanceState(savedInstanceState);

		/** For more information, see the
		 * <a href="http://developer.android.com/reference/android/app/Activity.html#ActivityLifecycle">Activity
		 * lifecycle</a>.
		 * restore the page data saved under {@link #PAGE_DATA} */
		if (savedInstanceState.containsKey(BaseActivity.PAGE_DATA)) {
			mPageData = savedInstanceState.getParcelable(BaseActivity.PAGE_DATA);
		}
		doRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Sub classes may override this to respond the the behavior of onRestoreInstanceState
	 *
	 * @param savedInstanceState
	 */
	protected void doRestoreInstanceState(@NonNull Bundle savedInstanceState) {
	}

	/**
	 * Sub classes may override this to respond the the behavior of onPostCreate
	 *
	 * @param savedInstanceState
	 */
	protected void doPostCreate(Bundle savedInstanceState) {
	}

	/**
	 * Sub classes may override this to start additional actions in onCreate
	 *
	 * @param savedInstanceState
	 */
	protected void doCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		doPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.getResources().getBoolean(R.bool.hockey_report_crashes)) {
			CrashManager.register(this, this.getString(R.string.hockey_app_id), new BBCrashManagerListener());
		}

		doResume();
	}

	/**
	 * Sub classes may override this to respond the the behavior of onResume
	 */
	protected void doResume() {
	}

	@Override
	protected void onPause() {
		// Subclass pause and stop hooks run before the framework call. Resume and start hooks run
		// after it.
		doPause();
		super.onPause();
	}

	/**
	 * Sub classes may override this to respond the the behavior of onPause
	 */
	protected void doPause() {
	}

	/**
	 * The subclass hook runs first. PAGE_DATA is written afterwards, so it replaces any value a
	 * subclass put under the same key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		doSaveInstanceState(outState);
		/** persist save page data */
		if (mPageData != null) {
			outState.putParcelable(BaseActivity.PAGE_DATA, mPageData);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sub classes may override this to respond the the behavior of onSaveInstanceState
	 *
	 * @param outState
	 */
	protected void doSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onStop() {
		doStop();
		super.onStop();
	}

	/**
	 * Sub classes may override this to respond the the behavior of onStop
	 */
	protected void doStop() {
	}

	@Override
	protected void onDestroy() {
		doDestroy();

		// The dialog is dismissed while the activity still exists, before super.onDestroy(), so
		// that the dialog's window does not outlive this activity.
		if (!BBUtils.isEmpty(mLoadingDialog) && mLoadingDialog.isShowing()) {
			hideLoadingDialog();
		}

		/** deregister for new notifications */
		SessionManager.getInstance().deregisterOnLoginStatusChangedListener(this);

		super.onDestroy();
	}

	/**
	 * Sub classes may override this to respond the the behavior of onDestroy, before this classes onDestroy code is
	 * exectued.
	 */
	protected void doDestroy() {
	}

	/**
	 * Extracts the {@link PageData} object from the Intent that was used to launch this Activity if present.
	 */
	protected void extractPageData() {
		if (getIntent().hasExtra(PAGE_DATA)) {
			mPageData = getIntent().getParcelableExtra(BaseActivity.PAGE_DATA);
		}
	}

	/**
	 * Sets the base layout as the content view, which contains a {@link Toolbar} referenced by {@link #vToolbar} and
	 * an empty vertical container referenced by {@link #vMainContent}.
	 * <p/>
	 * This extracts the view ids to local variables and builds the configuration and loading dialog.
	 */
	protected void setContentViewAndInitVars() {
		setContentView(R.layout.base_activity_layout);

		vMainContentContainer = (ViewGroup) findViewById(R.id.main_content_container);
		vToolbar = (Toolbar) findViewById(R.id.toolbar);
		vScrollView = (ScrollView) findViewById(R.id.scroll_view);
		vMainContent = (LinearLayout) findViewById(R.id.main_content);
		vAnchorTop = (ViewGroup) findViewById(R.id.anchor_top);
		vAnchorBottom = (ViewGroup) findViewById(R.id.anchor_bottom);

		mActivityConfiguration = buildActivityConfiguration();
		buildLoadingDialog();
	}

	/**
	 * Builds the {@link com.galrorix.and.config.ActivityConfiguration} object that contains the actual data settings
	 * before the Page Data is handled
	 */
	@NonNull
	protected abstract ActivityConfiguration buildActivityConfiguration();

	/**
	 * Convenience method that will show/hide and re-position all of the main view anchors.
	 */
	protected void configureActivity() {
		// Hiding the toolbar here only changes its visibility. The anchor rules further down still
		// depend on hasToolbar() to decide where the top anchor sits.
		if (mActivityConfiguration.hasToolbar()) {
			ensureToolbar();
			configureToolbar();
		}
		else {
			vToolbar.setVisibility(View.GONE);
			if (vToolbarShadow != null) {
				vToolbarShadow.setVisibility(View.GONE);
			}
		}

		if (mActivityConfiguration.hasBottomBar()) {
			ensureBottomBar();
			configureBottomBar();
		}

		// With the ScrollView left out, the content view moves up one level so that vMainContent
		// becomes a direct child of the RelativeLayout container. The old parent must release it
		// first, because a view that still has a parent cannot be added elsewhere. The new
		// RelativeLayout params then replace whatever params the ScrollView had given it.
		if (!mActivityConfiguration.hasScrollView()) {
			/** remove the ScrollView from between the vMainContent and the vMainContentContainer and show the vMainContent */
			vScrollView.removeView(vMainContent);
			vMainContentContainer.removeView(vScrollView);
			vMainContentContainer.addView(vMainContent);

			RelativeLayout.LayoutParams mainContentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup
					.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			vMainContent.setLayoutParams(mainContentLayoutParams);
			vMainContent.setOrientation(LinearLayout.VERTICAL);
		}

		// Registration happens only when the configuration asks for it. onDestroy always
		// deregisters, whether or not this registration took place.
		if (mActivityConfiguration.hasLoginStatusListener()) {
			SessionManager.getInstance().registerOnLoginStatusChangedListener(this);
		}


		// The layout rules below go on whichever view now sits directly in the container. That is
		// the ScrollView when scrolling is on, and vMainContent otherwise. The cast holds only
		// because that parent is a RelativeLayout.
		RelativeLayout.LayoutParams mainRule = (RelativeLayout.LayoutParams) (mActivityConfiguration.hasScrollView() ?
				vScrollView.getLayoutParams() : vMainContent.getLayoutParams());
		RelativeLayout.LayoutParams anchorTopRule = (RelativeLayout.LayoutParams) vAnchorTop.getLayoutParams();
		RelativeLayout.LayoutParams anchorBottomRule = (RelativeLayout.LayoutParams) vAnchorBottom.getLayoutParams();

		// A top anchor that overlays the content, or a screen with no toolbar, pins the anchor to
		// the parent top. Otherwise it sits below the toolbar.
		if (mActivityConfiguration.hasToolbar() && !mActivityConfiguration.isAnchorTopOverlay()) {
			anchorTopRule.addRule(RelativeLayout.BELOW, vToolbar.getId());
		}
		else {
			anchorTopRule.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		// In overlay mode the content starts at the same top edge as the anchor, so the anchor
		// draws over it. Otherwise the content starts below the anchor.
		if (mActivityConfiguration.isAnchorTopOverlay()) {
			mainRule.addRule(RelativeLayout.ALIGN_TOP, vAnchorTop.getId());
		}
		else {
			mainRule.addRule(RelativeLayout.BELOW, vAnchorTop.getId());
		}

		anchorBottomRule.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// In overlay mode the content runs to the bottom edge of the bottom anchor. Otherwise it
		// stops above the anchor.
		if (mActivityConfiguration.isAnchorBottomOverlay()) {
			mainRule.addRule(RelativeLayout.ALIGN_BOTTOM, vAnchorBottom.getId());
		}
		else {
			mainRule.addRule(RelativeLayout.ABOVE, vAnchorBottom.getId());
		}

		// In a RelativeLayout, later children draw on top of earlier ones. This order stacks
		// content, then anchors, then shadows, then the bars, so the bars and anchors always sit
		// over the content.
		if (mActivityConfiguration.hasScrollView()) {
			vScrollView.bringToFront();
		}
		else {
			vMainContent.bringToFront();
		}

		vAnchorTop.bringToFront();
		vAnchorBottom.bringToFront();

		if (mActivityConfiguration.hasToolbar()) {
			if (vToolbarShadow != null) {
				vToolbarShadow.bringToFront();
			}
			vToolbar.bringToFront();
		}

		if (mActivityConfiguration.hasBottomBar()) {
			if (vBottomBarShadow != null) {
				vBottomBarShadow.bringToFront();
			}
			vBottomBar.bringToFront();
		}
	}

	/**
	 * Checks the current network connection and displays an error if we are unable to connect.
	 */
	protected void checkConnectionAndDisplayPrompt() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		boolean connected = netInfo != null && netInfo.isConnectedOrConnecting();
		if (!connected) {
			// The prompt is only informative. Creation carries on, and data loading is still
			// attempted.
			OfflinePrompt.newInstance(getString(R.string.app_name)).show(getFragmentManager(), "OfflinePrompt");
		}
	}

	/**
	 * Checks the page data object to see if a URL should be loaded or data handed over directly.
	 */
	protected void analyzePageDataAndCallMethod() {
		// A non-empty url takes precedence over data. When both are empty, or no PageData is
		// present, neither onDataReady nor loading runs.
		if (mPageData != null) {
			/** load the url with the loading dialog, otherwise hand the provided data to onDataReady() */
			if (!TextUtils.isEmpty(mPageData.getUrl())) {
				loadDataFromRoute(mPageData.getUrl());
			}
			else if (!TextUtils.isEmpty(mPageData.getData())) {
				onDataReady(mPageData.getData(), NO_REQUEST_MADE);
			}
		}
	}

	/**
	 * Simple loading template used to retrieve the all page data from a server before the data is used to populate the
	 * underlying views. This only handles GET requests, not POST or PUT.
	 *
	 * @param url URL of the data we wish to obtain
	 */
	protected void loadDataFromRoute(String url) {
		// The dialog is cancelable(false). Every callback branch below dismisses it before handing
		// off to subclass code, so that a success, an error status or an IOException never leaves
		// the dialog stuck on screen.
		showLoadingDialog();
		Request request = new Request.Builder()
				.url(url)
				.get()
				.build();

		OkHttpUtils.getClient(this)
				.newCall(request)
				.enqueue(new MainThreadCallback() {

					@Override
					public void onSuccess(String responseBody, int code) {
						hideLoadingDialog();
						onDataReady(responseBody, code);
					}

					@Override
					public void onFailure(String responseBody, int code) {
						hideLoadingDialog();
						onRequestError(responseBody, code);
					}

					@Override
					public void onException(IOException e) {
						hideLoadingDialog();
						onRequestException(e);
					}
				});
	}

	/**
	 * Called with the data from a {@link #loadDataFromRoute(String)} request or from the page data. Sub classes may
	 * override this to populate their views.
	 *
	 * @param responseBody The response body if successful.
	 * @param responseCode The response code of the request.
	 */
	protected void onDataReady(String responseBody, int responseCode) {
	}

	protected void onRequestException(IOException exception) {
	}

	protected void onRequestError(String responseBody, int responseCode) {
		Toast.makeText(BaseActivity.this, responseBody, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoginStatusChanged(SessionManager.LoginStatusEvent status) {

	}

	/**
	 * Configurations supported for the toolbar supported by {@link BaseActivity}
	 */
	private void ensureToolbar() {
		if (vToolbar != null) {
			setSupportActionBar(vToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			ViewCompat.setElevation(vToolbar, getResources().getDimensionPixelOffset(R.dimen.toolbar_elevation));

			/** Below API 21 there is no elevation shadow, so a separate view draws the shadow behind the toolbar */
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				vToolbarShadow = new View(this);
				vMainContentContainer.addView(vToolbarShadow);
				/* Setup so we can invalidate()  shadow size when dimensions are known */
				vToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener waits for the first layout pass that yields a non-zero
						// size, then removes itself, so the bitmap is built only once.
						if (vToolbar.getHeight() > 0 && vToolbar.getWidth() > 0) {
							vToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							int thickness = getResources().getDimensionPixelOffset(R.dimen.shadow_thickness);
							int width = vToolbar.getWidth();
							int height = vToolbar.getHeight() + thickness; // allow for shadow

							RelativeLayout.LayoutParams shadowRules = (RelativeLayout.LayoutParams) vToolbarShadow
									.getLayoutParams();
							shadowRules.addRule(RelativeLayout.ALIGN_TOP, vToolbar.getId());
							shadowRules.height = height;

							/** add wrapper to main so view can represent a shadow + toolbar */
							int[] curve = new int[]{
									0, 0, 0, thickness
							};
							int[] curveReverse = new int[]{
									0, 0, 0, thickness
							};

							Paint shadowPaint = AppUtils.getShadowPaint(BaseActivity.this);

							@ColorInt int color = ContextCompat.getColor(BaseActivity.this, R.color.primary);
							Bitmap complete = AppUtils.getBackgroundWithShadow(color, shadowPaint, width, height,
									curve, curveReverse);

							vToolbarShadow.setBackground(new BitmapDrawable(getResources(), complete));
							vToolbarShadow.requestLayout();
						}
					}
				});
				vToolbarShadow.bringToFront();
			}

			// This white background is set after the shadow setup. Pre-21, the shadow view's own
			// bitmap still draws the primary color behind the toolbar.
			vToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			vToolbar.bringToFront();
		}
	}


	protected void configureToolbar() {
		/** hide the custom toolbar view if present, by default **/
		View customToolbar = vToolbar.findViewById(R.id.custom_toolbar);
		if (customToolbar != null) {
			customToolbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Used to configure the Bottom Bar per each {@link BaseActivity} or sub classes.
	 */
	private void ensureBottomBar() {
		// Making the stub visible inflates the bar, and only then can R.id.bottom_bar be found.
		// Before that call, vBottomBar would be null.
		findViewById(R.id.bottom_bar_stub).setVisibility(View.VISIBLE);
		vBottomBar = (BottomBar) findViewById(R.id.bottom_bar);

		/** Below API 21 a separate shadow view is prepared, otherwise the elevation attribute is used */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			vBottomBarShadow = new View(this);
			((ViewGroup) vMainContentContainer.getParent()).addView(vBottomBarShadow);
			/* Setup so we can invalidate()  shadow size when dimensions are known */
			vBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (vBottomBar.getHeight() > 0 && vBottomBar.getWidth() > 0) {
						vBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int thickness = getResources().getDimensionPixelOffset(R.dimen.shadow_thickness);
						int width = vBottomBar.getWidth();
						int height = vBottomBar.getHeight() + thickness; // allow for shadow

						RelativeLayout.LayoutParams shadowRules = (RelativeLayout.LayoutParams)
								vBottomBarShadow.getLayoutParams();
						shadowRules.addRule(RelativeLayout.ALIGN_BOTTOM, vBottomBar.getId());
						shadowRules.height = height;

						/** add wrapper to main so view can represent a shadow + bottom bar */
						int[] curve = new int[]{
								0, 0, 0, thickness
						};
						int[] curveReverse = new int[]{
								0, thickness, 0, 0
						};

						Paint shadowPaint = AppUtils.getShadowPaint(BaseActivity.this);

						Bitmap complete = AppUtils.getBackgroundWithShadow(Color.TRANSPARENT, shadowPaint, width,
								height, curve, curveReverse);

						vBottomBarShadow.setBackground(new BitmapDrawable(getResources(), complete));
						// Here the shadow bitmap is built but the view is then hidden. The bar
						// draws no visible shadow until something makes this view visible again.
						vBottomBarShadow.setVisibility(View.GONE);
					}
				}
			});
			vBottomBar.requestLayout();
		}
		else{
			vBottomBar.setBackgroundColor(Color.WHITE);
			// From API 21 on, the platform elevation draws the shadow. A 4dp elevation becomes
			// pixels using the screen density.
			vBottomBar.setElevation(BBUtils.dpToPx(4, this));
		}
	}

	/**
	 * Sub classes may override this to configure the bottom bar.
	 */
	protected void configureBottomBar() {

	}

	/**
	 * Shows a logo in the action bar and hides the title.
	 *
	 * @param logo Drawable to show in the action bar
	 */
	protected void showToolbarLogo(Drawable logo) {
		if (getSupportActionBar() != null && vToolbar != null) {
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			vToolbar.setLogo(logo);
		}
	}

	protected void showToolbarTitle(String title) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(title);
		}
	}

	/**
	 * Hides the action bar logo and title.
	 */
	protected void hideToolbarLogoAndTitle() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayUseLogoEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * Shows the {@link Toolbar} and its shadow, if any.
	 */
	protected void showToolbar() {
		if (vToolbar != null) {
			vToolbar.setVisibility(View.VISIBLE);
		}
		if (vToolbarShadow != null) {
			vToolbarShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the {@link Toolbar} and its shadow, if any.
	 */
	protected void hideToolbar() {
		if (vToolbar != null) {
			vToolbar.setVisibility(View.GONE);
		}
		if (vToolbarShadow != null) {
			vToolbarShadow.setVisibility(View.GONE);
		}
	}

	/**
	 * Used where navigation should not be a option in the Action Bar
	 */
	protected void hideToolbarHome() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	/**
	 * Shows the {@link BottomBar}
	 */
	protected void showBottomBar() {
		if (vBottomBar != null) {
			vBottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the {@link BottomBar}
	 */
	protected void hideBottomBar() {
		if (vBottomBar != null) {
			vBottomBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow enabled in ensureToolbar() simply finishes this activity, rather than
		// navigating to a parent.
		switch (item.getItemId()) {
			case android.R.id.home:
				/** home closes this activity */
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected void buildLoadingDialog() {
		mLoadingDialog = new MaterialDialog.Builder(this)
				.progress(true, 0)
				.cancelable(false)
				.build();
	}

	public void showLoadingDialog() {
		showLoadingDialog(getString(R.string.loading));
	}

	/**
	 * mLoadingDialog exists only after setContentViewAndInitVars() has run. Calling this before
	 * that point would fail.
	 */
	public void showLoadingDialog(String message) {
		mLoadingDialog.setContent(message);
		mLoadingDialog.show();
	}

	public void hideLoadingDialog() {
		mLoadingDialog.dismiss();
	}

	/**
	 * Moves focus to {@link #vMainContentContainer}, taking it away from its children
	 */
	public void clearFocus() {
		vMainContentContainer.requestFocus();
	}

	public ViewGroup getMainContentContainer() {
		return vMainContentContainer;
	}

	public Toolbar getToolbar() {
		return vToolbar;
	}

	public ScrollView getScrollView() {
		return vScrollView;
	}

	public LinearLayout getMainContent() {
		return vMainContent;
	}

	public BottomBar getBottomBar() {
		return vBottomBar;
	}

	public PageData getPageData() {
		return mPageData;
	}

	public ActivityConfiguration getActivityConfiguration() {
		return mActivityConfiguration;
	}
}
