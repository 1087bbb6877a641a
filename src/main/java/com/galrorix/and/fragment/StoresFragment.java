/*
 * Shows store search results as a scrolling list under a map. A coordinate or an address is posted
 * to the store lookup route, and the returned stores fill a RecyclerView and get numbered pins on
 * the map. Each completed lookup goes through refresh(), which either shows an error banner and
 * zooms to the searched point, or expands the list and, 500 ms later, draws the pins and fits the
 * camera to them. mStores, mMarkerIds and the adapter are shared state: pin ids map back to list
 * positions, so tapping a pin scrolls the list and tapping a list item pans the map. onCreateView
 * must run first, and reset() and every camera method need the GoogleMap that onMapReady stores. A
 * new lookup, or onStop, cancels the pending call.
 */
package com.galrorix.and.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.adapter.StoreResultsAdapter;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.model.store.Store;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import utils.BBUtils;
import utils.GsonUtils;

/**
 * Serves as the map-ready callback, the click listener for list items (the adapter is given this
 * fragment), and the marker and map tap listener.
 */
public class StoresFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener{

    private static final int DURATION_TOGGLE_RESULTS_VIEW = 500;
    private static final int DURATION_UPDATE_MAP          = 500;

    public static final float ZOOM_DEFAULT    = 4.0f;
    public static final float ZOOM_NO_RESULTS = 10.0f;

    /**
     * Camera target used with ZOOM_DEFAULT whenever reset() runs, which includes the first time
     * the map becomes ready.
     */
    public static final LatLng LATLNG_DEFAULT = new LatLng(41.269586, -96.081258);

    private GoogleMap mMap;
    private Call      mCall;

    private List<Store>             mStores;
    private StoreResultsAdapter     mAdapter;
    private ItemDecorationSpacing   mItemDecorationSpacing;
    /**
     * Maps a Google Maps marker id to the index of its store in mStores. It is refilled on each
     * delayed map update and cleared whenever the map is cleared.
     */
    private HashMap<String, Integer> mMarkerIds;

    private RecyclerView vStoresView;

    /**
     * Point of the last successful lookup. Set only when the API reports success, and used to
     * center the camera when there are no stores.
     */
    private LatLng mLatLng;

    private Paint mMarkerTextPaint;
    private Paint mMarkerBackgroundPaint;

    private int mMarkerWidth;
    private int mMarkerHeight;
    private int mMarkerTextX;
    private int mMarkerTextY;

    private int mMapResultsPadding;
    private int mStoresViewHeight;

    private Path mMarkerPath;

    /**
     * True between onStop and the next onStart, so that an IOException caused by cancelling the
     * call in onStop is not shown.
     */
    private boolean mStopping;

    /**
     * One handler for the delayed map update, so refresh() can drop a pending update before
     * posting a new one.
     */
    private final Handler mUpdateMapHandler = new Handler();

    public static StoresFragment newInstance() {
        return new StoresFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The map is added as a child fragment into R.id.map_container, and onMapReady arrives
        // later and asynchronously. Until then mMap is null.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.store_fragment, container, false);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(this);

        mMarkerIds = new HashMap<>();

        mMapResultsPadding = getResources().getDimensionPixelOffset(R.dimen.stores_fragment_map_results_padding);

        vStoresView = (RecyclerView) view.findViewById(R.id.store_results);
        // With a pool size of 0 for view type 0, holders scrolled out of view are discarded
        // instead of kept for reuse.
        vStoresView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        SmoothScrollingLayoutManager layoutManager = new SmoothScrollingLayoutManager(getContext());
        vStoresView.setLayoutManager(layoutManager);

        mStores  = new ArrayList<>();
        mAdapter = new StoreResultsAdapter(mStores, this);
        vStoresView.setAdapter(mAdapter);

        int margin  = getResources().getDimensionPixelOffset(R.dimen.store_results_item_margin);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.store_results_item_spacing);

        layoutManager.setMargin(margin).setSpacing(spacing);
        // The item count is fixed when the decoration is built, so it starts at 0 here and is
        // replaced in updateItemDecoration() once stores arrive.
        mItemDecorationSpacing = new ItemDecorationSpacing(margin, spacing, mStores.size());
        vStoresView.addItemDecoration(mItemDecorationSpacing);

        vStoresView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.stores_fragment_background));

        mStoresViewHeight = getResources().getDimensionPixelSize(R.dimen.store_results_height);

        FrameLayout mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        mapContainer.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drop_shadow));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mapContainer.setElevation(getResources().getDimensionPixelOffset(R.dimen.store_results_map_elevation));
        }

        // Needs getContext() and resources, so it runs here rather than at field initialisation.
        initMarkerProperties();

        return view;
    }

    /**
     * Builds the paints and the pin outline shared by every marker bitmap: a square with a
     * downward point centered under it, plus the text anchor inside the square.
     */
    private void initMarkerProperties() {
        mMarkerTextPaint = new Paint();
        mMarkerTextPaint.setStyle(Paint.Style.FILL);
        mMarkerTextPaint.setColor(Color.WHITE);
        mMarkerTextPaint.setTypeface(TypefaceUtils.getTypeface("fonts/ProximaNova-Sbold.otf"));
        mMarkerTextPaint.setTextAlign(Paint.Align.CENTER);
        int markerTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.store_results_marker_text_size);
        mMarkerTextPaint.setTextSize(markerTextSize);

        mMarkerBackgroundPaint = new Paint();
        mMarkerBackgroundPaint.setStyle(Paint.Style.FILL);
        mMarkerBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.stores_fragment_marker));
        mMarkerBackgroundPaint.setAntiAlias(true);

        int markerSquareSide    = getContext().getResources().getDimensionPixelOffset(R.dimen.store_results_marker_square_side);
        int markerSquareHalf    = markerSquareSide / 2;
        int markerTriangleSide  = getContext().getResources().getDimensionPixelOffset(R.dimen.store_results_marker_triangle_side);
        // Half the diagonal of a square with the triangle side, which is the depth of that square
        // turned 45 degrees. The cast applies before the division, e.g. a side of 20 gives (int)
        // 28.28 = 28, then 14.
        int markerTriangleHeight = (int) Math.sqrt(2 * Math.pow(markerTriangleSide, 2)) / 2;

        mMarkerWidth  = markerSquareSide;
        mMarkerHeight = markerSquareSide + markerTriangleHeight;

        // Clockwise outline. For example, a square side of 40 and a triangle height of 14 give a
        // point from (34,40) down to (20,54) and back to (6,40), and a bitmap of 40 by 54.
        int[][] pathPoints =
                {
                        { 0, 0 },
                        { markerSquareSide, 0 },
                        { markerSquareSide, markerSquareSide },
                        { markerSquareHalf + markerTriangleHeight, markerSquareSide },
                        { markerSquareHalf, mMarkerHeight },
                        { markerSquareHalf - markerTriangleHeight, markerSquareSide },
                        { 0, markerSquareSide },
                        { 0, 0 }
                };

        mMarkerPath = new Path();

        // A new Path starts at (0,0), so the first lineTo to (0,0) adds no visible edge and the
        // last point closes the outline.
        for(int i = 0 ; i < pathPoints.length ; i++) {
            mMarkerPath.lineTo(pathPoints[i][0], pathPoints[i][1]);
        }

        mMarkerTextX = mMarkerWidth / 2;
        // Baseline for the centered label: the square's middle plus half the text size, less 2 px.
        // For example, a width of 40 and a text size of 16 give 20 + 8 - 2 = 26.
        mMarkerTextY = mMarkerWidth / 2 + markerTextSize / 2 - 2;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared again, so that lookup failures after the fragment restarts are shown.
        mStopping = false;

        BaseOmahaAnalytics
            .getInstance()
            .trackPageView(getActivity(), "stores");
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelling makes the pending call end in onException, which mStopping then silences.
        cancelCall();

        ((OmahaBaseActivity) getActivity()).clearTopBanner();

        mStopping = true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // reset() calls mMap.clear() and animates the camera, so it can only run once the map
        // exists.
        reset();
    }

    /**
     * Looks up stores near a geocoded address. The address is saved as a recent search only when
     * at least one store comes back, and failures add nothing beyond the fragment's own error
     * dialog.
     */
    public void setLocation(final Address address) {
        setLocation(address.getLatitude(), address.getLongitude(), new UpdateLocationCallback() {
            @Override
            public void onSuccess(String response, int responseCode, List<Store> stores) {
                if(!BBUtils.isEmpty(stores)) {
                    AppUtils.addStoreLocatorRecentSearch(getActivity(), address);
                }

            }

            @Override
            public void onFailure(String response, int responseCode) {

            }

            @Override
            public void onException(IOException exception) {

            }
        });

    }

    /**
     * Empties the list and the map and moves the camera back to the default view, without making a
     * request.
     */
    public void reset() {
        mStores.clear();
        mAdapter.notifyDataSetChanged();
        hideStoresView();
        mMap.clear();
        mMarkerIds.clear();
        updateCameraDefault();
    }

    private void refresh() {
        // A map update still pending from an earlier refresh would add its markers too.
        mUpdateMapHandler.removeCallbacksAndMessages(null);

        // Update results view
        if(BBUtils.isEmpty(mStores)) {
            // No results
            mAdapter.notifyDataSetChanged();
            hideStoresView();
            mMap.clear();
            mMarkerIds.clear();
            // With no stores, mLatLng is still the newly searched point, because onSuccess sets it
            // before calling refresh().
            updateCamera(mLatLng, ZOOM_NO_RESULTS);
            ((OmahaBaseActivity) getActivity()).setTopBanner(
                    new Banner(getActivity(),
                            Banner.STATUS_ERROR,
                            getString(R.string.stores_fragment_no_results_error_title),
                            getString(R.string.stores_fragment_no_results_error_body)),
                    AppUtils.getActionBarHeight(getActivity()));

        } else {
            // Results
            mAdapter.notifyDataSetChanged();
            // The decoration holds the item count, so it is rebuilt for the new list to give the
            // last item its bottom margin.
            updateItemDecoration();
            vStoresView.scrollToPosition(0);
            showStoresView();

            // Update map
            mMap.clear();
            // Both durations are 500 ms, so pins are added and the camera is fitted after the list
            // has finished growing to its full height.
            mUpdateMapHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The map was cleared just before this, so every store gets a fresh marker
                    // here and the id map is rebuilt to match.
                    updateMarkerIds();
                    updateCamera(mStores);
                }
            }, DURATION_UPDATE_MAP);
        }
    }

    /**
     * Lookup with no caller callback, e.g. for a point picked directly.
     */
    public void setLocation(LatLng latLng) {
        setLocation(latLng.latitude, latLng.longitude, null);
    }

    /**
     * Posts the coordinates as strings to the store lookup route and, on success, replaces mStores
     * with the parsed "stores" array and refreshes the list and map. Callbacks arrive on the main
     * thread through MainThreadCallback, so they can touch views directly.
     */
    private void setLocation(final double latitude, final double longitude, @Nullable final UpdateLocationCallback updateLocationCallback) {
        final Request request = new Request.Builder()
                .url(AppUtils.addBaseUrl(
                        getContext().getString(com.bb.toolbelt.R.string.base_url),
                        getContext().getString(R.string.route_store_lookup)))
                .method("POST",
                        OkHttpUtils.buildRequestBody(
                                AppUtils.buildStoreLookupParams(
                                        getContext(),
                                        Double.toString(latitude),
                                        Double.toString(longitude))))
                .build();

        // Only the newest request can deliver results, so an older response cannot overwrite a
        // newer one.
        cancelCall();

        mCall = OkHttpUtils.getClient(getContext()).newCall(request);
        mCall.enqueue(new MainThreadCallback() {

            @Override
            public void onSuccess(String response, int responseCode) {
                MApiResponse apiResponse = AppUtils.getApiResponseObjectFromResponse(response);
                // An HTTP success can still carry an API-level failure, which shows the error
                // dialog and leaves the current stores, map and mLatLng unchanged.
                if(apiResponse.isSuccessful()) {
                    JsonObject jsonObject = GsonUtils
                            .getGson()
                            .fromJson(response, JsonObject.class);

                    mLatLng = new LatLng(latitude, longitude);

                    // Assigns a new list object rather than filling the old one, so the adapter
                    // has to be handed it through setStores() before refresh().
                    mStores = GsonUtils.getGson().fromJson(jsonObject.get("stores"), new TypeToken<List<Store>>(){}.getType());

                    if(!BBUtils.isEmpty(updateLocationCallback)) {
                        // The caller hears about the stores before the list and map are updated.
                        updateLocationCallback.onSuccess(response, responseCode, mStores);
                    }

                    mAdapter.setStores(mStores);

                    refresh();
                } else {
                    AppUtils.displayErrorDialog(getActivity(), apiResponse);
                }
            }

            @Override
            public void onFailure(String response, int responseCode) {
                if(!BBUtils.isEmpty(updateLocationCallback)) {
                    updateLocationCallback.onFailure(response, responseCode);
                }

                MApiResponse apiResponse = AppUtils.getApiResponseObjectFromResponse(response);
                AppUtils.displayErrorDialog(getActivity(), apiResponse);
            }

            @Override
            public void onException(IOException exception) {
                // Only failures raised while the fragment is not stopping are reported.
                // cancelCall() in onStop can make the pending call fail, and that failure is not
                // shown as an error.
                if(!mStopping) {
                    if(!BBUtils.isEmpty(updateLocationCallback)) {
                        updateLocationCallback.onException(exception);
                    }

                    AppUtils.displayErrorDialog(getActivity(), new MApiResponse());
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Fades the list out over 300 ms while its height shrinks to 0 over 500 ms.
     */
    public void hideStoresView() {
        animateToInvisible(vStoresView);
        animateHeight(vStoresView, 0);
    }

    public void showStoresView() {
        // A fade-out still running would take the alpha back to 0.
        vStoresView.animate().cancel();
        vStoresView.setAlpha(1);
        // Height is what isResultsViewExpanded() checks, so the view counts as expanded as soon as
        // this animation starts.
        animateHeight(vStoresView, mStoresViewHeight);
    }

    /**
     * Any non-zero height counts as expanded, including partway through a collapse.
     */
    public boolean isResultsViewExpanded() {
        return vStoresView.getLayoutParams().height != 0;
    }

    private static void animateToInvisible(View... views) {
        for(View view : views) {
            view.animate().alpha(0).setDuration(300).start();
        }
    }

    /**
     * Animates from the current layout height, so starting a new animation partway through one
     * continues from where the view is. Each frame writes the height and requests layout.
     */
    private void animateHeight(final View view, int height) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getLayoutParams().height, height)
                .setDuration(DURATION_TOGGLE_RESULTS_VIEW);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.invalidate();
                view.requestLayout();
            }
        });

        animator.start();
    }

    private void updateItemDecoration() {
        int margin  = getResources().getDimensionPixelOffset(R.dimen.store_results_item_margin);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.store_results_item_spacing);

        vStoresView.removeItemDecoration(mItemDecorationSpacing);
        mItemDecorationSpacing = new ItemDecorationSpacing(margin, spacing, mStores.size());
        vStoresView.addItemDecoration(mItemDecorationSpacing);
    }

    private void updateMarkerIds() {
        mMarkerIds.clear();

        for(int i = 0 ; i < mStores.size() ; i++) {
            // Labels are 1-based, so the store at index 0 is pinned as "1", matching the numbering
            // a user sees top to bottom.
            mMarkerIds.put(addMarker(mStores.get(i).getLatLng(), Integer.toString(i + 1)), i);
        }
    }

    private String addMarker(LatLng latLng, String label) {
        return mMap
                .addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(getBitmapWithText(
                                        getContext(),
                                        R.drawable.google_maps_store_marker,
                                        label))))
                .getId();
    }

    @Override
    public void onClick(View v) {
        // The clicked item's tag is read as its list position, and that position indexes mStores
        // directly.
        int position = getItemPosition(v);
        updateCamera(mStores.get(position).getLatLng());
        vStoresView.smoothScrollToPosition(position);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Store results view already showing
        if(isResultsViewExpanded()) {
            // Looks up the list position from the marker id recorded in updateMarkerIds().
            vStoresView.smoothScrollToPosition(mMarkerIds.get(marker.getId()));
        } else {
            // Expand results view & update
            showStoresView();

            // Waits the 500 ms the list takes to expand before scrolling it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vStoresView.smoothScrollToPosition(mMarkerIds.get(marker.getId()));
                }
            }, DURATION_TOGGLE_RESULTS_VIEW);
        }
        // Returning true consumes the tap, so the map does not run its default marker behaviour
        // such as opening an info window or centering on the marker.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideStoresView();
    }

    public void updateCameraDefault() {
        updateCamera(LATLNG_DEFAULT, ZOOM_DEFAULT);
    }

    /**
     * Pans to a point and keeps the current zoom, as used for list-item taps.
     */
    private void updateCamera(LatLng latLng) {
        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
            .target(latLng)
            .zoom(mMap.getCameraPosition().zoom)
            .build()));
    }

    private void updateCamera(LatLng latLng, float zoom) {
        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build()));
    }

    /**
     * Fits all store positions inside the map, inset by mMapResultsPadding pixels. With no stores
     * it pans to mLatLng at the current zoom.
     */
    private void updateCamera(List<Store> stores) {
        if(!BBUtils.isEmpty(stores)) {
            changeCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(stores), mMapResultsPadding));
        } else {
            updateCamera(mLatLng);
        }
    }

    private void changeCamera(CameraUpdate cameraUpdate) {
        changeCamera(cameraUpdate, null);
    }

    /**
     * Every camera move is animated over DURATION_UPDATE_MAP (500 ms).
     */
    private void changeCamera(CameraUpdate cameraUpdate, @Nullable GoogleMap.CancelableCallback cancelableCallback) {
        mMap.animateCamera(cameraUpdate, DURATION_UPDATE_MAP, cancelableCallback);
    }

    /**
     * Builds the smallest bounds that contain every store's position.
     */
    private LatLngBounds getLatLngBounds(List<Store> stores) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(Store store : mStores) {
            builder.include(store.getLatLng());
        }

        return builder.build();
    }

    private int getItemPosition(View view) {
        return (int) view.getTag();
    }

    /**
     * Draws one pin: the shared outline filled with the marker color, then the label in white,
     * centered horizontally at mMarkerTextX. The bitmap is sized exactly mMarkerWidth by
     * mMarkerHeight.
     */
    private Bitmap getBitmapWithText(Context context, int bitmapResId, String text) {
        Bitmap bitmap = Bitmap.createBitmap(mMarkerWidth, mMarkerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawPath(mMarkerPath, mMarkerBackgroundPaint);

        Rect stringBounds = new Rect();
        mMarkerTextPaint.getTextBounds(text, 0, text.length(), stringBounds);
        canvas.drawText(text, mMarkerTextX, mMarkerTextY, mMarkerTextPaint);

        return bitmap;
    }

    /**
     * A null call (no lookup yet) and an already cancelled call are both skipped.
     */
    private void cancelCall() {
        if(!BBUtils.isEmpty(mCall) && !mCall.isCanceled()) {
            mCall.cancel();
        }
    }

    /**
     * Linear layout manager whose smooth scrolls put the target item at the top of the list,
     * leaving the same gap above it as above the first item.
     */
    private class SmoothScrollingLayoutManager extends LinearLayoutManager {

        public int mMargin;
        public int mSpacing;

        public SmoothScrollingLayoutManager(Context context) {
            super(context);
        }

        public SmoothScrollingLayoutManager setMargin(int margin) {
            mMargin = margin;
            return this;
        }

        public SmoothScrollingLayoutManager setSpacing(int spacing) {
            mSpacing = spacing;
            return this;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller per request, built from the margin and spacing set in onCreateView.
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext(), mMargin, mSpacing);
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            private static final float MILLISECONDS_PER_INCH = 100f;

            private final int mSpacingTopDifference;

            public TopSnappedSmoothScroller(Context context, int margin, int spacing) {
                super(context);
                // Converts the spacing-sized top offset of later items into a margin-sized one.
                // For example, margin 16 and spacing 8 give -8.
                mSpacingTopDifference = spacing - margin;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothScrollingLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null || !layoutManager.canScrollVertically()) {
                    return 0;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                        .getLayoutParams();

                // Treats the view's tag as its adapter position, the same tag onClick reads.
                int position = (int) view.getTag();

                // For items after the first, the decorated top is the view top minus the spacing.
                // Adding spacing - margin gives the view top minus the margin, e.g. (top - 8) + (8
                // - 16) = top - 16, so a snapped item keeps a margin-sized gap like item 0.
                final int top =  position == 0 ? layoutManager.getDecoratedTop(view) - params.topMargin : layoutManager
                        .getDecoratedTop(view) + mSpacingTopDifference - params.topMargin;
                final int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                final int start = layoutManager.getPaddingTop();
                final int end = layoutManager.getHeight() - layoutManager.getPaddingBottom();

                return calculateDtToFit(top, bottom, start, end, snapPreference);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 100 ms per inch of travel. At 480 dpi that is about 0.21 ms per pixel, so a 1000
                // px scroll takes about 208 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        }
    }

    /**
     * Gives every item the margin on the left and right. The first item gets the margin above it
     * and every later item gets the spacing, while only the last item gets the margin below. For
     * example, with margin 16, spacing 8 and 3 items, the top and bottom offsets are 16/0, 8/0 and
     * 8/16.
     */
    private class ItemDecorationSpacing extends RecyclerView.ItemDecoration {
        private int mMargin;
        private int mSpacing;
        private Integer mItemCount;

        public ItemDecorationSpacing(int margin, int spacing, Integer itemCount) {
            mMargin = margin;
            mSpacing = spacing;
            mItemCount = itemCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            boolean top    = itemPosition == 0;
            // With 0 items, no position equals -1, so no item gets a bottom margin.
            boolean bottom = itemPosition == mItemCount - 1;
            outRect.set(mMargin, top ? mMargin : mSpacing, mMargin, bottom ? mMargin : 0);
        }
    }

    /**
     * Receives the outcome of a lookup. onSuccess fires only when the API reports success, and
     * onException does not fire while the fragment is stopping.
     */
    public interface UpdateLocationCallback {
        void onSuccess(String response, int responseCode, List<Store> stores);
        void onFailure(String response, int responseCode);
        void onException(IOException exception);
    }

}
