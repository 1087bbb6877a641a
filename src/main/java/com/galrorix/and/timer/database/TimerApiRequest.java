/*
 * Describes a batch of timer-database requests built with a fluent builder. Each builder call
 * appends one RequestItem that records the request type, a caller-chosen request id, a target
 * table, and either a row id or filter and query maps. The named helpers fill in the table
 * constant and filter names for guides, meats, timers and cooking steps, while getRows and
 * minimize accept any table. build() wraps the collected list, which code in this package reads
 * back through getRequestItems.
 */
package com.galrorix.and.timer.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class TimerApiRequest {
    private ArrayList<RequestItem> mRequestItems;

    private TimerApiRequest() {
    }

    private TimerApiRequest(ArrayList<RequestItem> requestItems) {
        this.mRequestItems = requestItems;
    }

    /**
     * Returns the stored list itself, holding items in the order the builder methods were called.
     */
    ArrayList<RequestItem> getRequestItems() {
        return mRequestItems;
    }

    public static class Builder {
        private ArrayList<RequestItem> mRequestItems = new ArrayList<>();

        public Builder() {

        }

        /**
         * The category is sent as a filter; no query map is given, so queryParams stays null.
         */
        public Builder guides(int requestId, int category) {
            Map<String, String> params = new HashMap<>();
            params.put("category", String.valueOf(category));

            mRequestItems.add(RequestItem.getRows(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_GUIDES, params, null));

            return this;
        }


        public Builder meats(int requestId, int category) {
            Map<String, String> params = new HashMap<>();
            params.put("category", String.valueOf(category));

            mRequestItems.add(RequestItem.getRows(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_MEATS, params, null));

            return this;
        }

        /**
         * Only this form sets rowId; filters and queryParams stay null.
         */
        public Builder timer(int requestId, int rowId) {
            mRequestItems.add(RequestItem.getRow(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS, rowId));

            return this;
        }

        /**
         * The method and meat ids become filters, and the query caps the result at 1000 rows; a
         * null id is stored as a null map value.
         */
        public Builder timers(int requestId, String methodId, String meatId) {
            Map<String, String> params = new HashMap<>();
            params.put("method", methodId);
            params.put("meat", meatId);

            Map<String, String> query = new HashMap<>();
            query.put("limit", "1000");

            mRequestItems.add(RequestItem.getRows(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS, params, query));

            return this;
        }

        public Builder getRows(int requestId, int tableId, Map<String, String> params, Map<String, String> query) {
            mRequestItems.add(RequestItem.getRows(requestId, tableId, params, query));

            return this;
        }

        public Builder cookingSteps(int requestId, String timerId) {
            Map<String, String> params = new HashMap<>();
            params.put("timer", timerId);

            mRequestItems.add(RequestItem.getRows(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_COOKING_STEPS, params, null));

            return this;
        }

        /**
         * Example: minimizeTimer(7, 3, -1, 2, -1) queues request 7 with {meat=3, thickness=2}.
         */
        public Builder minimizeTimer(int requestId, int meatId, int methodId,
                                     int thickness, int doneness) {
            Map<String, String> params = new HashMap<>();
            // -1 means "not set" and leaves the filter out
            if (meatId != -1) {
                params.put("meat", String.valueOf(meatId));
            }
            if (methodId != -1) {
                params.put("method", String.valueOf(methodId));
            }
            if (thickness != -1) {
                params.put("thickness", String.valueOf(thickness));
            }
            if (doneness != -1) {
                params.put("doneness", String.valueOf(doneness));
            }

            // minimize stores these pairs as queryParams and leaves filters null, unlike getRows.
            mRequestItems.add(RequestItem.minimize(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS, params));

            return this;
        }

        public Builder minimizeTimer(int requestId, Map<String, Integer> params) {
            Map<String, String> convertedParams = new HashMap<>();

            // A null map throws NullPointerException here, and a null value becomes the string
            // "null" through String.valueOf.
            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                convertedParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

            mRequestItems.add(RequestItem.minimize(requestId, TimerDatabaseManager.TIMER_DATABASE_ID_TIMERS, convertedParams));

            return this;
        }

        /**
         * Same Integer-to-String conversion as minimizeTimer, but for any table.
         */
        public Builder minimize(int requestId, int tableId, Map<String, Integer> params) {
            Map<String, String> convertedParams = new HashMap<>();

            for (Map.Entry<String, Integer> entry : params.entrySet()) {
                convertedParams.put(entry.getKey(), String.valueOf(entry.getValue()));
            }

            mRequestItems.add(RequestItem.minimize(requestId, tableId, convertedParams));

            return this;
        }

        /**
         * The builder's own list is passed rather than a copy, so builder calls made after build()
         * also grow the built request.
         */
        public TimerApiRequest build() {
            return new TimerApiRequest(mRequestItems);
        }
    }

    /**
     * One queued operation. Which fields matter depends on requestType: rowId for GET_ROW, filters
     * and queryParams for GET_ROWS, and queryParams only for MINIMIZE.
     */
    static final class RequestItem {
        static final int GET_ROWS = 0;
        static final int GET_ROW = 1;
        static final int MINIMIZE = 2;

        /**
         * Marker kept only in source and applied to ints that hold GET_ROWS, GET_ROW or MINIMIZE.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface Endpoint {
        }

        @Endpoint
        private int requestType;
        /**
         * Echoes the id given to the builder; nothing here checks ids for duplicates.
         */
        private int requestId;
        private int tableId;
        private Map<String, String> filters;
        private Map<String, String> queryParams;
        /**
         * Stays 0 for request types other than GET_ROW.
         */
        private int rowId;

        private RequestItem(@Endpoint int requestType, int requestId, int tableId) {
            this.requestType = requestType;
            this.requestId = requestId;
            this.tableId = tableId;
        }

        private RequestItem(@Endpoint int requestType, int requestId, int tableId, int rowId) {
            this(requestType, requestId, tableId);
            this.rowId = rowId;
        }

        private RequestItem(@Endpoint int requestType, int requestId, int tableId, Map<String, String> filters, Map<String, String> queryParams) {
            this(requestType, requestId, tableId);

            this.filters = filters;
            this.queryParams = queryParams;
        }

        static RequestItem getRow(int requestId, int tableId, int rowId) {
            return new RequestItem(GET_ROW, requestId, tableId, rowId);
        }

        static RequestItem getRows(int requestId, int tableId, Map<String, String> filters, Map<String, String> queryParams) {
            return new RequestItem(GET_ROWS, requestId, tableId, filters, queryParams);
        }

        static RequestItem minimize(int requestId, int tableId, Map<String, String> queryParams) {
            // Filters are passed as null, so a minimize item carries its conditions only in
            // queryParams.
            return new RequestItem(MINIMIZE, requestId, tableId, null, queryParams);
        }

        @Endpoint
        int getRequestType() {
            return requestType;
        }

        int getRequestId() {
            return requestId;
        }

        int getTableId() {
            return tableId;
        }

        Map<String, String> getFilters() {
            return filters;
        }

        Map<String, String> getQueryParams() {
            return queryParams;
        }

        int getRowId() {
            return rowId;
        }
    }

    /**
     * Callback for completion of timer requests
     */
    public interface IOnTimerRequestsCompleteListener {
        void onRequestsComplete();

        void onRequestComplete(int requestId);
    }

    /**
     * No-op adapter so listeners only override the callbacks they need
     */
    public static abstract class IOnTimerRequestsCompleteAdapter implements IOnTimerRequestsCompleteListener {
        @Override
        public void onRequestsComplete() {
        }

        @Override
        public void onRequestComplete(int requestId) {
        }
    }
}
