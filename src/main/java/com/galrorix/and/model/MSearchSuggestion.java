/*
 * Read-only holder for a search suggestion's url and primary text; fields are package-private
 * without setters.
 */
package com.galrorix.and.model;

public class MSearchSuggestion {
    String url;
    String primary;

    /**
     *
     * @return
     * The primary
     */
    public String getPrimary() {
        return primary;
    }



    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }

}
