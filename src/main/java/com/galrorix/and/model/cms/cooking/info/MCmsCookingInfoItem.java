/*
 * Wraps a list of MCmsCookingInfoInstance entries in an MCmsBaseItem subtype, returned through one
 * getter as stored.
 */
package com.galrorix.and.model.cms.cooking.info;

import com.galrorix.and.model.cms.base.MCmsBaseItem;

import java.util.List;

public class MCmsCookingInfoItem extends MCmsBaseItem
{
    private List<MCmsCookingInfoInstance> instances;

    public List<MCmsCookingInfoInstance> getInstances()
    {
        return instances;
    }
}
