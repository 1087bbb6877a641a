/*
 * Sends requests to a remote timer CMS over OkHttp and keeps their parsed results so they can be
 * looked up later. executeRequest walks the items of a TimerApiRequest. For each item it cancels
 * any earlier call under the same request id, then dispatches to getRow, getRows or minimize
 * according to the item's type. Each of those builds a URL from string resources, enqueues the
 * call and keeps it in mCalls under the request id. On success Gson parses the body into a type
 * chosen from the table id, the result is cached under the request id, and the listener receives
 * it; on failure the listener gets null. A TaskManager keyed by request id tells the caller when
 * each item finishes and when the batch is done, after which results are read with getApiResponse.
 */
package com.galrorix.and.timer.database;

import android.content.Context;
import android.util.SparseArray;

import com.and.galrorix.R;
import com.google.gson.reflect.TypeToken;
import com.galrorix.and.timer.database.model.getRow.MCategory;
import com.galrorix.and.timer.database.model.getRow.MCookingInstructions;
import com.galrorix.and.timer.database.model.getRow.MCookingMethod;
import com.galrorix.and.timer.database.model.getRow.MCookingSteps;
import com.galrorix.and.timer.database.model.getRow.MDoneness;
import com.galrorix.and.timer.database.model.getRow.MFormula;
import com.galrorix.and.timer.database.model.getRow.MGetRowResponse;
import com.galrorix.and.timer.database.model.getRow.MGuide;
import com.galrorix.and.timer.database.model.getRow.MMeat;
import com.galrorix.and.timer.database.model.getRow.MStepTitle;
import com.galrorix.and.timer.database.model.getRow.MThickness;
import com.galrorix.and.timer.database.model.getRow.MTimer;
import com.galrorix.and.timer.database.model.getRow.MWeight;
import com.galrorix.and.timer.database.model.getRows.MCategoryRow;
import com.galrorix.and.timer.database.model.getRows.MCookingInstructionsRow;
import com.galrorix.and.timer.database.model.getRows.MCookingMethodRow;
import com.galrorix.and.timer.database.model.getRows.MCookingStepsRow;
import com.galrorix.and.timer.database.model.getRows.MDonenessRow;
import com.galrorix.and.timer.database.model.getRows.MFormulaRow;
import com.galrorix.and.timer.database.model.getRows.MGetRowsResponse;
import com.galrorix.and.timer.database.model.getRows.MGuidesRow;
import com.galrorix.and.timer.database.model.getRows.MMeatRow;
import com.galrorix.and.timer.database.model.getRows.MRow;
import com.galrorix.and.timer.database.model.getRows.MStepTitlesRow;
import com.galrorix.and.timer.database.model.getRows.MThicknessRow;
import com.galrorix.and.timer.database.model.getRows.MTimerRow;
import com.galrorix.and.timer.database.model.getRows.MWeightsRow;
import com.galrorix.and.timer.database.model.minimize.MApiResponseMinimize;
import com.galrorix.and.util.TaskManager;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import utils.BBUtils;
import utils.GsonUtils;

/**
 * Centralizes the logic and management of requests
 * to the timer database.
 */
public final class TimerDatabaseManager {

    /* COLUMN NAMES - keys for columns in the database */
    public static final String COLUMN_NAME_MEAT = "meat";
    public static final String COLUMN_NAME_METHOD = "method";
    public static final String COLUMN_NAME_THICKNESS = "thickness";
    public static final String COLUMN_NAME_DONENESS = "doneness";
    /**
     * SOURCE retention means the compiler drops this marker, so it only tells a reader that a
     * String is meant to be one of the column names above; it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColumnName {}

    /* CATEGORIES - Values for records in the database's category column */
    public static final int CATEGORY_STEAK = 1;
    public static final int CATEGORY_FISH = 2;
    public static final int CATEGORY_ROASTS = 3;
    public static final int CATEGORY_BBQ = 4;
    /**
     * Source-only marker for ints meant to be one of the category values above; nothing checks it
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {}

    /* TABLE IDs - identifiers for each requestable item */
    public static final int TIMER_DATABASE_ID_CATEGORIES = 2;
    public static final int TIMER_DATABASE_ID_MEATS = 3;
    public static final int TIMER_DATABASE_ID_COOKING_METHODS = 4;
    public static final int TIMER_DATABASE_ID_THICKNESS = 5;
    public static final int TIMER_DATABASE_ID_DONENESS = 6;
    public static final int TIMER_DATABASE_ID_WEIGHTS = 7;
    public static final int TIMER_DATABASE_ID_COOKING_INSTRUCTIONS = 8;
    public static final int TIMER_DATABASE_ID_COOKING_STEPS = 9;
    public static final int TIMER_DATABASE_ID_STEP_TITLES = 10;
    public static final int TIMER_DATABASE_ID_GUIDES = 11;
    public static final int TIMER_DATABASE_ID_FORMULAS = 12;
    public static final int TIMER_DATABASE_ID_TIMERS = 13;
    /**
     * Source-only marker placed on the tableId parameters below, signalling that they expect one
     * of these ids. The path resources and the three type lookups are built from these ids.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TimerTableId {}

    /* API CALL CONSTANTS */
    private static final String APIKEY_KEY = "APIKEY";
    /**
     * Paired with APIKEY_KEY as a request header by getRow, getRows and minimize alike.
     */
    private static final String APIKEY_VALUE = "YOUR_API_KEY";
    /**
     * Kept as a String so it can be put straight into a Map<String, String> of query parameters.
     */
    public static final String LIMIT_MAX = "99999";

    /**
     * Construction goes through newInstance. Every instance gets its own call and response maps,
     * while the weight-dependent step list below is static and shared by all instances.
     */
    private TimerDatabaseManager() {}
    public static TimerDatabaseManager newInstance() {
        return new TimerDatabaseManager();
    }

    /* MANAGEMENT */
    private SparseArray mTimerApiResponses = new SparseArray<>();
    /**
     * Holds the OkHttp call for each request id. A new request with the same id overwrites the
     * entry. Entries are removed only by cancelCall or cancelAllCalls, so a finished call stays
     * here until one of them runs.
     */
    private SparseArray<Call> mCalls = new SparseArray<>();
    /**
     * Does nothing when no call is stored for the id. Otherwise it cancels the call and removes
     * the entry, so a second cancelCall on the same id is a no-op.
     */
    public void cancelCall(final int requestId) {
        if(BBUtils.isEmpty(mCalls.get(requestId))) return;
        mCalls.get(requestId).cancel();
        mCalls.delete(requestId);
    }
    /**
     * Cancels and forgets every in-flight call. The cached responses are kept.
     */
    public void cancelAllCalls() {
        // Cancels each call by index before clearing, since clear alone would drop the references
        // without stopping the calls.
        for(int i = 0; i < mCalls.size(); i++) {
            mCalls.valueAt(i).cancel();
        }
        mCalls.clear();
    }
    /**
     * Starts one call per request item and reports through the listener: onRequestComplete with
     * the item's request id once that item's call has returned, whether it loaded or failed, and
     * onRequestsComplete for the batch. A request that BBUtils.isEmpty judges empty reports batch
     * completion at once, without any call.
     */
    public void executeRequest(Context context, final TimerApiRequest request, final TimerApiRequest.IOnTimerRequestsCompleteListener listener) {
        if(BBUtils.isEmpty(request)) {
            listener.onRequestsComplete();
            return;
        }
        final TaskManager manager;
        // Task keys are the request ids written as strings, so onSingleTaskComplete parses them
        // back. For example, request id 7 is registered as "7" and reported as 7.
        manager = new TaskManager() {
            @Override
            public void onSingleTaskComplete(String key) {
                listener.onRequestComplete(Integer.parseInt(key));
            }
            @Override
            public void onAllTasksComplete() {
                listener.onRequestsComplete();
            }
        };


        TimerApiRequest.RequestItem requestItem;
        for(int i = 0; i < request.getRequestItems().size(); i++) {
            requestItem = request.getRequestItems().get(i);
            final int requestId = requestItem.getRequestId();
            final String taskKey = String.valueOf(requestId);
            // Registered before its call is enqueued, so setTaskComplete for this key can only
            // come after registration.
            manager.registerTask(taskKey);

            // Clear existing calls
            cancelCall(requestItem.getRequestId());

            // Determine request method and execute appropriately
            switch(requestItem.getRequestType()) {
                case TimerApiRequest.RequestItem.GET_ROWS:
                    getRows(
                            context,
                            requestId,
                            requestItem.getTableId(),
                            requestItem.getQueryParams(),
                            requestItem.getFilters(),
                            new IGetRowsListener() {
                                // The response passed here is ignored, because getRows has already
                                // cached it under requestId and the caller reads it through
                                // getApiResponse. On failure it is null and the task is still
                                // marked complete.
                                @Override
                                public void onLoad(MGetRowsResponse apiResponse) {
                                    manager.setTaskComplete(taskKey);
                                }
                            });
                    break;
                case TimerApiRequest.RequestItem.GET_ROW:
                    getRow(
                            context,
                            requestId,
                            requestItem.getTableId(),
                            requestItem.getRowId(),
                            new IGetRowListener() {
                                // Also called with null when the server returns an error or the
                                // call throws, so the task completes whether or not the row
                                // loaded.
                                @Override
                                public void onLoad(final MGetRowResponse response) {
                                    manager.setTaskComplete(taskKey);
                                }
                            });
                    break;
                case TimerApiRequest.RequestItem.MINIMIZE:
                    minimize(
                            context,
                            requestId,
                            requestItem.getTableId(),
                            requestItem.getQueryParams(),
                            new IMinimizeListener() {
                                // As with the other two branches, completion is signalled for
                                // success and failure alike, and the data is fetched later from
                                // the cache.
                                @Override
                                public void onLoad(MApiResponseMinimize apiResponse) {
                                    manager.setTaskComplete(taskKey);
                                }
                            });
                    break;
            }
        }
    }

    /* REQUESTS */
    private static List<Integer> sWeightDependentSteps = new ArrayList<>();
    /**
     * A cooking step without a duration takes the duration that the weight gives (see Timer), so
     * getRows keeps the ids of such steps as their rows arrive.
     */
    public static boolean isWeightDependent(final int stepId) {
        // Only reflects cooking-step rows already received by some getRows call, since the list is
        // static and filled only there. Before such a load it answers false for every id.
        return sWeightDependentSteps.contains(stepId);
    }
    /**
     * Receives the parsed row, or null when the server answers with an error or the call throws an
     * IOException.
     */
    public interface IGetRowListener<T extends MGetRowResponse> {
        void onLoad(final T apiResponse);
    }
    /**
     * GETs a single row. The path comes from the cms_timer_path_row resource formatted with the
     * table id and row id, and no query parameters are added. The parsed object's class follows
     * getGetRowType.
     */
    private void getRow(final Context context, final int requestId, @TimerTableId final int tableId, final int rowId, final IGetRowListener listener) {
        Request request = new Request.Builder()
                .url(buildUrl(
                        context.getString(R.string.cms_timer_scheme),
                        context.getString(R.string.cms_timer_host),
                        context.getString(R.string.cms_timer_path_row, tableId, rowId),
                        null))
                .header(APIKEY_KEY, APIKEY_VALUE)
                .get()
                .build();
        // The call is stored before it is enqueued so cancelCall can reach it while it runs.
        // Storing replaces any earlier call under the same id without cancelling it, which is why
        // executeRequest calls cancelCall first.
        mCalls.put(requestId, OkHttpUtils.getClient(context).newCall(request));
        mCalls.get(requestId).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String body, int statusCode) {
                // getGetRowType picks the class, so for example a COOKING_STEPS table id yields an
                // MCookingSteps instance here.
                MGetRowResponse apiResponse = GsonUtils.getGson().fromJson(body, getGetRowType(tableId));
                // Only successful responses are cached. After a failure, any earlier response
                // stored under the same request id remains in the cache.
                mTimerApiResponses.put(requestId, apiResponse);
                listener.onLoad(apiResponse);
            }
            @Override
            public void onFailure(String errorBody, int errorCode) {
                listener.onLoad(null);
            }
            @Override
            public void onException(IOException e) {
                listener.onLoad(null);
            }
        });
    }

    /**
     * Receives the parsed list response, or null on an error status or IOException.
     */
    public interface IGetRowsListener<T extends MRow> {
        void onLoad(final MGetRowsResponse<T> apiResponse);
    }
    /**
     * Fetches a list of rows by POST. Query parameters go into the URL and filters go into the
     * body. When there are no filters an empty form body is sent, because OkHttp's post requires a
     * body.
     */
    private <T extends MRow> void getRows(final Context context, final int requestId, @TimerTableId final int tableId, Map<String, String> queryParams, Map<String, String> filters, final IGetRowsListener<T> listener) {
        Request request = new Request.Builder()
                .url(buildUrl(
                        context.getString(R.string.cms_timer_scheme),
                        context.getString(R.string.cms_timer_host),
                        context.getString(R.string.cms_timer_path_rows, tableId),
                        queryParams))
                .header(APIKEY_KEY, APIKEY_VALUE)
                .post(BBUtils.isEmpty(filters) ? new FormBody.Builder().build() : OkHttpUtils.buildRequestBody(filters))
                .build();
        mCalls.put(requestId, OkHttpUtils.getClient(context).newCall(request));
        mCalls.get(requestId).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String body, int statusCode) {
                // The generic row type comes from getGetRowsType, so the casts of getRows() below
                // rely on that mapping matching the table id.
                MGetRowsResponse apiResponse = GsonUtils.getGson().fromJson( body, getGetRowsType(tableId));
                mTimerApiResponses.put(requestId, apiResponse);

                // Copies the response-level remotes onto every row so each row carries them by
                // itself. Skipped when either the remotes or the rows are empty.
                if(!BBUtils.isAnyEmpty(apiResponse.getRemotes(), apiResponse.getRows())) {
                    for(T item : (List<T>)apiResponse.getRows()) {
                        item.setRemotes(apiResponse.getRemotes());
                    }
                }
                // For the cooking-steps table, a row whose duration is 0 seconds is recorded once
                // by id. For example, rows with ids 4 (0 s) and 5 (90 s) add only 4. The list only
                // grows, so a step marked here stays marked even if a later load gives it a
                // non-zero duration.
                if(tableId == TIMER_DATABASE_ID_COOKING_STEPS && !BBUtils.isEmpty(apiResponse.getRows())) {
                    for(MCookingStepsRow row : (List<MCookingStepsRow>) apiResponse.getRows()) {
                        if(row.getDurationSeconds() == 0 && !sWeightDependentSteps.contains(row.getId())) {
                            sWeightDependentSteps.add(row.getId());
                        }
                    }
                }

                // Called last, so when the listener runs the response is already cached and the
                // weight-dependent ids are already updated.
                listener.onLoad(apiResponse);
            }
            @Override
            public void onFailure(String errorBody, int errorCode) {
                listener.onLoad(null);
            }
            @Override
            public void onException(IOException e) {
                listener.onLoad(null);
            }
        });
    }

    /**
     * Receives the parsed minimize response, or null on an error status or IOException.
     */
    public interface IMinimizeListener<T extends MGetRowResponse> {
        void onLoad(final MApiResponseMinimize<T> apiResponse);
    }
    /**
     * GETs the cms_timer_path_minimize path for a table, with optional query parameters. The body
     * is parsed into MApiResponseMinimize wrapping the table's single-row model type.
     */
    private <T extends MGetRowResponse> void minimize(final Context context, final int requestId, @TimerTableId final int tableId, Map<String, String> queryParams, final IMinimizeListener<T> listener) {
        // The builder does not care about order, so setting the header before the URL gives the
        // same request as getRow and getRows.
        Request request = new Request.Builder()
                .header(APIKEY_KEY, APIKEY_VALUE)
                .url(buildUrl(
                        context.getString(R.string.cms_timer_scheme),
                        context.getString(R.string.cms_timer_host),
                        context.getString(R.string.cms_timer_path_minimize, tableId),
                        queryParams))
                .get()
                .build();
        mCalls.put(requestId, OkHttpUtils.getClient(context).newCall(request));
        mCalls.get(requestId).enqueue(new MainThreadCallback() {
            @Override
            public void onSuccess(String body, int statusCode) {
                MApiResponseMinimize apiResponse = GsonUtils.getGson().fromJson( body, getMinimizeType(tableId));
                mTimerApiResponses.put(requestId, apiResponse);
                listener.onLoad(apiResponse);
            }
            @Override
            public void onFailure(String errorBody, int errorCode) {
                listener.onLoad(null);
            }
            @Override
            public void onException(IOException e) {
                listener.onLoad(null);
            }
        });
    }

    /* HELPERS */
    private HttpUrl buildUrl(final String scheme, final String host, final String path, Map<String, String> queryParams) {
        // addPathSegments splits the path on '/', so a path such as "a/b/c" becomes three segments
        // instead of one escaped segment.
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(scheme).host(host).addPathSegments(path);
        // A null or empty map adds nothing. Each entry becomes one query parameter, encoded by
        // HttpUrl, in the map's iteration order.
        if(!BBUtils.isEmpty(queryParams)) {
            for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
                builder.addQueryParameter(queryParam.getKey(), queryParam.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Gson needs the full generic type to build rows of the right class, and erasure hides it, so
     * each case captures the type in an anonymous TypeToken subclass. An id outside the listed
     * ones falls back to category rows.
     */
    private Type getGetRowsType(@TimerTableId int tableId) {
        switch(tableId) {
            case TimerDatabaseManager.TIMER_DATABASE_ID_CATEGORIES: return new TypeToken<MGetRowsResponse<MCategoryRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_MEATS: return new TypeToken<MGetRowsResponse<MMeatRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_METHODS: return new TypeToken<MGetRowsResponse<MCookingMethodRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_THICKNESS: return new TypeToken<MGetRowsResponse<MThicknessRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_DONENESS: return new TypeToken<MGetRowsResponse<MDonenessRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_WEIGHTS: return new TypeToken<MGetRowsResponse<MWeightsRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_INSTRUCTIONS: return new TypeToken<MGetRowsResponse<MCookingInstructionsRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_STEPS: return new TypeToken<MGetRowsResponse<MCookingStepsRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_STEP_TITLES: return new TypeToken<MGetRowsResponse<MStepTitlesRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_GUIDES: return new TypeToken<MGetRowsResponse<MGuidesRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_FORMULAS: return new TypeToken<MGetRowsResponse<MFormulaRow>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS: return new TypeToken<MGetRowsResponse<MTimerRow>>(){}.getType();
            default: return new TypeToken<MGetRowsResponse<MCategoryRow>>(){}.getType();
        }
    }
    /**
     * Single-row responses are not generic, so the model Class itself serves as the Type. An
     * unknown id falls back to MTimer.
     */
    private Type getGetRowType(@TimerTableId final int tableId) {
        switch(tableId) {
            case TimerDatabaseManager.TIMER_DATABASE_ID_CATEGORIES: return MCategory.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_MEATS: return MMeat.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_METHODS: return MCookingMethod.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_THICKNESS: return MThickness.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_DONENESS: return MDoneness.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_WEIGHTS: return MWeight.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_INSTRUCTIONS: return MCookingInstructions.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_STEPS: return MCookingSteps.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_STEP_TITLES: return MStepTitle.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_GUIDES: return MGuide.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_FORMULAS: return MFormula.class;
            case TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS: return MTimer.class;
            default: return MTimer.class;
        }
    }
    /**
     * Uses the same table-to-model mapping as getGetRowType, wrapped in MApiResponseMinimize
     * through a TypeToken. An unknown id falls back to MCategory here, not MTimer.
     */
    private Type getMinimizeType(@TimerTableId final int tableId) {
        switch(tableId) {
            case TimerDatabaseManager.TIMER_DATABASE_ID_CATEGORIES: return new TypeToken<MApiResponseMinimize<MCategory>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_MEATS: return new TypeToken<MApiResponseMinimize<MMeat>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_METHODS: return new TypeToken<MApiResponseMinimize<MCookingMethod>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_THICKNESS: return new TypeToken<MApiResponseMinimize<MThickness>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_DONENESS: return new TypeToken<MApiResponseMinimize<MDoneness>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_WEIGHTS: return new TypeToken<MApiResponseMinimize<MWeight>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_INSTRUCTIONS: return new TypeToken<MApiResponseMinimize<MCookingInstructions>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_STEPS: return new TypeToken<MApiResponseMinimize<MCookingSteps>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_STEP_TITLES: return new TypeToken<MApiResponseMinimize<MStepTitle>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_GUIDES: return new TypeToken<MApiResponseMinimize<MGuide>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_FORMULAS: return new TypeToken<MApiResponseMinimize<MFormula>>(){}.getType();
            case TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS: return new TypeToken<MApiResponseMinimize<MTimer>>(){}.getType();
            default: return new TypeToken<MApiResponseMinimize<MCategory>>(){}.getType();
        }
    }

    /**
     * Returns whatever was last cached for the request id: an MGetRowResponse, MGetRowsResponse or
     * MApiResponseMinimize, depending on which call produced it, so the caller must cast. Returns
     * null if no successful response has arrived for that id. Cancelling a call leaves its cached
     * result in place.
     */
    public Object getApiResponse(final int requestId) {
        return mTimerApiResponses.get(requestId);
    }
}
