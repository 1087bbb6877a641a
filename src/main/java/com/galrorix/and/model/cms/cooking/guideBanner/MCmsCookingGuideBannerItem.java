/*
 * Wraps a list of MCmsCookingGuideBannerInstance entries in an MCmsBaseItem subtype, returned
 * through one getter as stored.
 */
package com.galrorix.and.model.cms.cooking.guideBanner;

import com.galrorix.and.model.cms.base.MCmsBaseItem;

import java.util.List;

public class MCmsCookingGuideBannerItem extends MCmsBaseItem
{
    private List<MCmsCookingGuideBannerInstance> instances;

    public List<MCmsCookingGuideBannerInstance> getInstances()
    {
        return instances;
    }
}
