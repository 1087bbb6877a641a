/*
 * Guides the user through creating a cooking timer by narrowing a chain of choices: meat, then
 * method, thickness, doneness and finally weight. On start it loads the meats for the category
 * from the intent, picks the first one that has timers, and starts updateUI. updateUI sends the
 * shared mFilters map as a minimize request, binds whichever option level comes back, writes that
 * selector's current value into mFilters and requests again until one option or none is left. It
 * then sets the mHas flags and reveals the selectors, and determineWeights builds the weight list
 * from formula rows. The add row reads those flags to choose which Timer.create overload to call,
 * then ends the activity with RESULT_OK once the timer exists.
 */
package com.galrorix.and.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;
import com.galrorix.and.activity.omahabase.TimerBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.config.ActivityConfiguration;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.timer.database.TimerApiRequest;
import com.galrorix.and.timer.database.TimerDatabaseManager;
import com.galrorix.and.timer.database.model.getRows.MFormulaRow;
import com.galrorix.and.timer.database.model.getRows.MGetRowsResponse;
import com.galrorix.and.timer.database.model.getRows.MMeatRow;
import com.galrorix.and.timer.database.model.minimize.MApiResponseMinimize;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;
import com.galrorix.and.view.ClickInterceptor;
import com.galrorix.and.view.DonenessSelector;
import com.galrorix.and.view.MeatSelectorHorizontalRecyclerView;
import com.galrorix.and.view.MethodSelectorHorizontalView;
import com.galrorix.and.view.PlusMinusSelector;
import com.galrorix.and.view.WeightSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every selector view it owns and for timer creation, so each user choice
 * arrives here and changes mFilters before the next request.
 */
public class CreateTimerNewTimerActivity extends TimerBaseActivity
        implements MeatSelectorHorizontalRecyclerView.OnMeatClickListener,
        MethodSelectorHorizontalView.OnMethodClickListener,
        MethodSelectorHorizontalView.OnMethodHelpClickListener,
        DonenessSelector.OnDonenessSelectedListener,
        PlusMinusSelector.OnPlusOrMinusClicked,
        Timer.ITimerCreatedListener {
    /**
     * Keys under which the database manager stores each response; every callback reads its result
     * back with getApiResponse using the same id it was sent with.
     */
    private static final int REQUEST_ID_MEATS = 0;
    private static final int REQUEST_ID_MINIMIZE = 1;
    private static final int REQUEST_ID_FORMULAS = 2;

    /**
     * Intent extra holding the category id; when it is missing, mCategory is -1.
     */
    public static final String KEY_CATEGORY = "CATEGORY";

    /**
     * Step between weight choices in the weight list; determineWeights aligns the values between
     * the minimum and maximum to multiples of this.
     */
    private static final int WEIGHT_INCREMENT_OUNCES = 8;

    private FrameLayout vThicknessSelectorContainer;
    private PlusMinusSelector vThicknessSelector;
    private FrameLayout vDonenessSelectorContainer;
    private DonenessSelector vDonenessSelector;
    private FrameLayout vWeightSelectorContainer;
    private WeightSelector vWeightSelector;
    private MethodSelectorHorizontalView vMethodSelector;
    private MeatSelectorHorizontalRecyclerView vMeatSelector;
    private ClickInterceptor vClickInterceptor;
    private ProgressBar vProgressBar;
    private RelativeLayout vAddToTimer;

    /**
     * Current choices sent as the minimize request, keyed "meat", "method", "thickness" and
     * "doneness"; the same map is handed to updateUI and changed again inside its callback.
     */
    private Map<String, Integer> mFilters = new HashMap<>();
    /**
     * Set when a chain of minimize requests ends, or, for weight, in determineWeights; they decide
     * which selector values are sent to Timer.create.
     */
    private boolean mHasMeat;
    private boolean mHasMethod;
    private boolean mHasThickness;
    private boolean mHasWeight;
    private boolean mHasDoneness;
    private int mCategory;

    @Override
    @NonNull
    protected ActivityConfiguration buildActivityConfiguration() {
        return new ActivityConfiguration.Builder().hasToolbar().hasScrollView().build();
    }

    @Override
    protected void doCreate(Bundle state) {
        super.doCreate(state);

        BaseOmahaAnalytics.getInstance().trackPageView(this, "cooking timer - create timer detail");

        // The category chooses which meats are requested and whether the method help is shown.
        mCategory = getIntent().getIntExtra(KEY_CATEGORY, -1);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.create_timer, vMainContent, false);

        AppUtils.setTitle(vToolbar, getSupportActionBar(), R.string.create_a_timer);

        vProgressBar = (ProgressBar)v.findViewById(R.id.progress);

        vClickInterceptor = (ClickInterceptor) v.findViewById(R.id.click_interceptor);

        vProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);

        vMeatSelector = (MeatSelectorHorizontalRecyclerView) v.findViewById(R.id.meat_selector);
        vMeatSelector.setOnMeatClickListener(this);

        vMethodSelector = (MethodSelectorHorizontalView) v.findViewById(R.id.method_selector);
        vMethodSelector.setOnMethodClickListener(this);
        vMethodSelector.setOnMethodHelpClickListener(this);
        // Method help is offered only for the steak category, and the help always opens the steak
        // cooking guides.
        vMethodSelector.setShowHelp(mCategory == TimerDatabaseManager.CATEGORY_STEAK);

        vThicknessSelector = (PlusMinusSelector) v.findViewById(R.id.thickness_selector);
        vThicknessSelector.setOnItemSelectedListener(this);
        vThicknessSelectorContainer = (FrameLayout) v.findViewById(R.id.thickness_selector_container);

        vWeightSelector = (WeightSelector) v.findViewById(R.id.weight_selector);
        vWeightSelectorContainer = (FrameLayout) v.findViewById(R.id.weight_selector_container);

        vDonenessSelector = (DonenessSelector) v.findViewById(R.id.doneness_selector);
        vDonenessSelector.setOnDonenessSelectedListener(this);
        vDonenessSelectorContainer = (FrameLayout) v.findViewById(R.id.doneness_selector_container);

        // Inflating against vAnchorBottom without attaching gives the row layout params of the
        // parent's type, which the LinearLayout.LayoutParams cast below depends on.
        vAddToTimer = (RelativeLayout) inflater.inflate(R.layout.add_to_timer, vAnchorBottom, false);
        vAnchorBottom.addView(vAddToTimer);

        int leftRightMargin = vAnchorBottom.getResources().getDimensionPixelOffset(R.dimen.add_to_timer_margin_horz);
        int verticalMargin = vAnchorBottom.getResources().getDimensionPixelOffset(R.dimen.add_to_timer_margin_vert);

        LinearLayout.LayoutParams addToTimerLayoutParams = (LinearLayout.LayoutParams) vAddToTimer.getLayoutParams();
        addToTimerLayoutParams.setMargins(leftRightMargin, verticalMargin, leftRightMargin, verticalMargin);

        TextView addToTimerText = (TextView) vAddToTimer.findViewById(R.id.add_to_timer_text);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", addToTimerText);

        vAddToTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays up until onTimerCreated hides it.
                showLoadingDialog();

                BaseOmahaAnalytics.getInstance().trackAction(CreateTimerNewTimerActivity.this, "Cooking Timer", "Clicked", "Add to Timer");

                // When a weight list was built, the timer is created from the selector ids keyed
                // by column name plus the weight in ounces; otherwise it gets the four selector
                // ids one by one.
                if (mHasWeight) {
                    Timer.create(CreateTimerNewTimerActivity.this,
                            getSelectorIdsKeyedByColumnName(),
                            vWeightSelector.getSelectedValueOunces(),
                            CreateTimerNewTimerActivity.this);
                } else {
                    Timer.create(CreateTimerNewTimerActivity.this,
                            vMeatSelector.getSelectedMeatId(),
                            vMethodSelector.getSelectedMethodId(),
                            vThicknessSelector.getSelectedKey(),
                            vDonenessSelector.getSelectedDonenessId(),
                            CreateTimerNewTimerActivity.this);
                }
            }
        });

        AppUtils.configureCreateSteakTimerBottomAnchor(vAnchorBottom);

        // This dialog is hidden by the callback below, or by the end of the first updateUI chain.
        showLoadingDialog();
        getTimerDatabaseManager().executeRequest(this, new TimerApiRequest.Builder()
                        .meats(REQUEST_ID_MEATS, mCategory)
                        .build(),
                new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                    @Override
                    public void onRequestsComplete() {
                        // The meat list is filtered and bound first, so the starting filter is
                        // the first meat the selector shows. An empty or null response only
                        // clears the loading dialog.
                        MGetRowsResponse<MMeatRow> response = (MGetRowsResponse<MMeatRow>)getTimerDatabaseManager()
                                .getApiResponse(REQUEST_ID_MEATS);
                        // Requires at least one row whose first entry is not null before any
                        // filtering is done.
                        if (response != null
                                && response.hasRows()
                                && response.getRows().get(0) != null) {
                            // bindMeatData removes meats with no timers from this response's own
                            // row list, which is why hasRows is checked again next.
                            bindMeatData(response);
                            // Every meat may be left out, having no timers.
                            if (!response.hasRows()) {
                                hideLoadingDialog();
                                return;
                            }
                            // The first remaining meat becomes the starting filter, matching the
                            // first item the selector shows.
                            mFilters.put("meat", response.getRows().get(0).getId());
                            mHasMeat = true;
                            updateUI(mFilters, new OnMinimizeCompleteListener() {
                                @Override
                                public void onMinimizeComplete() {
                                    // Remove the loading view.
                                    hideLoadingDialog();
                                }
                            });
                        } else {
                            hideLoadingDialog();
                        }
                    }
                });

        vMainContent.addView(v);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Timer.ITimerCreatedListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onTimerCreated(Timer timer) {
        // Setting RESULT_OK before finish lets the calling activity see that a timer was made.
        hideLoadingDialog();
        setResult(RESULT_OK);
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnMeatClickListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onMeatClicked(int meatId) {
        // A new meat starts over: every earlier method, thickness and doneness choice is dropped.
        mFilters.clear();
        mFilters.put("meat", meatId);

        // The progress bar blocks clicks and disables the add row until the chain of requests
        // calls back.
        showProgressBar();
        updateUI(mFilters, new OnMinimizeCompleteListener() {
            @Override
            public void onMinimizeComplete() {
                hideProgressBar();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnMethodClickListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onMethodClicked(int methodId) {
        // Remove other values.
        mFilters.remove("thickness");
        // Dropping these keeps the next minimize request from being narrowed by values picked
        // under the previous method.
        mFilters.remove("doneness");
        mFilters.put("method", methodId);

        showProgressBar();
        updateUI(mFilters, new OnMinimizeCompleteListener() {
            @Override
            public void onMinimizeComplete() {
                hideProgressBar();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnMethodHelpClickListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onMethodHelpClicked() {
        // Open the cooking guides.
        Intent intent = AppUtils.getIntent(this, CookingGuidesActivity.class);
        intent.putExtra(CookingGuidesActivity.KEY_CATEGORY, TimerDatabaseManager.CATEGORY_STEAK);
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnPlusOrMinusClicked
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemSelected(int position, int displayKey, int actualKey) {
        // Only the actual key is stored; unlike a method change, a thickness change sends no new
        // request, so it is sent with the next request or read from the selector when the timer is
        // created.
        mFilters.put("thickness", actualKey);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnDonenessSelectedListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDonenessSelected(int donenessId) {
        // The new doneness changes which formula rows match in determineWeights.
        mFilters.put("doneness", donenessId);

        // Re-evaluate the weights if thickness doesn't exist.
        if (!mFilters.containsKey("thickness")) {
            showProgressBar();
            determineWeights(new OnMinimizeCompleteListener() {
                @Override
                public void onMinimizeComplete() {
                    hideProgressBar();
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Updates
    ///////////////////////////////////////////////////////////////////////////

    private void updateUI(final Map<String, Integer> filters, final OnMinimizeCompleteListener listener) {
        // Without a meat filter no request is made and the listener is not called.
        if (filters.containsKey("meat")) {

            getTimerDatabaseManager().executeRequest(this, new TimerApiRequest.Builder()
                            .minimizeTimer(REQUEST_ID_MINIMIZE, mFilters)
                            .build(),
                    new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                        @Override
                        public void onRequestsComplete() {
                            // The minimize answer says whether the current filters are a valid
                            // combination and, if so, which options remain for the next level.
                            MApiResponseMinimize minimizeResponse = (MApiResponseMinimize) getTimerDatabaseManager()
                                    .getApiResponse(REQUEST_ID_MINIMIZE);

                            // A failed request leaves no answer: the user is told, as in the
                            // cooking guides, and the loading ends.
                            if (minimizeResponse == null) {
                                Toast.makeText(CreateTimerNewTimerActivity.this, R.string.timer_error,
                                        Toast.LENGTH_LONG).show();
                                listener.onMinimizeComplete();
                                return;
                            }

                            // Don't bother with the ui if it ends up to be invalid.
                            if (minimizeResponse.isValidCombination()) {
                                // Only one level is bound per answer, in the order method,
                                // thickness, doneness; the selector's current value is then put
                                // into mFilters so the next request is narrowed by it.
                                if (minimizeResponse.hasOptions() && minimizeResponse.getOptions().hasMethods()) {
                                    bindMethodData(minimizeResponse.getOptions().getMethod());
                                    // The selector may already have a value, store it here.
                                    mFilters.put("method",
                                            vMethodSelector.getSelectedMethodId());
                                } else if (minimizeResponse.hasOptions() && minimizeResponse.getOptions().hasThicknesses()) {
                                    bindThicknessData(minimizeResponse.getOptions().getThickness());
                                    mFilters.put("thickness",
                                            vThicknessSelector.getSelectedKey());
                                } else if (minimizeResponse.hasOptions() && minimizeResponse.getOptions().hasDonenesses()) {

                                    // Hide the doneness selector if there is only one doneness.
                                    if (minimizeResponse.getOptions().getDoneness().size() < 2) {
                                        AppUtils.animateToGoneIfVisible(vDonenessSelectorContainer);
                                    }
                                    bindDonenessData(minimizeResponse.getOptions().getDoneness());
                                    mFilters.put("doneness", vDonenessSelector.getSelectedDonenessId());
                                }

                                // The condition reduces to having options whose count is not one.
                                // For example, two methods come back: they are bound, method is
                                // set from the selector, and updateUI runs again with the narrower
                                // map. With one option or none the chain ends below.
                                if (minimizeResponse.hasOptions()
                                        && (!minimizeResponse.hasOptions()
                                        || minimizeResponse.getOptions().getNumberOfOptions() != 1)) {
                                    // Now that bind the data, we can recurse until the next level has its data bound
                                    // and keep adding to the filters map.
                                    updateUI(mFilters, listener);
                                } else {
                                    // A level counts as present if it is in the filters or was
                                    // offered in this last answer; each flag also shows or hides
                                    // its selector.
                                    mHasMeat = mFilters.containsKey("meat");
                                    mHasMethod = (mFilters.containsKey("method"))
                                            || (minimizeResponse.hasOptions()
                                            && minimizeResponse.getOptions().hasMethods());
                                    if (mHasMethod) {
                                        AppUtils.animateToVisibleIfNotShowing(vMethodSelector);
                                    } else {
                                        AppUtils.animateToGoneIfVisible(vMethodSelector);
                                    }
                                    mHasThickness = (mFilters.containsKey("thickness"))
                                            || (minimizeResponse.hasOptions()
                                            && minimizeResponse.getOptions().hasThicknesses());
                                    if (mHasThickness) {
                                        AppUtils.animateToVisibleIfNotShowing(vThicknessSelectorContainer);
                                    } else {
                                        AppUtils.animateToGoneIfVisible(vThicknessSelectorContainer);
                                    }
                                    mHasDoneness = (mFilters.containsKey("doneness"))
                                            || (minimizeResponse.hasOptions()
                                            && minimizeResponse.getOptions().hasDonenesses());
                                    // Doneness is shown only when the selector holds more than one
                                    // value, matching the hiding done when a single doneness was
                                    // bound.
                                    if (mHasDoneness && vDonenessSelector.getData().size() > 1) {
                                        AppUtils.animateToVisibleIfNotShowing(vDonenessSelectorContainer);
                                    } else {
                                        AppUtils.animateToGoneIfVisible(vDonenessSelectorContainer);
                                    }
                                    // No more updates to be handled.
                                    determineWeights(listener);
                                    AppUtils.animateToVisibleIfNotShowing(vAnchorBottom);
                                }

                            } else {
                                // Hide the selectors not covered by the filters.
                                if (!filters.containsKey("method")) {
                                    AppUtils.animateToGoneIfVisible(vMethodSelector);
                                }

                                if (!filters.containsKey("thickness")) {
                                    AppUtils.animateToGoneIfVisible(vThicknessSelectorContainer);
                                }

                                if (!filters.containsKey("doneness")) {
                                    AppUtils.animateToGoneIfVisible(vDonenessSelectorContainer);
                                }

                                // Don't forget to hide the submit row.
                                AppUtils.animateToGoneIfVisible(vAnchorBottom, vWeightSelector);

                                Toast.makeText(CreateTimerNewTimerActivity.this, R.string.create_timer_invalid_options,
                                        Toast.LENGTH_LONG).show();

                                listener.onMinimizeComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the weight list from all formula rows of the current meat, keeping only rows whose
     * method and doneness ids equal the filters, where a missing filter counts as id 0.
     */
    private void determineWeights(final OnMinimizeCompleteListener listener) {
        Map<String, String> selectors = new HashMap<>();
        // Only the meat is sent as a selector; method and doneness are matched on the device in
        // the loop below.
        selectors.put("meat", String.valueOf(mFilters.get("meat")));

        Map<String, String> params = new HashMap<>();
        // Let's select everything in one hit.
        params.put("limit", TimerDatabaseManager.LIMIT_MAX);

        getTimerDatabaseManager().executeRequest(this,
                new TimerApiRequest.Builder()
                        .getRows(REQUEST_ID_FORMULAS, TimerDatabaseManager.TIMER_DATABASE_ID_FORMULAS,
                                selectors, params)
                        .build(),
                new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                    @Override
                    public void onRequestsComplete() {
                        MGetRowsResponse<MFormulaRow> response = (MGetRowsResponse<MFormulaRow>) getTimerDatabaseManager()
                                .getApiResponse(REQUEST_ID_FORMULAS);
                        // A failed request leaves no answer, and so no weights.
                        if (response != null && response.hasRows()) {
                            // -1 means no minimum found yet.
                            int lowestMinimumWeight = -1;
                            // -1 means no maximum found yet.
                            int highestMaximumWeight = -1;

                            // A filter that was never set is compared as 0.
                            int methodId = mFilters.containsKey("method")
                                    ? mFilters.get("method")
                                    : 0;
                            int donenessId = mFilters.containsKey("doneness")
                                    ? mFilters.get("doneness")
                                    : 0;

                            // Calculate the minimum and maximum over all rows matching the method/doneness criteria.
                            for (MFormulaRow formula : response.getRows()) {
                                if (formula.getMethodRemoteValueId() == methodId
                                        && formula.getDonenessRemoteValueId() == donenessId) {
                                    if (lowestMinimumWeight == -1 || lowestMinimumWeight > formula.getWeightMinOz()) {
                                        lowestMinimumWeight = formula.getWeightMinOz();
                                    }
                                    if (highestMaximumWeight == -1 || highestMaximumWeight < formula.getWeightMaxOz()) {
                                        highestMaximumWeight = formula.getWeightMaxOz();
                                    }
                                }
                            }

                            // Lets sanity check our values before we continue.
                            if (lowestMinimumWeight >= 1 && highestMaximumWeight >= 1) {
                                List<Integer> sizes = new ArrayList<>();
                                // Example: rows give 10 to 40 oz; 10 % 8 = 2, so 10 is added
                                // first, the offset is 6, the loop adds 16, 24, 32 and 40, giving
                                // 10, 16, 24, 32, 40.
                                int leftOverMinimum = (lowestMinimumWeight % WEIGHT_INCREMENT_OUNCES);
                                if (leftOverMinimum != 0) {
                                    sizes.add(lowestMinimumWeight);
                                }
                                int offset = (leftOverMinimum != 0) ? (WEIGHT_INCREMENT_OUNCES - leftOverMinimum) : 0;
                                for (int i = lowestMinimumWeight + offset; i <= highestMaximumWeight; i += WEIGHT_INCREMENT_OUNCES) {
                                    sizes.add(i);
                                }
                                // Example: 8 to 30 oz gives 8, 16, 24 from the loop, then 30 is
                                // appended because the steps of 8 skip it.
                                if (!sizes.contains(highestMaximumWeight)) {
                                    sizes.add(highestMaximumWeight);
                                }

                                bindWeightData(sizes);
                                AppUtils.animateToVisibleIfNotShowing(vWeightSelectorContainer);
                                // This flag makes the add row use the weight-based Timer.create
                                // call.
                                mHasWeight = true;
                            } else {
                                AppUtils.animateToGoneIfVisible(vWeightSelectorContainer);
                                mHasWeight = false;
                            }
                        } else {
                            AppUtils.animateToGoneIfVisible(vWeightSelectorContainer);
                            mHasWeight = false;
                        }
                        // Called on every path, including a failed request, so the loading started
                        // by the caller always ends.
                        listener.onMinimizeComplete();
                    }
                });
    }

    /**
     * Takes the meat response, removes rows with a timer count of zero from its own list, and
     * binds the rest to the meat selector.
     */
    private void bindMeatData(MGetRowsResponse<MMeatRow> response) {
        // Remove anything that has a timer count of zero.
        Iterator<MMeatRow> iterator = response.getRows().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTimerCount() == 0) {
                iterator.remove();
            }
        }

        List<MeatSelectorHorizontalRecyclerView.Meat> meats = AppUtils.convertToMeats(response);
        vMeatSelector.setData(meats);
    }

    private void bindMethodData(LinkedHashMap<Integer, String> data) {
        List<MethodSelectorHorizontalView.Method> methods = AppUtils.convertToMethods(data);
        vMethodSelector.setData(methods);
    }

    private void bindThicknessData(LinkedHashMap<Integer, String> thicknesses) {
        // Thickness values are turned into selector items keyed by their actual key;
        // onItemSelected stores that key.
        android.util.SparseArray<String> thicknessItems = AppUtils.convertToThicknessSelectorItems(this, thicknesses);

        // Attempt to retain selection.
        int key = vThicknessSelector.getSelectedKey();
        vThicknessSelector.bindData(thicknessItems);
        // Attempt to set the selection to whatever was before, it may have been destroyed.
        vThicknessSelector.selectKey(key);
    }

    private void bindDonenessData(LinkedHashMap<Integer, String> donenesses) {
        // Disable the selector while rebinding.
        vDonenessSelector.setEnabled(false);
        // After binding, updateUI reads getSelectedDonenessId straight into the filters.
        vDonenessSelector.bindData(AppUtils.convertToDonenessSelectorItems(donenesses));
        vDonenessSelector.setEnabled(true);
    }

    /**
     * Rebuilds the weight list while trying to keep the earlier weight; updateUI on the selector
     * is called after the selection is restored.
     */
    private void bindWeightData(List<Integer> weights) {
        // Attempt to retain selection.
        int weight = vWeightSelector.getSelectedValueOunces();
        vWeightSelector.bindData(weights);
        // Attempt to set the selection to whatever was before, it may have been destroyed.
        vWeightSelector.selectWeight(weight);
        vWeightSelector.updateUI();
    }

    /**
     * Reads the live selector values, not mFilters, and includes only the levels whose flags the
     * last finished request chain set; the keys match the filter keys.
     */
    private Map<String, Integer> getSelectorIdsKeyedByColumnName() {
        Map<String, Integer> result = new HashMap<>();
        if (mHasMeat) {
            result.put("meat", vMeatSelector.getSelectedMeatId());
        }
        if (mHasMethod) {
            result.put("method", vMethodSelector.getSelectedMethodId());
        }
        if (mHasThickness) {
            result.put("thickness", vThicknessSelector.getSelectedKey());
        }
        if (mHasDoneness) {
            result.put("doneness", vDonenessSelector.getSelectedDonenessId());
        }

        return result;
    }

    /**
     * Used while a chain of requests runs: it shows the bar, intercepts clicks and disables the
     * add row so choices can't change mid-request; hideProgressBar undoes all three.
     */
    public void showProgressBar() {
        vProgressBar.setVisibility(View.VISIBLE);
        vClickInterceptor.setInterceptClicks(true);
        vAddToTimer.setEnabled(false);
    }

    public void hideProgressBar() {
        vProgressBar.setVisibility(View.INVISIBLE);
        vClickInterceptor.setInterceptClicks(false);
        vAddToTimer.setEnabled(true);
    }

    /**
     * Called once a chain of minimize and weight requests ends, or right away when a request fails
     * or the combination is invalid.
     */
    private interface OnMinimizeCompleteListener {
        void onMinimizeComplete();
    }
}
