/*
 * Hosts a single WebViewFragment under a toolbar whose colors, logo, title, navigation icon and
 * menu come from a WebViewActivityConfiguration passed in the launching intent's extras. doCreate
 * reads that configuration, inflates the layout into the main content area, attaches the fragment
 * and then styles the toolbar from it. While the fragment reports a checkout confirmation, the
 * menu is not inflated and both back and home send the user to the top-level activity. Routes
 * passed to loadDataFromRoute are loaded in the fragment, and each start logs a page view when the
 * fragment already has a URL.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.fragment.WebViewFragment;
import com.galrorix.and.util.AppUtils;

import utils.BBUtils;

/**
 * A wrapper activity that exclusively hosts a {@link WebViewFragment}.
 */
public class OmahaWebViewActivity extends OmahaBaseActivity {

  private static final String FRAGMENT_TAG = "com.galrorix.and.activity.OmahaWebViewActivity.FRAGMENT_TAG";

  /**
   * Key under which callers put the parcelable configuration in the intent extras; the three
   * literals join into one constant string.
   */
  public static final String WEBVIEW_ACTIVITY_CONFIGURATION_DATA = "com.galrorix.and.activity.base" + ".OmahaWebViewActivity" + ".WEBVIEW_ACTIVITY_CONFIGURATION_DATA";

  protected WebViewFragment mFragment;
  protected WebViewActivityConfiguration mWebViewActivityConfiguration;

  @NonNull
  @Override
  protected ActivityConfiguration buildActivityConfiguration() {
    return new ActivityConfiguration.Builder().hasToolbar().build();
  }

  @Override
  protected void doCreate(Bundle savedInstanceState) {
    // Without extras the configuration stays null, so every later use first checks it with
    // BBUtils.isEmpty.
    if (!BBUtils.isEmpty(getIntent().getExtras())) {
      mWebViewActivityConfiguration =
        getIntent().getExtras().getParcelable(WEBVIEW_ACTIVITY_CONFIGURATION_DATA);
    }

    super.doCreate(savedInstanceState);

    View view = LayoutInflater.from(this).inflate(R.layout.webview_activity, vMainContent, false);
    vMainContent.addView(view);

    mFragment = new WebViewFragment();
    // The container id comes from the layout added just above, so the view must be inflated and
    // added before this transaction is built.
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.fragment_container, mFragment, FRAGMENT_TAG)
      .commit();

    AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

    configureWebViewActivity();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is inflated only when a configuration with a menu exists and the fragment is not in
    // checkout confirmation; returning true either way keeps the options menu enabled, empty or
    // not.
    if (!BBUtils.isEmpty(mWebViewActivityConfiguration) && mWebViewActivityConfiguration.hasMenu() && !mFragment.isCheckoutConfirmation()) {
      getMenuInflater().inflate(mWebViewActivityConfiguration.getMenuResource(), menu);

      if (mWebViewActivityConfiguration.hasToolbarIconAndTitleTint()) {
        // Each item icon gets the same tint as the toolbar title, so icons and title match.
        for (int i = 0; i < menu.size(); i++) {
          MenuItem menuItem = menu.getItem(i);

          AppUtils.tintDrawable(menuItem.getIcon(), mWebViewActivityConfiguration.getToolbarIconAndTitleTint());
        }
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // During checkout confirmation only the home button is handled here; every other item falls
    // through to the superclass.
    if (mFragment.isCheckoutConfirmation()) {
      if (item.getItemId() == android.R.id.home) {
        startActivity(AppUtils.getIntentSendToTopLevelActivity(this));
        return true;
      }
    } else if (!BBUtils.isEmpty(mWebViewActivityConfiguration) && mWebViewActivityConfiguration.hasMenu()) {
      if (item.getItemId() == R.id.menu_search) {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  private void configureWebViewActivity() {
    // Toolbar styling is skipped entirely without an action bar or a configuration; a logo takes
    // precedence over a title when both are set.
    if (getSupportActionBar() != null && !BBUtils.isEmpty(mWebViewActivityConfiguration)) {
      if (mWebViewActivityConfiguration.hasToolbarBackgroundColor()) {
        vToolbar.setBackgroundColor(mWebViewActivityConfiguration.getToolbarBackgroundColor());
      }

      if (mWebViewActivityConfiguration.hasToolbarLogo()) {
        showToolbarLogo(
          ContextCompat.getDrawable(this, mWebViewActivityConfiguration.getToolbarLogo()));
      } else if (mWebViewActivityConfiguration.hasTitle()) {
        showToolbarTitle(mWebViewActivityConfiguration.getTitle().toUpperCase());
      }

      if (mWebViewActivityConfiguration.hasToolbarNavigationIcon()) {
        vToolbar.setNavigationIcon(mWebViewActivityConfiguration.getToolbarNavigationIcon());
      }

      if (mWebViewActivityConfiguration.hasToolbarIconAndTitleTint()) {
        vToolbar.setTitleTextColor(mWebViewActivityConfiguration.getToolbarIconAndTitleTint());

        // The icon is read back after the optional replacement above, so a configured icon is
        // tinted as well, then set again so the toolbar shows the tinted drawable.
        Drawable navigationIconDrawable = vToolbar.getNavigationIcon();

        if (!BBUtils.isEmpty(navigationIconDrawable)) {
          AppUtils.tintDrawable(navigationIconDrawable, mWebViewActivityConfiguration.getToolbarIconAndTitleTint());

          vToolbar.setNavigationIcon(navigationIconDrawable);
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // A page view is recorded on each start only when the fragment already reports a non-empty
    // URL.
    if (mFragment != null && !TextUtils.isEmpty(mFragment.url())) {
      trackPageView(mFragment.url());
    }
  }

  @Override
  protected void loadDataFromRoute(String url) {
    loadUrlInWebView(url);
  }

  protected void loadUrlInWebView(String url) {
    mFragment.loadUrlInWebView(url);
  }

  protected void trackPageView(String url) {
    BaseOmahaAnalytics.getInstance().trackWebViewPageView(this, url);
  }

  @Override public void onBackPressed() {
    // Back never calls the superclass: during checkout confirmation it opens the top-level
    // activity without finishing this one, otherwise it just finishes.
    if (mFragment.isCheckoutConfirmation()) {
      startActivity(AppUtils.getIntentSendToTopLevelActivity(this));
    } else {
      finish();
    }
  }

  @Override
  protected void showToolbarLogo(Drawable logo) {
    super.showToolbarLogo(logo);
    applyToolbarLogoMargin();
  }

  private void applyToolbarLogoMargin() {
    // Scans the toolbar's children for the image view whose drawable is the same object as the
    // toolbar logo, then gives it medium top and bottom margins and a click that opens the
    // top-level activity.
    for (int i = 0, count = vToolbar.getChildCount(); i < count; i++) {
      final View child = vToolbar.getChildAt(i);
      if (child instanceof AppCompatImageView) {
        // Only the image view showing the toolbar logo is adjusted
        final AppCompatImageView childImageView = ((AppCompatImageView) child);
        if (childImageView.getDrawable() == vToolbar.getLogo()) {
          childImageView.setAdjustViewBounds(true);

          Toolbar.LayoutParams lp = (Toolbar.LayoutParams) childImageView.getLayoutParams();
          lp.bottomMargin = lp.topMargin = getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.spacing_medium);
          childImageView.setLayoutParams(lp);

          childImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(AppUtils.getIntentSendToTopLevelActivity(OmahaWebViewActivity.this));
            }
          });
        }
      }
    }
  }
}
