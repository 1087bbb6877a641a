package com.galrorix.and.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;

import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.adapter.GoogleAddressAdapter;
import com.galrorix.and.fragment.NotificationsFragment;
import com.galrorix.and.fragment.StoresFragment;
import com.galrorix.and.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    @Test
    public void storesLinkShowsTheStoreFinderWhoseAddressSearchListsMatchingPlacesAndTheirNearestStores() {
        Intent link = AppUtils.getIntentSendToTopLevelActivity(RuntimeEnvironment.getApplication(), null, "https://www.example.com/info/stores");
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class, link).setup().get();
        GoogleAddressSearchActivity search = AppTestSupport.nextActivity(top, GoogleAddressSearchActivity.class);
        assertTrue(top.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof StoresFragment);

        ((EditText) search.findViewById(androidx.appcompat.R.id.search_src_text)).setText("Oma");
        RecyclerView places = search.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> places.getAdapter().getItemCount() > 1);
        places.measure(0, 0);
        places.layout(0, 0, 1080, 1920);
        places.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Address omaha = shadowOf(search).getResultIntent().getParcelableExtra(GoogleAddressSearchActivity.ADDRESS_DATA);
        assertEquals("Omaha", omaha.getLocality());
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        RecyclerView stores = top.findViewById(R.id.store_results);
        AppTestSupport.runUntil(() -> stores.getAdapter().getItemCount() > 0);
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
    public void notificationsLinkShowsTheInbox() {
        Intent link = AppUtils.getIntentSendToTopLevelActivity(RuntimeEnvironment.getApplication(), null, "https://www.example.com/notifications");
        TopLevelActivity top = Robolectric.buildActivity(TopLevelActivity.class, link).setup().get();
        AppTestSupport.runUntil(() -> top.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NotificationsFragment);
    }
}
