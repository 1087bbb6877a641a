package com.galrorix.and.model.cms.menu;

import com.galrorix.and.model.base.MBase;

import java.util.List;

/**
 * Menu entries under one title, built in code through the setters rather than parsed from JSON.
 */
public class MMenuItem extends MBase
{
    private String title;
    private List<MCmsMenuInstance> menuInstances;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<MCmsMenuInstance> getMenuInstances()
    {
        return menuInstances;
    }

    public void setMenuInstances(List<MCmsMenuInstance> menuInstances)
    {
        this.menuInstances = menuInstances;
    }
}
