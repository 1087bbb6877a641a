/*
 * An address picker: a toolbar SearchView feeds queries to a hosted GoogleAddressSearchFragment,
 * and the chosen place is returned to the caller. A picked address row returns an Address under
 * ADDRESS_DATA. The current-location row asks LocationPermissionsSettingsManager for a location,
 * which arrives in onLocation and is returned as a LatLng under LATLNG_DATA. Pressing search
 * either picks the first loaded address, shows a no-results dialog, or sets mQuerySubmitted and
 * waits behind the loading dialog until the fragment's query completes. The manager needs the
 * lifecycle, permission-result and activity-result calls forwarded to it, in the order doCreate,
 * onStart and onStop.
 */
package com.galrorix.and.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.google.android.gms.maps.model.LatLng;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.adapter.GoogleAddressAdapter;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.fragment.GoogleAddressSearchFragment;
import com.galrorix.and.util.LocationPermissionsSettingsManager;
import com.galrorix.and.util.TypefaceUtils;

import java.lang.reflect.Field;
import java.util.List;

import utils.BBUtils;

//##################################################################################################
// Definition
//##################################################################################################

public class GoogleAddressSearchActivity extends OmahaBaseActivity implements LocationPermissionsSettingsManager.OnLocationListener
{
    ///----------------------------------------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------------------------------------

    public static final String ADDRESS_DATA = "com.galrorix.and.activity.GoogleAddressSearchActivity.ADDRESS_DATA";
    /**
     * Used only for the current-location result. A caller must check both this key and
     * ADDRESS_DATA, since exactly one of them is set per result.
     */
    public static final String LATLNG_DATA = "com.galrorix.and.activity.GoogleAddressSearchActivity.LATLNG_DATA";

    /**
     * This id is given to the location manager; onLocation receives an id as well but does not
     * check it.
     */
    public static final String LOCATION_MANAGER_ID = "com.galrorix.and.activity.GoogleAddressSearchActivity.LOCATION_MANAGER_ID";

    //----------------------------------------------------------------------------------------------
    // OmahaBaseActivity
    //----------------------------------------------------------------------------------------------

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration()
    {
        return new ActivityConfiguration.Builder()
                .hasToolbar()
                .build();
    }

    @Override
    protected void doCreate(Bundle savedInstanceState)
    {
        LayoutInflater.from(this).inflate(R.layout.google_address_search_activity, vMainContent, true);

        mFragment = GoogleAddressSearchFragment.newInstance();

        // The fragment is kept in mFragment, so the search and click callbacks call it directly
        // rather than looking it up again.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();

        // The snackbar container view is passed to the manager as the place for its messages, and
        // this activity is registered as its location listener.
        mLocationPermissionsSettingsManager = new LocationPermissionsSettingsManager(this, LOCATION_MANAGER_ID, findViewById(R.id.snackbar_container), this);
        mLocationPermissionsSettingsManager.onCreate();

        mFragment.setOnItemClickListener(new GoogleAddressAdapter.OnItemClickListener()
        {
            @Override
            public void onItemSelected(int viewType, Address address)
            {
                // The first argument is the row's view type: 0 for the current-location row and 1
                // for every address row, whatever its position.
                switch (viewType)
                {
                    // Current location row
                    case GoogleAddressAdapter.VIEW_TYPE_CURRENT_LOCATION:
                        mLocationPermissionsSettingsManager.getLocation();
                        break;

                    // Address row
                    case GoogleAddressAdapter.VIEW_TYPE_ADDRESS_ITEM:
                        finishWithResult(address);
                        break;
                }
            }
        });

        // The one callback object stored here is passed with every text change. It acts only when
        // a submit is waiting, so completions for queries typed without pressing search are
        // ignored here.
        mQueryCallback = new GoogleAddressSearchFragment.QueryCallback()
        {
            @Override
            public void onComplete(List<Address> addressList)
            {
                if (mQuerySubmitted)
                {
                    // The flag is cleared first, so one submit produces at most one finish or one
                    // no-results dialog.
                    mQuerySubmitted = false;
                    hideLoadingDialog();
                    clearFocus();

                    BBUtils.hideSoftInput(GoogleAddressSearchActivity.this);

                    if (addressList.isEmpty())
                    {
                        showNoResultsDialog();
                    }
                    else
                    {
                        // As a submit with results already loaded does, the first address is picked.
                        finishWithResult(addressList.get(0));
                    }
                }
            }

            @Override
            public void onCancel() {}
        };

        // While a submit is waiting, back cancels the fragment's query and clears the flag. Back
        // is consumed in every case, so the loading dialog never closes on back alone.
        mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (mQuerySubmitted)
                    {
                        mQuerySubmitted = false;
                        hideLoadingDialog();
                        mFragment.cancelQuery();
                    }

                    return true;
                }

                return false;
            }
        });

        // The no-results dialog is built once here and reused by both the submit path and the
        // query callback.
        buildNoResultsDialog();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        mLocationPermissionsSettingsManager.onStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        mLocationPermissionsSettingsManager.onStop();
    }

    //------------------------------------------------------------------------------------------------------
    // LocationPermissionsSettingsManager.OnLocationListener
    //------------------------------------------------------------------------------------------------------

    @Override
    public void onLocation(String permissionsId, Location location)
    {
        // Only latitude and longitude are kept from the Location; all other fields are dropped
        // from the result.
        finishWithResult(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    //------------------------------------------------------------------------------------------------------
    // Local
    //------------------------------------------------------------------------------------------------------

    private void finishWithResult(LatLng latLng)
    {
        // This overload serves the current-location path, and its sibling below serves address
        // rows and search submits.
        Intent intent = new Intent();
        intent.putExtra(LATLNG_DATA, latLng);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void buildNoResultsDialog()
    {
        mNoResultsDialog = new MaterialDialog.Builder(this)
                .positiveText(getString(R.string.ok))
                .build();

        mNoResultsDialog.setContent(getString(R.string.google_address_search_activity_no_results_toast));
    }

    private void showNoResultsDialog()
    {
        // The dialog is skipped while the activity is finishing, because a query can complete
        // after a result has already been set.
        if (!isFinishing()) mNoResultsDialog.show();
    }

    private void finishWithResult(Address address)
    {
        Intent intent = new Intent();
        intent.putExtra(ADDRESS_DATA, address);

        setResult(RESULT_OK, intent);
        finish();
    }

    //----------------------------------------------------------------------------------------------
    // Activity
    //----------------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission result is forwarded after the base handling, so the manager can continue
        // a location request waiting on the user's answer.
        mLocationPermissionsSettingsManager.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The manager also receives activity results, for example when it has sent the user to a
        // settings screen.
        mLocationPermissionsSettingsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The search view is added straight into the toolbar rather than as a menu item. No menu
        // resource is inflated, and returning true keeps the options menu enabled.
        vSearchView = (SearchView) LayoutInflater.from(this).inflate(R.layout.search_view, vToolbar, false);

        vToolbar.addView(vSearchView);

        vSearchView.setQueryHint(getString(R.string.stores_search_view_hint));

        final ImageView vSearchCloseButton = (ImageView) vSearchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        vSearchCloseButton.setImageResource(R.drawable.toolbar_x);

        // The close button, text field and search plate are the SearchView's own internal views,
        // found by their appcompat ids for styling.
        final AutoCompleteTextView searchTextView = (AutoCompleteTextView) vSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", searchTextView);
        searchTextView.setTextColor(ContextCompat.getColor(this, com.bb.toolbelt.R.color.text));
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.bb.toolbelt.R.dimen.text_medium));
        searchTextView.setHintTextColor(ContextCompat.getColor(this, R.color.searchview_hint));

        vSearchView.findViewById(androidx.appcompat.R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);

        try
        {
            // The private TextView cursor field is set through reflection to use the custom cursor
            // drawable. If the field is missing or inaccessible, the stack trace is printed and
            // the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(searchTextView, R.drawable.search_cursor);
        }
        catch (NoSuchFieldException nsfe)
        {
            nsfe.printStackTrace();
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
        }

        vSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Empty submits do nothing, including the empty query sent by the close button and
                // the one sent at setup.
                if (!TextUtils.isEmpty(query))
                {
                    // If results are still loading, the activity waits for them. For example,
                    // typing a street and pressing search before results arrive shows the loading
                    // dialog, and when three addresses come back the query callback returns the
                    // first one.
                    if (mFragment.isQueryInProgress())
                    {
                        clearFocus();
                        BBUtils.hideSoftInput(GoogleAddressSearchActivity.this);

                        mQuerySubmitted = true;
                        showLoadingDialog();
                    }
                    else
                    {
                        if (mFragment.getAddresses().isEmpty())
                        {
                            clearFocus();
                            BBUtils.hideSoftInput(GoogleAddressSearchActivity.this);
                            showNoResultsDialog();
                        }
                        else
                        {
                            // With results already loaded, the first address is returned straight
                            // away, without any extra query.
                            finishWithResult(mFragment.getAddresses().get(0));
                        }
                    }
                }

                // Returning true marks the submit as handled, so SearchView does not run its own
                // default submit behaviour.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Every text change, including deletions, starts a fragment query with the shared
                // callback.
                mFragment.query(newText, mQueryCallback);

                return true;
            }
        });

        vSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Together with setIconifiedByDefault(false), this keeps the search field open rather than
        // collapsed to an icon.
        vSearchView.setIconified(false);
        vSearchView.setIconifiedByDefault(false);
        vSearchView.setFocusable(true);

        vSearchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                // The close button clears the text and queries the fragment with an empty string.
                // Returning true stops SearchView's default close handling, so the field stays
                // expanded.
                vSearchView.setQuery("", true);

                mFragment.query("");

                return true;
            }
        });

        vSearchView.requestFocusFromTouch();
        // Focus is requested and the query is reset to empty once the listeners are in place; the
        // empty submit is ignored by the check above.
        vSearchView.setQuery("", true);

        return true;
    }

    //----------------------------------------------------------------------------------------------
    // Generated
    //----------------------------------------------------------------------------------------------

    private SearchView                                 vSearchView;
    private MaterialDialog                             mNoResultsDialog;
    private GoogleAddressSearchFragment                mFragment;
    /**
     * This flag is true only between a search submit made during a running query and that query's
     * completion or cancellation.
     */
    private boolean                                    mQuerySubmitted;
    /**
     * This is assigned in doCreate, and onCreateOptionsMenu reads it on every text change.
     */
    private GoogleAddressSearchFragment.QueryCallback  mQueryCallback;
    private LocationPermissionsSettingsManager         mLocationPermissionsSettingsManager;
}
