/*
 * A list row for one cooking guide that, when its header is tapped, narrows a map of timer filters
 * ("meat", "method", "thickness", "doneness") through repeated minimize requests to a timer
 * database, then offers a weight range and a calculate button that builds a Timer and opens
 * CookingTimesActivity. bindData loads the row from an MCookingGuideItem model and registers the
 * listeners. initializeUIWithData seeds the meat or method filter and fills the dropdown.
 * minimizeOptions repeats until one option is left, then determineWeights derives the weights and
 * notifies the registered listener. All selection state lives in the model's returned-filters map,
 * which the selectors, the request callbacks and Timer.generate read and write, so bindData must
 * run before anything else touches the model.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.and.galrorix.R;
import com.galrorix.and.activity.CookingTimesActivity;
import com.galrorix.and.activity.cookingguides.CookingGuidesActivity;
import com.galrorix.and.activity.omahabase.OmahaBaseActivity;
import com.galrorix.and.analytics.base.BaseOmahaAnalytics;
import com.galrorix.and.model.MCookingGuideItem;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.timer.database.TimerApiRequest;
import com.galrorix.and.timer.database.TimerDatabaseManager;
import com.galrorix.and.timer.database.model.getRows.MFormulaRow;
import com.galrorix.and.timer.database.model.getRows.MGetRowsResponse;
import com.galrorix.and.timer.database.model.getRows.MMeatRow;
import com.galrorix.and.timer.database.model.minimize.MApiResponseMinimize;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.BBUtils;

/**
 * Registers itself with the thickness selector and the doneness selector, so both kinds of user
 * choice come back through onItemSelected and onDonenessSelected below and feed the same filter
 * map.
 */
public class CookingGuideItem extends ClickInterceptor implements PlusMinusSelector.OnPlusOrMinusClicked, DonenessSelector.OnDonenessSelectedListener {

    /**
     * Request ids are the keys under which mTimerDatabaseManager stores each answer; every
     * callback reads back the response stored under the id it sent with getApiResponse.
     */
    private static final int REQUEST_ID_MEATS = 0;
    /**
     * Every minimize request in this class uses this one id, including the nested passes of
     * minimizeOptions, so each callback reads the minimize answer stored under it.
     */
    private static final int REQUEST_ID_MINIMIZE = 1;
    private static final int REQUEST_ID_FORMULAS = 2;
    /**
     * Step between offered weights. For example, a range of 10 to 30 oz becomes 10, 16, 24, 30 in
     * determineWeights.
     */
    private static final int WEIGHT_INCREMENT_OUNCES = 8;

    private TextView vDirections;
    private TextView vHeader;
    private TextView vMoreInfo;
    private MeatSelectorDropDown vMeatOrMethodSelectorDropDown;
    private PlusMinusSelector vThicknessSelector;
    private DonenessSelector vDonenessSelector;
    private Button vCalculate;
    private LinearLayout vExpandableMeatLayout;
    private FrameLayout vHeadersLayout;
    private WeightSelector vWeightSelector;

    /**
     * Set only by determineWeights; when true, the calculate button uses the Timer.generate
     * overload that takes the whole filter map plus the selected ounces.
     */
    private boolean mHasWeight;
    /**
     * Set when a minimize chain ends, from whether a method filter exists or methods were still
     * offered; the dropdown is shown or hidden to match.
     */
    private boolean mHasMethod;
    /**
     * Set the same way as mHasMethod, but for thickness; it decides whether the thickness selector
     * is visible.
     */
    private boolean mHasThickness;

    private MCookingGuideItem mCookingGuideItem;

    /**
     * Method ids from the last non-steak minimize answer, in response order, so that index i
     * matches dropdown label i.
     */
    private List<Integer> mKeyList;
    /**
     * Meat ids and names kept at matching indexes while building the steak dropdown; both are
     * copied into the model before use.
     */
    private List<Integer> mSteakIdList;
    private List<String> mSpinnerArray;

    /**
     * Called after each determineWeights run, whether or not weights were found; it stays null
     * until set.
     */
    private IOnAllMinimizationsCompleteListener mOnAllMinimizationCompleteListener;

    private TimerDatabaseManager mTimerDatabaseManager;
    /**
     * Adapter position from the last bindData, passed back unchanged to the listener.
     */
    private int mPosition;

    public CookingGuideItem(Context context) {
        super(context);
        init();
    }

    public CookingGuideItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CookingGuideItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CookingGuideItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor. The lists are created before the layout is inflated, and the
     * child views are looked up once and cached in the v-prefixed fields.
     */
    private void init() {
        mKeyList = new ArrayList<>();
        mSteakIdList = new ArrayList<>();
        mSpinnerArray = new ArrayList<>();

        inflate(getContext(), R.layout.cooking_guide_item, this);
        vDirections = (TextView) findViewById(R.id.directions);
        vHeader = (TextView) findViewById(R.id.cooking_method_header);
        vMoreInfo = (TextView) findViewById(R.id.cooking_method_text);
        vMeatOrMethodSelectorDropDown = (MeatSelectorDropDown) findViewById(R.id.meat_selector);
        vThicknessSelector = (PlusMinusSelector) findViewById(R.id.plus_minus_group);
        vDonenessSelector = (DonenessSelector) findViewById(R.id.doneness_selector);
        vCalculate = (Button) findViewById(R.id.calculate_button);
        vExpandableMeatLayout = (LinearLayout) findViewById(R.id.expandable_meat_layout);
        vHeadersLayout = (FrameLayout) findViewById(R.id.cooking_method_info);
        vWeightSelector = (WeightSelector) findViewById(R.id.weight_selector);

        // One manager is obtained per view and shared by all of this row's request chains.
        mTimerDatabaseManager = TimerDatabaseManager.newInstance();

        // Gives the calculate button a pressed-state background built from the white and black
        // toolbelt colors, then sets its font.
        AppUtils.addStateListPressedSelector(vCalculate.getContext(), vCalculate, com.bb.toolbelt.R.color.white, com.bb.toolbelt.R.color.black);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vCalculate);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vDirections, vHeader, vMoreInfo);

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnAllMinimizationsCompleteListener(IOnAllMinimizationsCompleteListener onAllMinimizationsCompleteListener) {
        mOnAllMinimizationCompleteListener = onAllMinimizationsCompleteListener;
    }

    /**
     * Binds a guide model to this view and rebuilds all listeners, so their closures capture the
     * current category and model. For the steak category the guide fixes the method, and the
     * dropdown later picks a meat. Otherwise the guide fixes the meat, and the dropdown picks a
     * method. The header image is chosen from the guide title to match.
     */
    public void bindData(final int category, MCookingGuideItem cookingGuideItem, int position) {
        mCookingGuideItem = cookingGuideItem;
        mPosition = position;

        if (category == TimerDatabaseManager.CATEGORY_STEAK) {
            mCookingGuideItem.getReturnedFilters().put("method", mCookingGuideItem.getGuide().getMethodRemoteValueId());
            vHeadersLayout.setBackgroundResource(AppUtils.getHeaderImageFromMethodTitle(mCookingGuideItem.getGuide().getTitle()));
        } else {
            mCookingGuideItem.getReturnedFilters().put("meat", mCookingGuideItem.getGuide().getMeatRemoteValueId());
            vHeadersLayout.setBackgroundResource(AppUtils.getHeaderImageFromMeatTitle(mCookingGuideItem.getGuide().getTitle()));
        }
        vHeader.setText(mCookingGuideItem.getGuide().getTitle());
        vMoreInfo.setText(mCookingGuideItem.getGuide().getSubtitle());
        vDirections.setText(mCookingGuideItem.getGuide().getGuideCopy());

        // A header tap collapses by hiding the layout and clearing the model flag. Expanding
        // instead starts the request chain in initializeUIWithData, which ends with the weight
        // lookup and the listener callback.
        vHeadersLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCookingGuideItem.isExpanded()) {
                    AppUtils.setGone(vExpandableMeatLayout);
                    mCookingGuideItem.setExpanded(false);
                } else {
                    initializeUIWithData(category);
                }
            }
        });

        vThicknessSelector.setOnItemSelectedListener(this);
        vDonenessSelector.setOnDonenessSelectedListener(this);
        // Calculate builds a timer in one of three ways. With a weight, it passes the full filter
        // map and the selected ounces. For a non-steak guide, it passes meat, the dropdown's
        // method id (-1 when the dropdown is gone), thickness key and doneness. For steak, it
        // passes the meat and method filters. Each callback hides the progress bar and starts
        // CookingTimesActivity for a result with request code 1; getContext is cast to Activity
        // for this.
        vCalculate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showProgressBar();
                BaseOmahaAnalytics.getInstance().trackAction(getContext(), "Cooking Guide", "Clicked", "Calculate Cook Time");
                // The intent is built before the asynchronous generate call, so each callback only
                // adds the Timer extra and launches it.
                final Intent intent = new Intent(getContext(), CookingTimesActivity.class);
                if (mHasWeight) {
                    Timer.generate(getContext(), mCookingGuideItem.getReturnedFilters(), vWeightSelector.getSelectedValueOunces(), new Timer.ITimerCreatedListener() {
                        @Override
                        public void onTimerCreated(Timer timer) {
                            hideProgressBar();
                            intent.putExtra(CookingTimesActivity.EXTRA_TIMER, timer);
                            ((Activity) getContext()).startActivityForResult(intent, 1);
                        }
                    });

                } else if (category != TimerDatabaseManager.CATEGORY_STEAK) {
                    Timer.generate(getContext(), mCookingGuideItem.getReturnedFilters().get("meat"), getSelectedDropdownId(category), vThicknessSelector.getSelectedKey(), vDonenessSelector.getSelectedDonenessId(), new Timer.ITimerCreatedListener() {
                        @Override
                        public void onTimerCreated(Timer timer) {
                            hideProgressBar();
                            intent.putExtra(CookingTimesActivity.EXTRA_TIMER, timer);
                            ((Activity) getContext()).startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    Timer.generate(getContext(), mCookingGuideItem.getReturnedFilters().get("meat"), mCookingGuideItem.getReturnedFilters().get("method"), vThicknessSelector.getSelectedKey(), vDonenessSelector.getSelectedDonenessId(), new Timer.ITimerCreatedListener() {
                        @Override
                        public void onTimerCreated(Timer timer) {
                            hideProgressBar();
                            intent.putExtra(CookingTimesActivity.EXTRA_TIMER, timer);
                            ((Activity) getContext()).startActivityForResult(intent, 1);
                        }
                    });
                }
            }
        });

        // The dropdown is bound and shown only when the filter it edits already exists: "method"
        // for non-steak guides, "meat" for steak. These keys are written by the
        // initializeUIWithData chain, so on a first bind before any expansion the dropdown stays
        // gone.
        if ((mCookingGuideItem.getReturnedFilters().containsKey("method") && category != TimerDatabaseManager.CATEGORY_STEAK) || (mCookingGuideItem.getReturnedFilters().containsKey("meat") && category == TimerDatabaseManager.CATEGORY_STEAK)) {
            vMeatOrMethodSelectorDropDown.bindData(mCookingGuideItem.getDropdownMeatMethodSelectorList(), new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Category 1 guides are method guides, so their dropdown picks a meat. Other
                    // guides are meat guides and their dropdown picks a method. A selection is
                    // applied only when a value already exists for that filter and the guide's id
                    // list has been filled; a position maps to the id at the same index in it.
                    if (category != TimerDatabaseManager.CATEGORY_STEAK) {
                        if (!BBUtils.isEmpty(mCookingGuideItem.getReturnedFilters()) && !BBUtils.isEmpty(mCookingGuideItem.getReturnedFilters().get("method")) && !BBUtils.isEmpty(mCookingGuideItem.getDropdownMeatMethodSelectorIds())) {
                            mCookingGuideItem.getReturnedFilters().put("method", mCookingGuideItem.getDropdownMeatMethodSelectorIds().get(position));
                            CookingGuideItem.this.minimizeOptions();
                        }
                    } else {
                        if (!BBUtils.isEmpty(mCookingGuideItem.getReturnedFilters()) && !BBUtils.isEmpty(mCookingGuideItem.getReturnedFilters().get("meat")) && !BBUtils.isEmpty(mCookingGuideItem.getDropdownMeatMethodSelectorIds())) {
                            mCookingGuideItem.getReturnedFilters().put("meat", mCookingGuideItem.getDropdownMeatMethodSelectorIds().get(position));
                            CookingGuideItem.this.minimizeOptions();
                        }
                    }
                }

                // With nothing selected, the edited filter becomes 0 instead of being removed, so
                // containsKey checks elsewhere still see it.
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    if (category != TimerDatabaseManager.CATEGORY_STEAK) {
                        mCookingGuideItem.getReturnedFilters().put("method", 0);
                    } else {
                        mCookingGuideItem.getReturnedFilters().put("meat", 0);
                    }
                }
            });
            AppUtils.setVisible(vMeatOrMethodSelectorDropDown);
        } else {
            AppUtils.setGone(vMeatOrMethodSelectorDropDown);
        }

        // The thickness selector is shown from options stored in the model by an earlier minimize
        // pass. A missing key, or a value of -1, keeps it gone.
        if (mCookingGuideItem.getReturnedFilters().containsKey("thickness") && mCookingGuideItem.getReturnedFilters().get("thickness") != -1) {
            bindThicknessData(mCookingGuideItem.getThicknessOptions());
            AppUtils.setVisible(vThicknessSelector);
        } else {
            AppUtils.setGone(vThicknessSelector);
        }

        // Doneness is offered only when there is a real choice; a selector holding one item stays
        // hidden.
        if (showDoneness()) {
            AppUtils.setVisible(vDonenessSelector);
        } else {
            AppUtils.setGone(vDonenessSelector);
        }

        // The row's pressed and normal backgrounds come from the view_pressed and
        // cooking_guide_row_backgrounds colors.
        AppUtils.addStateListPressedSelector(getContext(), this, R.color.view_pressed, R.color.cooking_guide_row_backgrounds);
        // Visibility follows the model flag, so a rebind shows the expansion state stored with the
        // guide.
        vExpandableMeatLayout.setVisibility(mCookingGuideItem.isExpanded() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the selector's current data, which was bound by an earlier minimize pass; with no data
     * or a single doneness it returns false.
     */
    private boolean showDoneness() {
        return mCookingGuideItem.getReturnedFilters().containsKey("doneness") && !BBUtils.isEmpty(vDonenessSelector.getData()) && vDonenessSelector.getData().size() > 1;
    }

    /**
     * Starts the request chain for an expansion. Non-steak guides send a minimize with the current
     * filters, which were seeded with the guide's meat, to get method options. Steak guides first
     * get the meats allowed for the guide's method, then fetch the meat rows for the category and
     * keep only the matching ones. Both paths end in minimizeOptions.
     */
    public void initializeUIWithData(final int category) {

        showProgressBar();
        if (category != TimerDatabaseManager.CATEGORY_STEAK) {
            mTimerDatabaseManager.executeRequest(getContext(), new TimerApiRequest.Builder()
                            .minimizeTimer(REQUEST_ID_MINIMIZE, mCookingGuideItem.getReturnedFilters())
                            .build(),
                    new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                        @SuppressWarnings({"unchecked"})
                        @Override
                        public void onRequestsComplete() {
                            // An empty response ends this chain here, with no toast and no further
                            // request.
                            MApiResponseMinimize response = (MApiResponseMinimize) mTimerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE);
                            if (!BBUtils.isEmpty(response)) {
                                if (response.hasOptions() && response.getOptions().hasMethods()) {
                                    mKeyList.clear();
                                    List valuesList = new ArrayList();
                                    // mKeyList and the dropdown labels are filled in the same
                                    // loop, so a dropdown position maps straight to a method id in
                                    // mKeyList. The guide keeps a copy, as this view may show
                                    // another guide later.
                                    for (Map.Entry methodOption : response.getOptions().getMethod().entrySet()) {
                                        mKeyList.add((Integer) methodOption.getKey());
                                        valuesList.add(methodOption.getValue());
                                    }
                                    mCookingGuideItem.setDropdownMeatMethodSelectorList(valuesList);
                                    mCookingGuideItem.setDropdownMeatMethodSelectorIds(new ArrayList<>(mKeyList));
                                    // The first method in response order becomes the default
                                    // filter, matching dropdown position 0.
                                    mCookingGuideItem.getReturnedFilters().put("method", mKeyList.get(0));
                                }
                                // Runs whenever a response arrived, even if it offered no methods,
                                // so thickness and doneness are still narrowed.
                                minimizeOptions();
                            }
                        }
                    });

        } else {

            // A fresh map holding only the method, so meat, thickness or doneness left from an
            // earlier expansion do not narrow the list of allowed meats.
            Map<String, Integer> options = new ArrayMap<>();
            options.put("method", mCookingGuideItem.getGuide().getMethodRemoteValueId());
            mTimerDatabaseManager.executeRequest(getContext(), new TimerApiRequest.Builder()
                            .minimizeTimer(REQUEST_ID_MINIMIZE, options)
                            .build(),
                    new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                        @SuppressWarnings({"unchecked"})
                        @Override
                        public void onRequestsComplete() {
                            MApiResponseMinimize response = (MApiResponseMinimize) mTimerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE);
                            if (!BBUtils.isEmpty(response) && response.hasOptions() && response.getOptions().hasMeats()) {
                                // The values of this map are meat names; below they are matched
                                // against row names, not ids.
                                final LinkedHashMap meatList = (LinkedHashMap) response.getOptions().getMeat();

                                // The meat rows are requested only after the minimize answer is
                                // in, because the filtering needs both results.
                                mTimerDatabaseManager.executeRequest(getContext(), new TimerApiRequest.Builder()
                                                .meats(REQUEST_ID_MEATS, category)
                                                .build(),
                                        new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                                            @SuppressWarnings({"unchecked"})
                                            @Override
                                            public void onRequestsComplete() {
                                                MGetRowsResponse rowsResponse = (MGetRowsResponse) mTimerDatabaseManager.getApiResponse(REQUEST_ID_MEATS);
                                                if (!BBUtils.isEmpty(rowsResponse) && rowsResponse.hasRows()) {
                                                    // The first row's id is the default meat only when
                                                    // none of the rows is among meatList; otherwise the
                                                    // dropdown's first meat replaces it below.
                                                    mCookingGuideItem.getReturnedFilters().put("meat", ((MMeatRow) rowsResponse.getRows().get(0)).getId());
                                                    mSteakIdList.clear();
                                                    mSpinnerArray.clear();

                                                    for (MMeatRow meat : ((List<MMeatRow>) rowsResponse.getRows())) {
                                                        // A row is kept when its name appears among the
                                                        // allowed names. Rows and ids stay in row order, so
                                                        // spinner index i maps to mSteakIdList index i.
                                                        if (meatList.containsValue(meat.getName())) {
                                                            mSpinnerArray.add(meat.getName());
                                                            mSteakIdList.add(meat.getId());
                                                        }
                                                    }
                                                    // When no row matched, the first row's id set above
                                                    // stays as the meat filter and the dropdown gets
                                                    // empty lists.
                                                    if (!BBUtils.isEmpty(mSteakIdList)) {
                                                        mCookingGuideItem.getReturnedFilters().put("meat", mSteakIdList.get(0));
                                                    }
                                                    // The guide keeps copies, as this view may show
                                                    // another guide later.
                                                    mCookingGuideItem.setDropdownMeatMethodSelectorList(new ArrayList<>(mSpinnerArray));
                                                    mCookingGuideItem.setDropdownMeatMethodSelectorIds(new ArrayList<>(mSteakIdList));
                                                    minimizeOptions();
                                                } else if (getContext() instanceof OmahaBaseActivity) {
                                                    Toast.makeText(getContext(), R.string.timer_error, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            } else if (getContext() instanceof OmahaBaseActivity) {
                                Toast.makeText(getContext(), R.string.timer_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the whole filter map as a minimize request and narrows the selection one step per
     * answer, calling itself until the answer reports a single option. It does nothing unless a
     * "meat" filter exists. Calculate is re-enabled at the start of each pass and disabled only
     * when the combination is invalid.
     */
    private void minimizeOptions() {
        showProgressBar();
        vCalculate.setEnabled(true);
        if (mCookingGuideItem.getReturnedFilters().containsKey("meat")) {
            mTimerDatabaseManager.executeRequest(getContext(), new TimerApiRequest.Builder()
                            .minimizeTimer(REQUEST_ID_MINIMIZE, mCookingGuideItem.getReturnedFilters())
                            .build(),
                    new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                        @SuppressWarnings({"unchecked"})
                        @Override
                        public void onRequestsComplete() {
                            MApiResponseMinimize minimizeTimerResponse = (MApiResponseMinimize) mTimerDatabaseManager.getApiResponse(REQUEST_ID_MINIMIZE);

                            // With no answer the user is told, as in the other callbacks here.
                            if (BBUtils.isEmpty(minimizeTimerResponse)) {
                                if (getContext() instanceof OmahaBaseActivity) {
                                    Toast.makeText(getContext(), R.string.timer_error, Toast.LENGTH_LONG).show();
                                }
                                hideProgressBar();
                            } else if (minimizeTimerResponse.isValidCombination()) {
                                // Thickness takes priority: when thicknesses are offered, doneness
                                // options in the same answer are not bound on this pass.
                                if (minimizeTimerResponse.hasOptions() && minimizeTimerResponse.getOptions().hasThicknesses()) {

                                    // The thickness options are stored in the model only. The
                                    // selector itself is rebound from them in bindData through
                                    // bindThicknessData.
                                    mCookingGuideItem.setThicknessOptions(minimizeTimerResponse.getOptions().getThickness());
                                    // Defaults the thickness filter to the first key in the
                                    // returned map's iteration order. This happens on every pass
                                    // whose answer offers thicknesses.
                                    mCookingGuideItem.getReturnedFilters().put("thickness", minimizeTimerResponse.getOptions().getThickness().keySet().iterator().next());

                                } else if (minimizeTimerResponse.hasOptions() && minimizeTimerResponse.getOptions().hasDonenesses()) {

                                    bindDonenessData(minimizeTimerResponse.getOptions().getDoneness());
                                    // After the new items are bound, the filter takes whatever
                                    // doneness id the selector reports as selected.
                                    mCookingGuideItem.getReturnedFilters().put("doneness", vDonenessSelector.getSelectedDonenessId());

                                }
                                // Another pass runs while the answer reports an option count other
                                // than one. Passes end when it reports exactly one, or when the
                                // answer carries no options.
                                if (minimizeTimerResponse.hasOptions() && minimizeTimerResponse.getOptions().getNumberOfOptions() != 1) {
                                    minimizeOptions();
                                } else {

                                    // The final pass fixes dropdown and thickness visibility from
                                    // the filters gathered so far, then hands off to the weight
                                    // lookup.
                                    mHasMethod = (mCookingGuideItem.getReturnedFilters().containsKey("method") || (minimizeTimerResponse.hasOptions() && minimizeTimerResponse.getOptions().hasMethods()));
                                    if (mHasMethod) {
                                        AppUtils.setVisible(vMeatOrMethodSelectorDropDown);
                                    } else {
                                        AppUtils.setGone(vMeatOrMethodSelectorDropDown);
                                    }
                                    mHasThickness = (mCookingGuideItem.getReturnedFilters().containsKey("thickness") || (minimizeTimerResponse.hasOptions() && minimizeTimerResponse.getOptions().hasThicknesses()));
                                    if (mHasThickness) {
                                        AppUtils.setVisible(vThicknessSelector);
                                    } else {
                                        AppUtils.setGone(vThicknessSelector);
                                    }
                                    determineWeights();
                                }
                            } else { //an invalid combo was selected
                                // On an invalid combination, a control stays visible only if its
                                // filter is set, so the user can change it. Weights are hidden and
                                // calculate stays disabled until the next successful pass
                                // re-enables it.
                                if (!mCookingGuideItem.getReturnedFilters().containsKey("method")) {
                                    AppUtils.setGone(vMeatOrMethodSelectorDropDown);
                                }
                                if (!mCookingGuideItem.getReturnedFilters().containsKey("thickness")) {
                                    AppUtils.setGone(vThicknessSelector);
                                }
                                AppUtils.setGone(vWeightSelector);
                                Toast.makeText(getContext(), R.string.create_timer_invalid_config, Toast.LENGTH_LONG).show();
                                vCalculate.setEnabled(false);
                                hideProgressBar();
                            }
                        }
                    });
        }
    }


    /**
     * Fetches every formula row for the selected meat (limit LIMIT_MAX) and keeps those whose
     * method and doneness ids equal the current filters, using 0 when a filter is absent. The
     * smallest minimum and the largest maximum of the kept rows bound the weight list.
     */
    private void determineWeights() {
        showProgressBar();
        Map<String, String> conditions = new HashMap<>();
        conditions.put("meat", String.valueOf(mCookingGuideItem.getReturnedFilters().get("meat")));
        Map<String, String> options = new HashMap<>();
        options.put("limit", TimerDatabaseManager.LIMIT_MAX);
        mTimerDatabaseManager.executeRequest(getContext(), new TimerApiRequest.Builder()
                        .getRows(REQUEST_ID_FORMULAS, TimerDatabaseManager.TIMER_DATABASE_ID_FORMULAS, conditions, options)
                        .build(),
                new TimerApiRequest.IOnTimerRequestsCompleteAdapter() {
                    @SuppressWarnings({"unchecked"})
                    @Override
                    public void onRequestsComplete() {
                        MGetRowsResponse formulaResponse = (MGetRowsResponse) mTimerDatabaseManager.getApiResponse(REQUEST_ID_FORMULAS);

                        if (formulaResponse != null && formulaResponse.hasRows()) {
                            int methodId = mCookingGuideItem.getReturnedFilters().containsKey("method") ? mCookingGuideItem.getReturnedFilters().get("method") : 0;
                            int donenessId = mCookingGuideItem.getReturnedFilters().containsKey("doneness") ? mCookingGuideItem.getReturnedFilters().get("doneness") : 0;
                            // -1 marks "no matching row yet", so the first match always sets both
                            // bounds.
                            int minOunces = -1;
                            int maxOunces = -1;

                            for (MFormulaRow formulaRow : (List<MFormulaRow>) formulaResponse.getRows()) {
                                if (formulaRow.getMethodRemoteValueId() == methodId && formulaRow.getDonenessRemoteValueId() == donenessId) {
                                    if (minOunces == -1 || minOunces > formulaRow.getWeightMinOz()) {
                                        minOunces = formulaRow.getWeightMinOz();
                                    }
                                    if (maxOunces == -1 || maxOunces < formulaRow.getWeightMaxOz()) {
                                        maxOunces = formulaRow.getWeightMaxOz();
                                    }
                                }
                            }

                            // A bound of 0 or less, including the -1 left when no row matched,
                            // hides the weight selector.
                            if (minOunces >= 1 && maxOunces >= 1) {
                                List weights = new ArrayList<>();
                                // The list is the minimum, then each multiple of 8 above it up to
                                // the maximum, then the maximum. For min 10 and max 30: remainder
                                // 2, so 10 is added, min rises to 16, and 16 and 24 follow; 32
                                // exceeds 30, so 30 is appended, giving [10, 16, 24, 30]. For 8 to
                                // 24, the remainder is 0 and the list is [8, 16, 24] with no extra
                                // entries.
                                int remainder = minOunces % WEIGHT_INCREMENT_OUNCES;
                                if (remainder != 0) {
                                    weights.add(minOunces);
                                }
                                if (remainder != 0) {
                                    minOunces += (WEIGHT_INCREMENT_OUNCES - remainder);
                                }
                                while (minOunces <= maxOunces) {
                                    weights.add(minOunces);
                                    minOunces += WEIGHT_INCREMENT_OUNCES;
                                }
                                // Skips the maximum when the stepping already reached it exactly,
                                // so it is not listed twice.
                                if (!weights.contains(maxOunces)) {
                                    weights.add(maxOunces);
                                }
                                bindWeightData(weights);
                                AppUtils.setVisible(vWeightSelector);
                                mHasWeight = true;
                            } else {
                                AppUtils.setGone(vWeightSelector);
                                mHasWeight = false;
                            }

                        } else {
                            AppUtils.setGone(vWeightSelector);
                            mHasWeight = false;
                        }
                        // Notifies the listener after every lookup, with or without weights,
                        // handing back this view, its model and the bound position.
                        if(!BBUtils.isEmpty(mOnAllMinimizationCompleteListener)){
                            mOnAllMinimizationCompleteListener.onAllMinimizationsComplete(CookingGuideItem.this, mCookingGuideItem, mPosition);
                        }
                    }
                });
    }

    /**
     * The key selected before rebinding is re-selected in the new items.
     */
    @SuppressWarnings({"unchecked"})
    private void bindThicknessData(LinkedHashMap<Integer, String> data) {
        int key = vThicknessSelector.getSelectedKey();
        vThicknessSelector.bindData(AppUtils.convertToThicknessSelectorItems(getContext(), data));
        vThicknessSelector.selectKey(key);
    }

    @SuppressWarnings({"unchecked"})
    private void bindDonenessData(LinkedHashMap<Integer, String> data) {
        vDonenessSelector.setEnabled(false);
        vDonenessSelector.bindData(AppUtils.convertToDonenessSelectorItems(data));
        vDonenessSelector.setEnabled(true);
    }

    /**
     * The weight selected before is read first, then applied to the new list, and the selector is
     * redrawn after the data change.
     */
    private void bindWeightData(List<Integer> data) {
        int weight = vWeightSelector.getSelectedValueOunces();
        vWeightSelector.bindData(data);
        vWeightSelector.selectWeight(weight);
        vWeightSelector.updateUI();

    }

    @Override
    public void onItemSelected(int containerId, int type, int thicknessKey) {
        // Changing thickness drops the doneness filter, so the minimize pass that follows offers
        // donenesses again for the new thickness.
        mCookingGuideItem.getReturnedFilters().remove("doneness");
        mCookingGuideItem.getReturnedFilters().put("thickness", thicknessKey);
        minimizeOptions();
    }

    @Override
    public void onDonenessSelected(int donenessId) {
        mCookingGuideItem.getReturnedFilters().put("doneness", donenessId);
        // Weights are recalculated right away only when no thickness filter is set. When one is
        // set, a minimize pass runs and its last pass runs the weight lookup.
        if (!mCookingGuideItem.getReturnedFilters().containsKey("thickness")) {
            determineWeights();
        } else {
            minimizeOptions();
        }
    }

    /**
     * Returns the method filter for non-steak guides when the dropdown is not gone, or the meat
     * filter for steak guides when one is set. Otherwise it returns -1.
     */
    private int getSelectedDropdownId(int category) {
        int selectedId = -1;
        if (category != TimerDatabaseManager.CATEGORY_STEAK) {
            if (vMeatOrMethodSelectorDropDown.getVisibility() != View.GONE) {
                selectedId = mCookingGuideItem.getReturnedFilters().get("method");
            }
        } else {
            if (mCookingGuideItem.getReturnedFilters().get("meat") != null) {
                selectedId = mCookingGuideItem.getReturnedFilters().get("meat");
            }
        }
        return selectedId;
    }

    /**
     * Changes the view and the model flag together, so the next bindData restores the same state.
     */
    public void setExpandableMeatLayout(boolean show) {
        vExpandableMeatLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mCookingGuideItem.setExpanded(show);
    }

    /**
     * The host Context is cast to CookingGuidesActivity; both progress-bar helpers rely on that
     * host type.
     */
    private void showProgressBar() {
        ((CookingGuidesActivity) getContext()).showProgressBar();
    }

    private void hideProgressBar() {
        ((CookingGuidesActivity) getContext()).hideProgressBar();
    }

    /**
     * Implemented by the owner of the rows; it is called at the end of each weight lookup with the
     * row view, its model and its adapter position.
     */
    public interface IOnAllMinimizationsCompleteListener {

        void onAllMinimizationsComplete(CookingGuideItem cookingGuideItemView, MCookingGuideItem dataModel, int position);

    }

}
