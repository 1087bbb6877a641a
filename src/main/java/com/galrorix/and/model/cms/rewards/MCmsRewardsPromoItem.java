/*
 * Wraps a list of MCmsRewardsPromoInstance entries in an MCmsBaseItem subtype, returned through
 * one getter as stored.
 */
package com.galrorix.and.model.cms.rewards;

import com.galrorix.and.model.cms.base.MCmsBaseItem;

import java.util.List;

public class MCmsRewardsPromoItem extends MCmsBaseItem
{
    private List<MCmsRewardsPromoInstance> instances;

    public List<MCmsRewardsPromoInstance> getInstances()
    {
        return instances;
    }
}
