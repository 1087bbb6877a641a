package com.galrorix.and.model.cms.cooking.info;

import com.google.gson.annotations.SerializedName;
import com.galrorix.and.model.cms.base.MCmsBaseInstance;

/**
 * One cooking info row: a title and the web page it opens.
 */
public class MCmsCookingInfoInstance extends MCmsBaseInstance
{
    @SerializedName("Title")
    private String title;

    @SerializedName("Link")
    private String link;

    public String getTitle()
    {
        return title;
    }

    public String getLink()
    {
        return link;
    }
}
