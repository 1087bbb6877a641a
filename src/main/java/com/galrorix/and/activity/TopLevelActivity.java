/*
 * Hosts the app's bottom-tab home screen: selecting a tab swaps a fragment into fragment_container
 * and restyles, shows or hides the toolbar, while intents carrying NAVIGATE_TO_DATA pick a tab or
 * push an overlay fragment. doCreate inflates the layout and builds a React Native instance
 * manager, and the pause, resume and destroy hooks pass those host events on to it. One stored
 * animator, mToolbarAnimator, is shared by the hide and show slides, so each new slide cancels or
 * detaches the previous one before it starts. The static search type set on tab changes is read
 * back through getSearchType, and Back steps through the shop's inner tabs and then to the shop
 * tab before leaving.
 */
package com.galrorix.and.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.and.galrorix.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.fragment.AccountFragment;
import com.galrorix.and.fragment.CookingFragment;
import com.galrorix.and.fragment.NotificationsFragment;
import com.galrorix.and.fragment.RewardsFragment;
import com.galrorix.and.fragment.ShopFragment;
import com.galrorix.and.fragment.StoresFragment;
import com.galrorix.and.fragment.WebViewFragment;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.galrorix.and.util.TypefaceUtils;
import com.google.android.gms.maps.model.LatLng;
import com.reactnativeleanplum.RNLeanplumPackage;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Request;

import utils.BBUtils;

/**
 * Implements the React back-button handler, so JavaScript can hand an unhandled Back press to
 * invokeDefaultOnBackPressed, which applies this activity's own Back rules.
 */
public class TopLevelActivity extends OmahaBaseActivity implements DefaultHardwareBackBtnHandler
{
    /**
     * Values of the int extra under NAVIGATE_TO_DATA that followLinkIfDeepLink maps to a tab or
     * overlay; -1 is its marker for no link, so a new destination must not use that value.
     */
    public static final int NAVIGATE_TO_SIGN_IN = 0;
    public static final int NAVIGATE_TO_STORES = 1;
    public static final int NAVIGATE_TO_SHOP = 2;
    public static final int NAVIGATE_TO_REWARDS = 3;
    public static final int NAVIGATE_TO_COOKING = 4;
    public static final int NAVIGATE_TO_NOTIFICATIONS = 5;

    /**
     * Values held in sSearchType and limited by the SearchType annotation.
     */
    public static final int SEARCH_TYPE_SHOP = 0;
    public static final int SEARCH_TYPE_GIFTING = 1;
    public static final int SEARCH_TYPE_COOKING = 2;

    /**
     * Intent extra key for the destination int; followLinkIfDeepLink ignores intents without it.
     */
    public static final String NAVIGATE_TO_DATA = "com.galrorix.and.activity.TopLevelActivity.NAVIGATE_TO_DATA";

    /**
     * Tag under which the shop tab's fragment is committed, so onBackPressed can find it again and
     * drive its inner tabs.
     */
    private static final String SHOP_FRAGMENT_TAG = "com.galrorix.and.activity.TopLevelActivity.SHOP_FRAGMENT_TAG";

    /**
     * Base duration in milliseconds for one full toolbar height of travel; hide and show scale it
     * by the distance left, so a toolbar halfway out takes 100 ms.
     */
    public static final int DURATION_ANIMATE_TOOLBAR = 200;

    /**
     * Extra key for a URL that cooking and shop links open in a separate web view activity.
     */
    public static final String URL_STRING = "com.galrorix.and.activity.TopLevelActivity.URL_STRING";

    /**
     * Request code for the address search started from a stores link; onActivityResult checks it
     * before passing the result on to the stores fragment.
     */
    private static final int REQUEST_LATLNG = 0;

    /**
     * Tag of the stores overlay fragment, which onActivityResult uses to find it when the address
     * search returns.
     */
    private static final String STORES_FRAGMENT_TAG = "com.galrorix.and.activity.TopLevelActivity.STORES_FRAGMENT_TAG";

    /**
     * Static, so the value is shared by every instance and outlives the activity; it stays 0,
     * which is SEARCH_TYPE_SHOP, until a tab is first selected.
     */
    private static int sSearchType;

    /**
     * The single animator, either one ObjectAnimator or a set with the shadow, for the toolbar
     * slide; hide and show replace it after cancelling a running one, so only one slide runs at a
     * time.
     */
    private Animator mToolbarAnimator;

    /**
     * Null until doCreate builds it, which is why each lifecycle hook checks it before use.
     */
    private ReactInstanceManager mReactInstanceManager;

    /**
     * Source-only constraint that lets lint flag getSearchType results compared with anything but
     * the three SEARCH_TYPE constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEARCH_TYPE_SHOP, SEARCH_TYPE_GIFTING, SEARCH_TYPE_COOKING})
    @interface SearchType {
    }


    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        super.doCreate(savedInstanceState);
        // attachToRoot is true, so the tab layout is added to vMainContent at once instead of
        // being returned for the caller to add.
        LayoutInflater.from(this).inflate(R.layout.top_level_activity, vMainContent, true);

        //ReactNative setup
        mReactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new RNLeanplumPackage(getApplication()))
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();

        // Handles a link in the launching intent; a link delivered later to this same instance
        // arrives through onNewIntent instead.
        followLinkIfDeepLink(getIntent());
    }

    /**
     * Runs on each start, so the cooking badge reflects timers that were started or stopped while
     * this screen was hidden, and the status bar styling is applied again.
     */
    @Override
    protected void doStart()
    {
        if (!BBUtils.isEmpty(vBottomBar))
        {
            BottomBarTab tab = vBottomBar.getTabWithId(R.id.tab_cooking);
            // The badge image shows while any cooking timer is active and is hidden otherwise.
            if (Timer.areTimersActive(this))
            {
                tab.showBadgeImage();
                tab.setBadgeImageDrawable(R.drawable.badge);
            }
            else
            {
                tab.hideBadgeImage();
            }
        }

        //Make status bar red and keep it that way!
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.cooking_red));
        // Clears only the light-status-bar bit and keeps the other system UI flags, so the status
        // bar icons draw light on the red background.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void doPause() {
        // The base pause runs first, then the React instance is told its host paused; resume and
        // destroy follow the same order.
        super.doPause();

        if (mReactInstanceManager != null)
        {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void doResume()
    {
        super.doResume();

        if (mReactInstanceManager != null)
        {
            // Passing this as the back handler routes Back presses that JavaScript does not handle
            // to invokeDefaultOnBackPressed.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void doDestroy() {
        super.doDestroy();

        if (mReactInstanceManager != null)
        {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Goes through onBackPressed below, so a Back coming from JavaScript follows the same
        // shop-tab rules as a hardware Back.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the stores overlay by its tag; if that overlay is no longer attached the result
        // is dropped.
        StoresFragment stores = (StoresFragment) getSupportFragmentManager().findFragmentByTag(STORES_FRAGMENT_TAG);
        // All three must hold, so a cancelled search or another request code leaves the stores
        // fragment unchanged.
        if (requestCode == REQUEST_LATLNG && resultCode == RESULT_OK && stores != null)
        {
            // An Address extra takes precedence; otherwise the LatLng extra is read, and
            // setLocation gets whichever one the search returned.
            if (data.hasExtra(GoogleAddressSearchActivity.ADDRESS_DATA))
            {
                stores.setLocation((Address) data.getParcelableExtra(GoogleAddressSearchActivity.ADDRESS_DATA));
            }
            else
            {
                stores.setLocation((LatLng) data.getParcelableExtra(GoogleAddressSearchActivity.LATLNG_DATA));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Uses the same routing as doCreate, so a link sent to an existing instance behaves like
        // one that started it.
        followLinkIfDeepLink(intent);
    }

    /**
     * Reads NAVIGATE_TO_DATA; -1 means the intent is not a deep link. Only the cooking and shop
     * destinations also open URL_STRING, in a web view. Stores shows the store finder and asks for
     * an address; notifications shows the inbox.
     */
    private void followLinkIfDeepLink(Intent intent)
    {
        // The default of -1 stands for no link; 0 is a real destination (sign-in), so it could not
        // serve as the default.
        int destination = intent.getIntExtra(NAVIGATE_TO_DATA, -1);

        if (destination != -1)
        {
            switch (destination)
            {
                case NAVIGATE_TO_COOKING:
                    vBottomBar.selectTabWithId(R.id.tab_cooking);
                    if (intent.hasExtra(URL_STRING))
                    {
                        launchUrlInWebViewActivity(intent.getStringExtra(URL_STRING));
                    }
                    break;

                case NAVIGATE_TO_REWARDS:
                    vBottomBar.selectTabWithId(R.id.tab_rewards);
                    break;

                case NAVIGATE_TO_SHOP:
                    vBottomBar.selectTabWithId(R.id.tab_shop);
                    if (intent.hasExtra(URL_STRING))
                    {
                        launchUrlInWebViewActivity(intent.getStringExtra(URL_STRING));
                    }
                    break;

                case NAVIGATE_TO_SIGN_IN:
                    // Sign-in links are served by selecting the account tab.
                    vBottomBar.selectTabWithId(R.id.tab_account);
                    break;

                case NAVIGATE_TO_STORES:
                    // The stores overlay goes on the back stack so that Back or the next tab
                    // change removes it, and it is tagged so that onActivityResult can find it
                    // when the address search started next returns.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, StoresFragment.newInstance(), STORES_FRAGMENT_TAG).addToBackStack(null).commit();
                    // Starts the address search straight away; its answer comes back through
                    // onActivityResult under REQUEST_LATLNG.
                    startActivityForResult(AppUtils.getIntent(this, GoogleAddressSearchActivity.class), REQUEST_LATLNG);
                    break;

                case NAVIGATE_TO_NOTIFICATIONS:
                    // No tag is given, so this overlay is reached only through the back stack,
                    // from which Back or the next tab change pops it.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, NotificationsFragment.newInstance()).addToBackStack(null).commit();
                    break;

                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    protected ActivityConfiguration buildActivityConfiguration()
    {
        // Asks the base activity for a toolbar, top overlay anchoring, a scroll view, a bottom bar
        // and a login-status listener, the pieces this class uses through vToolbar, vBottomBar and
        // onLoginStatusChanged.
        return new ActivityConfiguration.Builder()
                .hasToolbar()
                .setAnchorTopOverlay(true)
                .hasScrollView()
                .hasBottomBar()
                .hasLoginStatusListener()
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Picks the menu by current tab; the invalidateOptionsMenu calls in the tab listener make
        // this run again after each switch.
        MenuInflater inflater = getMenuInflater();

        switch (vBottomBar.getCurrentTabId())
        {
            case R.id.tab_shop:
                inflater.inflate(R.menu.top_level_shop_menu, menu);
                break;

            case R.id.tab_cooking:
                inflater.inflate(R.menu.cooking_menu, menu);
                break;

            case R.id.tab_rewards:
                inflater.inflate(R.menu.top_level_rewards_menu, menu);
                break;

            // Account and any other tab get an empty menu, yet true is still returned below.
            case R.id.tab_account:
            default:
                break;
        }

        return true;
    }

    @Override
    protected void configureBottomBar()
    {
        // Builds the tabs from top_level_tabs, styles them and then installs the listener that
        // drives every tab change.
        vBottomBar.setItems(R.xml.top_level_tabs);
        vBottomBar.setInActiveTabColor(ContextCompat.getColor(this, R.color.top_level_tab_inactive));
        vBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.top_level_tab_active));
        vBottomBar.setTabTitleTextAppearance(R.style.TopLevelBottomBarText);

        LinearLayout tabContainer = (LinearLayout) vBottomBar.findViewById(R.id.bb_bottom_bar_item_container);
        // Applies the regular font to each tab title; the casts require every child of the tab
        // container to be a BottomBarTab holding a bb_bottom_bar_title TextView.
        for (int i = 0; i < tabContainer.getChildCount(); i++)
        {
            BottomBarTab child = (BottomBarTab) tabContainer.getChildAt(i);
            TextView childText = (TextView) child.findViewById(R.id.bb_bottom_bar_title);
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", childText);
        }

        vBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Ping the server on every tab change; the response is ignored.
                Request request = new Request.Builder()
                        .url(AppUtils.addBaseUrl(getString(com.bb.toolbelt.R.string.base_url), getString(R.string.route_ping)))
                        .build();

                // The call is enqueued, so the tab switch does not wait for it, and the empty
                // callbacks mean a failed ping has no effect.
                OkHttpUtils.getClient(TopLevelActivity.this)
                        .newCall(request)
                        .enqueue(new MainThreadCallback() {
                            @Override
                            public void onSuccess(String responseBody, int responseCode) {
                            }

                            @Override
                            public void onFailure(String errorMessage, int responseCode) {
                            }

                            @Override
                            public void onException(IOException e) {
                            }
                        });

                hideToolbarHome();

                Fragment fragment = null;
                // Stays null for every tab except shop, the only tab fragment that is later looked
                // up by tag.
                String fragmentTag = null;
                switch (tabId)
                {
                    case R.id.tab_cart:
                        // The cart tab shows a web view fragment marked as hosted in this activity
                        // and given cart_url before it is committed.
                        WebViewFragment webViewFragment = WebViewFragment.newInstance(0);
                        webViewFragment.setIsInTopLevelActivity(true);
                        webViewFragment.loadUrlInWebView(getString(R.string.cart_url));
                        fragment = webViewFragment;
                        configureToolbar(false, false, null);
                        invalidateOptionsMenu();
                        vToolbar.setOnClickListener(null);
                        // The toolbar slides away first; its menu, logo and title are cleared only
                        // once the slide ends, so they do not change while still on screen.
                        hideToolbarAnimate(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                invalidateOptionsMenu();
                                hideToolbarLogoAndTitle();
                            }
                        });

                        // Tabs with no search of their own still reset the type to shop, so a
                        // cooking type from an earlier tab does not carry over.
                        sSearchType = SEARCH_TYPE_SHOP;
                        break;

                    case R.id.tab_cooking:
                        fragment = CookingFragment.newInstance();
                        configureToolbar(false, true, getString(R.string.search_hint_cooking));
                        invalidateOptionsMenu();
                        showToolbarTitle(getString(R.string.cooking));
                        styleToolbarWhite();
                        vToolbar.setOnClickListener(null);
                        vToolbar.setTitleTextColor(ContextCompat.getColor(TopLevelActivity.this, R.color.title_color_default));
                        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);
                        // Brings back a toolbar that the cart, account or logged-out rewards tab
                        // may have hidden.
                        showToolbarAnimate(null);

                        sSearchType = SEARCH_TYPE_COOKING;
                        break;

                    case R.id.tab_shop:
                        fragment = ShopFragment.newInstance();
                        invalidateOptionsMenu();
                        styleToolbarWhite();
                        // Shop is the only tab that shows the logo, together with the steak search
                        // hint.
                        configureToolbar(true, true, getString(R.string.search_hint_steaks));
                        showToolbarAnimate(null);
                        vToolbar.setOnClickListener(null);
                        vToolbar.setTitleTextColor(ContextCompat.getColor(TopLevelActivity.this, R.color.title_color_default));
                        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

                        sSearchType = SEARCH_TYPE_SHOP;
                        fragmentTag = SHOP_FRAGMENT_TAG;
                        break;

                    case R.id.tab_rewards:
                        fragment = RewardsFragment.newInstance();
                        configureToolbar(false, false, null);
                        // Logged-in users get the charcoal rewards toolbar slid in at once;
                        // otherwise the toolbar slides away and is restyled only when the slide
                        // ends, ready for onLoginStatusChanged to slide it back in on sign-in.
                        if (SessionManager.getInstance().isLoggedInLocal(TopLevelActivity.this))
                        {
                            invalidateOptionsMenu();
                            styleToolbarRewards();
                            hideToolbarLogoAndTitle();
                            vToolbar.setOnClickListener(null);
                            vToolbar.setTitleTextColor(ContextCompat.getColor(TopLevelActivity.this, R.color.title_color_default));
                            showToolbarAnimate(null);
                        }
                        else
                        {
                            hideToolbarAnimate(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    invalidateOptionsMenu();
                                    styleToolbarRewards();
                                    hideToolbarLogoAndTitle();
                                    vToolbar.setOnClickListener(null);
                                    vToolbar.setTitleTextColor(ContextCompat.getColor(TopLevelActivity.this, R.color.title_color_default));
                                }
                            });
                        }

                        // These run at once in both branches; the logged-out branch repeats them
                        // when its hide ends.
                        vToolbar.setOnClickListener(null);
                        vToolbar.setTitleTextColor(ContextCompat.getColor(TopLevelActivity.this, R.color.title_color_default));
                        sSearchType = SEARCH_TYPE_SHOP;
                        break;

                    case R.id.tab_account:
                        fragment = AccountFragment.newInstance();
                        configureToolbar(false, false, null);
                        invalidateOptionsMenu();
                        vToolbar.setOnClickListener(null);
                        // As with the cart tab, the toolbar leaves first and its menu and logo are
                        // cleared when the slide ends.
                        hideToolbarAnimate(new AnimatorListenerAdapter()
                        {
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                invalidateOptionsMenu();
                                hideToolbarLogoAndTitle();
                            }
                        });

                        sSearchType = SEARCH_TYPE_SHOP;
                        break;
                }

                // Tab ids not handled above leave fragment null, so the current fragment stays in
                // place.
                if (fragment != null)
                {
                    // A store finder or inbox that a link put over the tab goes first.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Only the shop fragment gets a tag, and this commit is not added to the back
                    // stack, so Back never returns to an earlier tab's fragment.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment, fragmentTag)
                            .commit();
                }
            }
        });
    }

    /**
     * Static, so it can be read without a reference to the activity; it reports the tab last
     * selected in any instance.
     */
    @SearchType
    public static int getSearchType()
    {
        return sSearchType;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only menu_search is handled here, by opening SearchActivity; every other item goes to
        // the base class.
        if (id == R.id.menu_search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivity(searchIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Base-class hook that applies the bold font to the toolbar title and shows the custom toolbar
     * view if present; the three-argument overload below then decides per tab which parts of it
     * stay visible.
     */
    @Override
    protected void configureToolbar()
    {
        AppUtils.styleToolbarTextView(vToolbar, "fonts/ProximaNova-Sbold.otf", com.bb.toolbelt.R.dimen.text_medium);

        View customToolbar = vToolbar.findViewById(R.id.custom_toolbar);
        if (customToolbar != null)
        {
            customToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Boolean flags are unboxed in the visibility tests, so both must be non-null; callers
     * here pass literals. The custom toolbar shows when either flag is on, and a null hint keeps
     * the hint set earlier.
     */
    protected void configureToolbar(Boolean showLogo, Boolean showSearch, String hint)
    {
        View customToolbar = vToolbar.findViewById(R.id.custom_toolbar);
        if (customToolbar != null)
        {
            customToolbar.setVisibility(showLogo || showSearch ? View.VISIBLE : View.GONE);
        }

        // Toolbar logo
        View logo = vToolbar.findViewById(R.id.toolbar_logo);
        if (logo != null)
        {
            logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
        }

        // Toolbar search EditText
        final EditText searchBar = (EditText) vToolbar.findViewById(R.id.toolbar_search);
        if (searchBar != null)
        {
            searchBar.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            if (hint != null)
            {
                searchBar.setHint(hint);
            }

            // The search field never takes typing itself: on gaining focus it drops focus and
            // opens SearchActivity, so a tap acts as a button, and dropping focus lets the next
            // tap fire again. Each call replaces the earlier listener rather than adding one.
            searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        searchBar.clearFocus();
                        Intent searchIntent = new Intent(TopLevelActivity.this, SearchActivity.class);
                        startActivity(searchIntent);
                    }
                }
            });
        }
    }

    @Override
    public void onLoginStatusChanged(SessionManager.LoginStatusEvent event)
    {
        if (!BBUtils.isEmpty(vBottomBar))
        {
            // Only the rewards tab's toolbar depends on login, so only that tab reacts: signing in
            // slides the toolbar in and signing out slides it away.
            if (vBottomBar.getCurrentTabId() == R.id.tab_rewards)
            {
                if (event.isLoggedIn)
                {
                    showToolbarAnimate(null);
                }
                else
                {
                    hideToolbarAnimate(null);
                }
            }
        }
    }

    private void styleToolbarWhite()
    {
        // Restores the primary-colour toolbar and turns off the custom view that
        // styleToolbarRewards turns on.
        getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        getSupportActionBar().setCustomView(null);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    private void styleToolbarRewards()
    {
        // Charcoal background plus a centred rewards logo; forceLayout marks the toolbar for a
        // fresh layout before the logo is placed.
        getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.charcoal));

        getSupportActionBar().setCustomView(null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getToolbar().forceLayout();
        AppUtils.setToolbarLogoCentered(this, R.drawable.steaklover_rewards_logo, com.bb.toolbelt.R.color.white, false, 0);
    }

    @Override
    public void onBackPressed() {
        // The shop fragment is attached under SHOP_FRAGMENT_TAG whenever the shop tab is current
        // and no store finder or inbox from a link is over it (Back takes those off first). Back
        // goes first to the shop's first inner tab, then exits.
        if (vBottomBar.getCurrentTabId() == R.id.tab_shop && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ShopFragment shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag(SHOP_FRAGMENT_TAG);
            // Index 0 is the shop's first inner tab; from any other index Back goes there first,
            // and a second Back leaves.
            if (shopFragment.getSelectedTabIndex() > 0) {
                shopFragment.clickTab(0);
            }
            else {
                super.onBackPressed();
            }
        }
        else if (vBottomBar.getCurrentTabId() != R.id.tab_shop) {
            vBottomBar.selectTabWithId(R.id.tab_shop);
        }
        else {
            // Shop tab with an overlay on the back stack: the default handling pops that overlay.
            super.onBackPressed();
        }
    }

    /**
     * Slides the toolbar and its shadow up by their own height, then sets them GONE. When the
     * toolbar is already not visible it only calls the listener, so a tab's deferred styling
     * still runs; a null toolbar does nothing.
     */
    protected void hideToolbarAnimate(@Nullable AnimatorListenerAdapter listener)
    {
        // A toolbar that is VISIBLE but mid-slide also takes this path, so a running show is cut
        // off and turned round from its current position.
        if (vToolbar != null && vToolbar.getVisibility() == View.VISIBLE)
        {
            if (mToolbarAnimator != null)
            {
                if (mToolbarAnimator.isRunning())
                {
                    // Here cancel comes before removeAllListeners, so the interrupted animator's
                    // end listeners fire once during the cancel.
                    mToolbarAnimator.cancel();
                }

                mToolbarAnimator.removeAllListeners();
            }

            // Generate the toolbar hide animator using the toolbar
            ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(
                    vToolbar, "translationY", vToolbar.getY(), -vToolbar.getHeight());
            // Duration scales with the distance left to travel: from Y 0 with height 200 it is (0
            // + 1) × 200 = 200 ms; from Y -100 it is (-0.5 + 1) × 200 = 100 ms.
            int animDurationToolbar = (int)((vToolbar.getY() / vToolbar.getHeight() + 1) * DURATION_ANIMATE_TOOLBAR);
            toolbarAnim.setDuration(animDurationToolbar);

            // If a toolbar shadow exists generate the toolbar shadow hide animator & set both
            // it and the toolbar into the animator set
            if (vToolbarShadow != null)
            {
                // Generate a a toolbar shadow hide animator
                ObjectAnimator toolbarShadowAnim = ObjectAnimator.ofFloat(
                        vToolbarShadow, "translationY", vToolbarShadow.getY(), -vToolbarShadow.getHeight());
                // Same formula from the shadow's own position and height, so within the set the
                // two slides can finish at different times.
                int animDurationToolbarShadow = (int)((vToolbarShadow.getY() / vToolbarShadow.getHeight() + 1) * DURATION_ANIMATE_TOOLBAR);
                toolbarShadowAnim.setDuration(animDurationToolbarShadow);

                // Create the animation set to manage the animations together and set both animations
                mToolbarAnimator = new AnimatorSet();
                ((AnimatorSet) mToolbarAnimator).playTogether(toolbarAnim, toolbarShadowAnim);
            }

            // If a toolbar shadow does not exist set the base toolbar animator to the toolbar animator
            else
            {
                mToolbarAnimator = toolbarAnim;
            }

            // Hide the toolbar and its shadow once the animation ends
            mToolbarAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);

                    // GONE rather than INVISIBLE, so the toolbar stops taking layout space;
                    // showToolbarAnimate treats a toolbar that is not VISIBLE as one it must slide
                    // back in.
                    vToolbar.setVisibility(View.GONE);

                    if (vToolbarShadow != null)
                    {
                        vToolbarShadow.setVisibility(View.GONE);
                    }
                }
            });

            // If the caller provided a listener add it
            if (listener != null)
            {
                // Added after the listener that sets GONE, so the caller's onAnimationEnd runs
                // when the toolbar is already gone.
                mToolbarAnimator.addListener(listener);
            }

            // Start the animation on the animator set
            mToolbarAnimator.start();
        }
        else if (vToolbar != null && listener != null)
        {
            // The caller's end callback runs at once and synchronously, with the stored animator
            // passed as its argument, so deferred styling still happens even though no slide runs.
            listener.onAnimationEnd(mToolbarAnimator);
        }
    }

    /**
     * Show the toolbar using an animation.
     */
    protected void showToolbarAnimate(@Nullable AnimatorListenerAdapter listener)
    {
        // A toolbar still sliding away stays VISIBLE until its hide ends, so the show also runs
        // while an animator is running.
        if (vToolbar != null && (vToolbar.getVisibility() != View.VISIBLE
                || (mToolbarAnimator != null && mToolbarAnimator.isRunning())))
        {
            // The listeners are removed before the cancel, which would otherwise run the end
            // listeners of an interrupted hide (setting the toolbar GONE, the old tab's styling)
            // after the new tab has styled it.
            if (mToolbarAnimator != null)
            {
                mToolbarAnimator.removeAllListeners();

                if (mToolbarAnimator.isRunning())
                {
                    mToolbarAnimator.cancel();
                }
            }

            // Generate a toolbar show animator
            ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(
                    vToolbar, "translationY", vToolbar.getY(), 0);
            // Show durations use the distance back to 0: from Y -100 with height 200 it is -(-0.5)
            // × 200 = 100 ms, and from a fully hidden -200 it is 200 ms.
            int animDurationToolbar = (int)(-(vToolbar.getY() / vToolbar.getHeight()) * DURATION_ANIMATE_TOOLBAR);
            toolbarAnim.setDuration(animDurationToolbar);

            // If a toolbar shadow exists generate the toolbar shadow show animator & set both
            // it and the toolbar into the animator set
            if (vToolbarShadow != null)
            {
                // Generate a a toolbar shadow show animator
                ObjectAnimator toolbarShadowAnim = ObjectAnimator.ofFloat(
                        vToolbarShadow, "translationY", vToolbarShadow.getY(), 0);
                // Same formula from the shadow's own position and height.
                int animDurationToolbarShadow = (int)(-(vToolbarShadow.getY() / vToolbarShadow.getHeight()) * DURATION_ANIMATE_TOOLBAR);
                toolbarShadowAnim.setDuration(animDurationToolbarShadow);

                // Create the animation set to manage the animations together and set both animations
                mToolbarAnimator = new AnimatorSet();
                ((AnimatorSet) mToolbarAnimator).playTogether(toolbarAnim, toolbarShadowAnim);
            }

            // If no toolbar shadow exists, just set the toolbar animation into the base animator
            else
            {
                mToolbarAnimator = toolbarAnim;
            }

            if (listener != null)
            {
                mToolbarAnimator.addListener(listener);
            }

            // Made visible before the start, so the slide can be seen and the visibility tests
            // treat the toolbar as shown from here on.
            vToolbar.setVisibility(View.VISIBLE);

            if (vToolbarShadow != null)
            {
                vToolbarShadow.setVisibility(View.VISIBLE);
            }

            // Start the show animation
            mToolbarAnimator.start();
        }
    }

    public ReactInstanceManager getReactInstanceManager()
    {
        // Returns the instance built in doCreate, or null before doCreate has run.
        return mReactInstanceManager;
    }

    private void launchUrlInWebViewActivity(String url)
    {
        // Opens url in OmahaWebViewActivity with the toolbar logo and web view menu set; the tab
        // underneath stays selected.
        Intent webViewIntent = AppUtils.getIntentWebViewUrl(this, OmahaWebViewActivity.class, url);
        AppUtils.configureIntentForWebViewActivity(
                webViewIntent,
                new WebViewActivityConfiguration.Builder()
                        .setToolbarLogo(R.drawable.toolbar_logo)
                        .setMenuResource(R.menu.omaha_webview_activity_menu)
                        .build());
        startActivity(webViewIntent);
    }
}
