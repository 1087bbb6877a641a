/*
 * Holds one menu entry that Gson fills reflectively, mapping three fields from capitalised JSON
 * keys and exposing them through getters.
 */
package com.galrorix.and.model.cms.menu;

import com.google.gson.annotations.SerializedName;
import com.galrorix.and.model.cms.base.MCmsBaseInstance;

public class MCmsMenuInstance extends MCmsBaseInstance
{
    @SerializedName("Title")
    private String title;

    @SerializedName("Link")
    private String link;

    /**
     * Kept as an int, so an absent key leaves 0.
     */
    @SerializedName("HideSearchBar")
    private int hideSearchBar;

    /**
     * Has no SerializedName, so Gson matches it by the field name itself unless its naming policy
     * says otherwise.
     */
    private int isRequireLogin;

    public String getTitle()
    {
        return title;
    }

    public String getLink()
    {
        return link;
    }

    public int getHideSearchBar()
    {
        return hideSearchBar;
    }

    public int getIsRequireLogin()
    {
        return isRequireLogin;
    }
}
