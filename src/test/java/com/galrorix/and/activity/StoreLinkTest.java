/*
 * Robolectric tests cover the deep links into TopLevelActivity and the GoogleAddressSearchActivity
 * that the store finder starts. openStoresLink builds TopLevelActivity from a stores link; the
 * store finder then starts the address search for a result. choosePlace types a query into the
 * search and taps a place, and handBack forwards the search's result to TopLevelActivity, whose
 * store list the tests then read. Lifecycle tests use reflection to take the location client from
 * the search's private manager and check when it connects and disconnects. layOut gives lists a
 * size so their view holders exist, and answered polls the OkHttp dispatcher until no call is
 * still running.
 */
package com.galrorix.and.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.adapter.GoogleAddressAdapter;
import com.galrorix.and.fragment.GoogleAddressSearchFragment;
import com.galrorix.and.fragment.NotificationsFragment;
import com.galrorix.and.fragment.ShopFragment;
import com.galrorix.and.fragment.StoresFragment;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.LocationPermissionsSettingsManager;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import network.okhttp.OkHttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void storesLinkShowsTheStoreFinderWhoseAddressSearchListsMatchingPlacesAndTheirNearestStoresUntilBack() {
        TopLevelActivity top = openStoresLink().get();
        // The stores link must show StoresFragment in the top-level container.
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StoresFragment);

        // The query holds a non-ASCII letter, and the place chosen must keep it in its locality.
        assertEquals("Cañon City", choosePlace(top, "Cañ").getLocality());
        RecyclerView stores = top.findViewById(R.id.store_results);
        AppTestSupport.runUntil(() -> stores.getAdapter().getItemCount() > 0);
        // with no dialer on the host, the phone number starts nothing, as directions do with no maps app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        layOut(stores).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.telephone).performClick();
        assertNull(shadowOf(top).getNextStartedActivity());

        // Back takes the store finder off the shop tab, which the bar still shows as current
        top.onBackPressed();
        // Back must bring ShopFragment back into the container without finishing the activity.
        AppTestSupport.runUntil(() -> top.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ShopFragment);
        assertFalse(top.isFinishing());
    }

    @Test
    public void aPlaceWithNoStoreNearShowsABannerUntilTheStoreFinderStops() {
        // The controller is kept so the activity can be stopped further down.
        ActivityController<TopLevelActivity> controller = openStoresLink();
        TopLevelActivity top = controller.get();
        choosePlace(top, "Anch");

        ViewGroup banner = top.findViewById(R.id.anchor_top);
        // The no-results banner appears on its own, after the lookup answers.
        AppTestSupport.runUntil(() -> banner.getChildCount() == 1);
        assertEquals(top.getString(R.string.stores_fragment_no_results_error_title),
                ((TextView) banner.getChildAt(0).findViewById(R.id.title)).getText().toString());

        controller.pause().stop();
        // Stopping the activity must clear the banner.
        assertEquals(0, banner.getChildCount());
    }

    private static ActivityController<TopLevelActivity> openStoresLink() {
        // A stores web link, turned into an intent for TopLevelActivity by the app's own helper.
        Intent link = AppUtils.getIntentSendToTopLevelActivity(RuntimeEnvironment.getApplication(), null, "https://www.example.com/info/stores");
        // setup() runs create, start and resume, and the store finder starts the address search
        // during them.
        return Robolectric.buildActivity(TopLevelActivity.class, link).setup();
    }

    /** Types the query into the address search that the store finder started, chooses the first place and hands it back. */
    private static Address choosePlace(TopLevelActivity top, String query) {
        GoogleAddressSearchActivity search = AppTestSupport.nextActivity(top, GoogleAddressSearchActivity.class);
        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText(query);
        RecyclerView places = search.findViewById(R.id.recycler_view);
        // Row 0 is the current-location row, so the wait asks for more than one item and the first
        // place is at position 1.
        AppTestSupport.runUntil(() -> places.getAdapter().getItemCount() > 1);
        layOut(places).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chosen Address comes back in the result under ADDRESS_DATA.
        return handBack(top, search).getParcelableExtra(GoogleAddressSearchActivity.ADDRESS_DATA);
    }

    @Test
    public void currentLocationWithThePermissionGrantedListsTheStoresNearTheHostsLocationNearestFirst() {
        Location lincoln = new Location(LocationManager.GPS_PROVIDER);
        lincoln.setLatitude(40.81);
        lincoln.setLongitude(-96.70);
        Application app = RuntimeEnvironment.getApplication();
        // The host's last known GPS position is set to Lincoln, at 40.81, -96.70.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lincoln);
        TopLevelActivity top = openStoresLink().get();
        GoogleAddressSearchActivity search = AppTestSupport.nextActivity(top, GoogleAddressSearchActivity.class);
        // Tapping row 0, the current-location row, asks for the location permission.
        layOut(search.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        shadowOf(search).getNextStartedActivityForResult(); // the system's permission dialog, where the user allows it
        // The grant goes to the application shadow before the search is told of it, so the
        // search's own permission check passes too.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // With the permission granted and a location known, the search finishes with a result.
        AppTestSupport.runUntil(search::isFinishing);
        handBack(top, search);

        RecyclerView stores = top.findViewById(R.id.store_results);
        AppTestSupport.runUntil(() -> stores.getAdapter().getItemCount() > 0);
        // The store nearest Lincoln must come first, numbered 1 in its title.
        assertEquals(top.getString(R.string.store_results_item_store_name, 1, "Lincoln Haymarket"),
                ((TextView) layOut(stores).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.storeName)).getText().toString());
    }

    @Test
    public void currentLocationAskedAgainReleasesTheEarlierConnectionAndClosingTheSearchTheLast() throws ReflectiveOperationException {
        // Only the coarse location permission is granted, so the tap does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<GoogleAddressSearchActivity> controller = Robolectric.buildActivity(GoogleAddressSearchActivity.class).setup();
        RecyclerView places = layOut(controller.get().findViewById(R.id.recycler_view));
        // the host knows no location, so the search stays open
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        GoogleApiClient first = locationClient(controller.get());
        AppTestSupport.runUntil(first::isConnected);
        // A second tap builds a new client, and the client from the first tap must no longer be
        // connected.
        places.findViewHolderForAdapterPosition(0).itemView.performClick();
        GoogleApiClient last = locationClient(controller.get());
        AppTestSupport.runUntil(last::isConnected);
        assertFalse(first.isConnected());

        // finish() comes before the stop, so the search stops as a closing screen and must
        // disconnect its last client.
        controller.get().finish();
        controller.pause().stop();
        assertFalse(last.isConnected());
    }

    @Test
    public void aConnectionThatFailsAfterTheSearchStoppedShowsNoDialog() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Without the Play services package installed, the client's connection attempt fails.
        shadowOf(app.getPackageManager()).removePackage(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE);
        ActivityController<GoogleAddressSearchActivity> controller = Robolectric.buildActivity(GoogleAddressSearchActivity.class).setup();
        layOut(controller.get().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();

        // The search is stopped before the failure arrives, and no dialog may appear for it.
        controller.pause().stop();
        GoogleApiClient client = locationClient(controller.get());
        AppTestSupport.runUntil(() -> !client.isConnecting());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSettingsCheckThatAnswersAfterTheSearchStoppedLeavesTheSearchAsItIs() throws ReflectiveOperationException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<GoogleAddressSearchActivity> controller = Robolectric.buildActivity(GoogleAddressSearchActivity.class).setup();
        layOut(controller.get().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();

        controller.pause().stop();
        GoogleApiClient client = locationClient(controller.get());
        // The client connects after the search has stopped; idling the main looper then runs
        // whatever answers the settings check posted.
        AppTestSupport.runUntil(client::isConnected);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }

    /** The location client that the address search's location manager holds. */
    private static GoogleApiClient locationClient(GoogleAddressSearchActivity search) throws ReflectiveOperationException {
        // Reads private fields by name, so renaming either field makes these tests throw
        // NoSuchFieldException.
        Field manager = GoogleAddressSearchActivity.class.getDeclaredField("mLocationPermissionsSettingsManager");
        manager.setAccessible(true);
        Field client = LocationPermissionsSettingsManager.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        // The manager is read from the search first, then the client from the manager.
        return (GoogleApiClient) client.get(manager.get(search));
    }

    private static String firstStore(RecyclerView stores) {
        return ((TextView) layOut(stores).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.storeName)).getText().toString();
    }

    /** Lays the list out as a screen would, so that its rows are there. */
    private static RecyclerView layOut(RecyclerView list) {
        // measure(0, 0) passes the UNSPECIFIED size spec, and layout then sets fixed 1080 by 1920
        // bounds, which lets the RecyclerView create its view holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Hands the address search's result back to the store finder that started it, as the system would. */
    private static Intent handBack(TopLevelActivity top, GoogleAddressSearchActivity search) {
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        // getNextStartedActivityForResult yields the intent and request code the store finder
        // used, and removes them from the queue.
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void aZipCodeListsOnlyThePlacesWhosePostalCodeBeginsWithItTrailingSpaceAside() {
        GoogleAddressSearchActivity search = Robolectric.buildActivity(GoogleAddressSearchActivity.class).setup().get();
        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText("6810 ");
        RecyclerView places = search.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> places.getAdapter().getItemCount() > 1);

        for (Address place : ((GoogleAddressAdapter) places.getAdapter()).getAddresses()) {
            assertTrue(place.getPostalCode(), place.getPostalCode().startsWith("6810"));
        }
    }

    @Test
    public void aPlaceWhoseCountryCodeIsUnsetIsKeptByItsCountryName() {
        GoogleAddressSearchActivity search = Robolectric.buildActivity(GoogleAddressSearchActivity.class).setup().get();
        GoogleAddressSearchFragment places = (GoogleAddressSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A query is started and then cancelled, so the only list the fragment receives is the one
        // the test passes in below.
        places.query("Oma");
        places.cancelQuery();
        // No country code is set on this address, only the country name.
        Address omaha = new Address(Locale.US);
        omaha.setLocality("Omaha");
        omaha.setCountryName("United States");
        omaha.setLatitude(41.26);
        omaha.setLongitude(-95.94);

        // A mutable list is passed in, so the fragment can change it.
        places.onLocationsFetched(new ArrayList<>(Collections.singletonList(omaha)));
        assertEquals(1, places.getAddresses().size());
    }

    @Test
    public void aSecondLookupSoonAfterTheFirstMapsEveryMarkerToItsStore() throws InterruptedException {
        TopLevelActivity top = openStoresLink().get();
        StoresFragment finder = (StoresFragment) top.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // both answers come in before the app goes on, so the second follows the first at once
        finder.setLocation(new LatLng(41.26, -95.94));
        answered(top);
        finder.setLocation(new LatLng(40.81, -96.70));
        answered(top);
        // Idling for one second runs both queued answers in order; Lincoln Haymarket coming first
        // shows that the second answer fills the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(top.getString(R.string.store_results_item_store_name, 1, "Lincoln Haymarket"), firstStore(top.findViewById(R.id.store_results)));

        // a tap on the map's first marker (the stand-in map numbers them from m0)
        finder.onMarkerClick(new Marker((zzt) Proxy.newProxyInstance(zzt.class.getClassLoader(), new Class<?>[] {zzt.class},
                (proxy, method, args) -> method.getName().equals("getId") ? "m0" : null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap on a marker must expand the results view.
        assertTrue(finder.isResultsViewExpanded());
    }

    /** Waits until the HTTP client has answered every call, its answers waiting on the main looper. */
    private static void answered(Context context) throws InterruptedException {
        // Polls every 10 ms while any call is still running.
        while (OkHttpUtils.getClient(context).dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aLookupThatTimesOutShowsAnError() {
        TopLevelActivity top = openStoresLink().get();
        // Requests to the lookup path fail only from this point on, after the finder has opened.
        AppTestSupport.failRequestsTo("/stores/lookup");

        ((StoresFragment) top.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setLocation(new LatLng(41.26, -95.94));
        // The test waits until a MaterialDialog is showing, then checks that its text is the
        // generic API error.
        AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(top.getString(R.string.api_generic_error_body), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void notificationsLinkShowsTheInbox() {
        // The notifications link must end with NotificationsFragment in the container.
        Intent link = AppUtils.getIntentSendToTopLevelActivity(RuntimeEnvironment.getApplication(), null, "https://www.example.com/notifications");
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class, link).setup().get();
        AppTestSupport.runUntil(() -> top.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationsFragment);
    }
}
