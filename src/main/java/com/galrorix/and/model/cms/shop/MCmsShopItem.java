package com.galrorix.and.model.cms.shop;

import com.galrorix.and.model.cms.base.MCmsBaseItem;

import java.util.List;
import java.util.Map;

/**
 * Shop entries grouped by a string key; null when the payload has no instances.
 */
public class MCmsShopItem extends MCmsBaseItem
{
    private Map<String, List<MCmsShopInstance>> instances;

    public Map<String, List<MCmsShopInstance>> getInstances()
    {
        return instances;
    }
}
