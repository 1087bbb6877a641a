/*
 * Groups menu instances into lists keyed by string in an MCmsBaseItem subtype, returned through
 * one getter as stored.
 */
package com.galrorix.and.model.cms.menu;

import com.galrorix.and.model.cms.base.MCmsBaseItem;

import java.util.List;
import java.util.Map;

public class MCmsMenuItem extends MCmsBaseItem
{
    private Map<String, List<MCmsMenuInstance>> instances;

    public Map<String, List<MCmsMenuInstance>> getInstances()
    {
        return instances;
    }
}
