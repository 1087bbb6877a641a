/*
 * Holds one cooking guide row together with the selector data, expansion state and feature flags
 * needed to show it as a list item. It is a plain mutable holder: the constructor stores the guide
 * and an empty ArrayMap for returned filters. Every other collection stays null until its setter
 * runs, and every boolean starts false. Getters hand back the stored references themselves, so a
 * caller changing a returned list or map changes this item too.
 */
package com.galrorix.and.model;

import android.util.ArrayMap;
import android.util.SparseArray;

import com.galrorix.and.timer.database.model.getRows.MGuidesRow;
import com.galrorix.and.view.DonenessSelector;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MCookingGuideItem {

    /**
     * Expanded state of the item, false until setExpanded is called.
     */
    private boolean isExpanded;

    private MGuidesRow guide;
    /**
     * Keyed by string; never null after construction unless setReturnedFilters is given null.
     */
    private Map<String, Integer> returnedFilters;

    /**
     * LinkedHashMap keeps the order in which options were put, so iterating it yields them in
     * insertion order.
     */
    private LinkedHashMap<Integer, String> thicknessOptions;

    private List<String> dropdownMeatMethodSelectorList;
    private List<Integer> dropdownMeatMethodSelectorIds;
    /**
     * SparseArray maps int keys to strings without boxing the keys.
     */
    private SparseArray<String> plusMinusSelectorData;
    private List<DonenessSelector.MDonenessSelectorItem> donenessSelectorData;
    private List<Integer> weightData;

    /**
     * These six flags default to false and only change through their setters.
     */
    private boolean mDonenessFlag;
    private boolean mHasMeat;
    private boolean mHasMethod;
    private boolean mHasThickness;
    private boolean mHasDoneness;
    private boolean mHasWeight;

    public MCookingGuideItem(MGuidesRow guide) {
        this.guide = guide;
        // ArrayMap suits small maps; starting empty lets callers add filters without a null check.
        this.returnedFilters = new ArrayMap<>();
    }

    /**
     * @return The thicknessOptions
     */
    public LinkedHashMap<Integer, String> getThicknessOptions() {

        // Returns null until setThicknessOptions has run.
        return thicknessOptions;
    }

    /**
     * @param thicknessOptions The thickness_options
     */
    public void setThicknessOptions(LinkedHashMap<Integer, String> thicknessOptions) {
        this.thicknessOptions = thicknessOptions;
    }

    public MGuidesRow getGuide() {
        return guide;
    }

    public void setGuide(MGuidesRow guide) {
        this.guide = guide;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public Map<String, Integer> getReturnedFilters() {
        // Returns the live map, so entries added by the caller are stored in this item.
        return returnedFilters;
    }

    public void setReturnedFilters(Map<String, Integer> returnedFilters) {
        // Replaces the map reference; the constructor's empty map is dropped.
        this.returnedFilters = returnedFilters;
    }

    public List<String> getDropdownMeatMethodSelectorList() {
        return dropdownMeatMethodSelectorList;
    }

    public void setDropdownMeatMethodSelectorList(List<String> dropdownMeatMethodSelectorList) {
        this.dropdownMeatMethodSelectorList = dropdownMeatMethodSelectorList;
    }

    public List<Integer> getDropdownMeatMethodSelectorIds() {
        return dropdownMeatMethodSelectorIds;
    }

    public void setDropdownMeatMethodSelectorIds(List<Integer> dropdownMeatMethodSelectorIds) {
        this.dropdownMeatMethodSelectorIds = dropdownMeatMethodSelectorIds;
    }

    public SparseArray<String> getPlusMinusSelectorData() {
        return plusMinusSelectorData;
    }

    public void setPlusMinusSelectorData(SparseArray<String> plusMinusSelectorData) {
        this.plusMinusSelectorData = plusMinusSelectorData;
    }

    public List<DonenessSelector.MDonenessSelectorItem> getDonenessSelectorData() {
        return donenessSelectorData;
    }

    public void setDonenessSelectorData(List<DonenessSelector.MDonenessSelectorItem> donenessSelectorData) {
        this.donenessSelectorData = donenessSelectorData;
    }

    public List<Integer> getWeightData() {
        // Null until setWeightData has run.
        return weightData;
    }

    public void setWeightData(List<Integer> weightData) {
        this.weightData = weightData;
    }

    public boolean ismDonenessFlag() {
        return mDonenessFlag;
    }

    public void setmDonenessFlag(boolean mDonenessFlag) {
        this.mDonenessFlag = mDonenessFlag;
    }

    public boolean ismHasMeat() {
        return mHasMeat;
    }

    public void setmHasMeat(boolean mHasMeat) {
        this.mHasMeat = mHasMeat;
    }

    public boolean ismHasMethod() {
        return mHasMethod;
    }

    public void setmHasMethod(boolean mHasMethod) {
        this.mHasMethod = mHasMethod;
    }

    public boolean ismHasThickness() {
        return mHasThickness;
    }

    public void setmHasThickness(boolean mHasThickness) {
        this.mHasThickness = mHasThickness;
    }

    public boolean ismHasDoneness() {
        return mHasDoneness;
    }

    public void setmHasDoneness(boolean mHasDoneness) {
        this.mHasDoneness = mHasDoneness;
    }

    public boolean ismHasWeight() {
        return mHasWeight;
    }

    public void setmHasWeight(boolean mHasWeight) {
        this.mHasWeight = mHasWeight;
    }

}
