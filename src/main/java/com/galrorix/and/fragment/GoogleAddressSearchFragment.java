package com.galrorix.and.fragment;

import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.adapter.GoogleAddressAdapter;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.LocationFetcher;

import java.util.Iterator;
import java.util.List;

import utils.BBUtils;

/**
 * Shows address suggestions for typed text in a list: recent searches when the text is blank,
 * otherwise addresses from a LocationFetcher filtered down to US postal-code or city matches.
 * query cancels any earlier lookup, starts a new fetcher and, through onLocationsFetched, fills
 * the adapter and calls the optional QueryCallback. The item click listener can be set before or
 * after the view exists, and stopping the fragment cancels any running lookup.
 */
public class GoogleAddressSearchFragment extends Fragment implements LocationFetcher.LocationFetcherCallback
{
    private List<Address> mRecentSearches;

    private String mCurrentQuery;

    private LocationFetcher mLocationFetcher;

    private QueryCallback mQueryCallback;

    private GoogleAddressAdapter mAdapter;
    private GoogleAddressAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * True from the start of a fetch until its results arrive or cancelQuery runs.
     */
    boolean mQueryInProgress;

    public static GoogleAddressSearchFragment newInstance()
    {
        return new GoogleAddressSearchFragment();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.google_address_search_fragment, container, false);

        RecyclerView list = (RecyclerView)view.findViewById(R.id.recycler_view);
        mAdapter = new GoogleAddressAdapter();

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(mAdapter);

        // Recent searches are loaded once per view creation and shown whenever the query is blank.
        mRecentSearches = AppUtils.getGoogleAddressRecentSearches(getActivity());

        if(!BBUtils.isEmpty(mOnItemClickListener)) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }

        return view;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stopping cancels any lookup and notifies the current QueryCallback through onCancel.
        cancelQuery();
    }

    public void query(String query)
    {
        query(query, null);
    }

    public void query(String query, QueryCallback callback)
    {
        // Cancel the current query!
        cancelQuery();

        // query must be non-null. The filter compares against the trimmed text, so a trailing
        // space does not remove every result.
        mCurrentQuery = query.trim();
        // A blank or all-space query skips the lookup and shows recent searches; a non-blank one
        // is sent to the fetcher untrimmed.
        if(!TextUtils.isEmpty(mCurrentQuery)) {

            // Can't re-use the location fetcher, so make a new one
            mLocationFetcher = new LocationFetcher(getActivity(), 100, this);

            // Initiate the query
            mQueryInProgress = true;
            // The callback is replaced only when a lookup starts, so a blank query keeps the
            // previous callback for later cancelQuery calls.
            mQueryCallback = callback;
            mLocationFetcher.execute(query);

        } else {
            mCurrentQuery = null;
            mAdapter.setAddresses(mRecentSearches);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(GoogleAddressAdapter.OnItemClickListener listener)
    {
        // Stored so onCreateView can apply it if the adapter doesn't exist yet; applied at once if
        // it does.
        mOnItemClickListener = listener;
        if(!BBUtils.isEmpty(mAdapter)) {
            mAdapter.setOnItemClickListener(mOnItemClickListener);
        }
    }

    public void cancelQuery()
    {
        mQueryInProgress = false;

        if(!BBUtils.isEmpty(mLocationFetcher)) {
            mLocationFetcher.cancel(true);
        }

        // onCancel goes to whichever callback was set last, even when its lookup already
        // completed.
        if(!BBUtils.isEmpty(mQueryCallback)) {
            mQueryCallback.onCancel();
        }
    }

    // Google address fetcher callback
    @Override
    public void onLocationsFetched(List<Address> locations)
    {
        // Results are filtered in place before display, and the callback receives the same
        // filtered list.
        filterOutBadResults(locations);

        mAdapter.setAddresses(locations);
        mAdapter.notifyDataSetChanged();

        // No longer querying for this query
        mQueryInProgress = false;

        // Internal callback
        if(!BBUtils.isEmpty(mQueryCallback)) {
            mQueryCallback.onComplete(locations);
        }
    }

    private void filterOutBadResults(List<Address> locations)
    {
        if(!TextUtils.isEmpty(mCurrentQuery))
        {
            // The branch depends on the trimmed query: "606" keeps only addresses whose postal
            // code starts with 606, while "spring" keeps those whose locality starts with spring,
            // ignoring case. Both also require a US country code or country name, and a latitude
            // and a longitude.
            if(TextUtils.isDigitsOnly(mCurrentQuery))
            {
                // Numbers only, let's assume zip code
                Iterator<Address> iterator = locations.iterator();
                while(iterator.hasNext()) {

                    Address address = iterator.next();
                    // An unset country code or name does not match, so the other one decides.
                    if(TextUtils.isEmpty(address.getPostalCode()) || !address.getPostalCode().startsWith(mCurrentQuery)

                            || (!"US".equals(address.getCountryCode()) && !"United States".equals(address.getCountryName()))

                            || !address.hasLatitude() || !address.hasLongitude()) {
                        iterator.remove();
                    }
                }
            }
            else
            {
                // Has letters, let's assume city
                Iterator<Address> iterator = locations.iterator();
                while(iterator.hasNext()) {

                    Address address = iterator.next();
                    if(TextUtils.isEmpty(address.getLocality()) || !address.getLocality().toLowerCase().startsWith(mCurrentQuery.toLowerCase())

                            || (!"US".equals(address.getCountryCode()) && !"United States".equals(address.getCountryName()))

                            || !address.hasLatitude() || !address.hasLongitude()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public List<Address> getAddresses()
    {
        // Delegates to the adapter, which was last given either the recent searches or a filtered
        // result list.
        return mAdapter.getAddresses();
    }

    public boolean isQueryInProgress()
    {
        return mQueryInProgress;
    }

    // Internal callback
    public interface QueryCallback
    {
        /**
         * Called after the results are filtered and shown.
         */
        void onComplete(List<Address> addresses);
        void onCancel();
    }
}
