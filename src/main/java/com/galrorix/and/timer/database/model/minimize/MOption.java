/*
 * Holds up to four ordered id-to-label maps of filter choices (meat, method, thickness, doneness),
 * each of which may be absent. It can report which maps are present and how many.
 */
package com.galrorix.and.timer.database.model.minimize;

import java.util.LinkedHashMap;

public class MOption {
    /**
     * LinkedHashMap keeps the order in which entries were read, so choices come back in their
     * received order.
     */
    private LinkedHashMap<Integer, String> meat;
    private LinkedHashMap<Integer, String> method;
    private LinkedHashMap<Integer, String> thickness;
    private LinkedHashMap<Integer, String> doneness;

    public LinkedHashMap<Integer, String> getMeat() {
        return this.meat;
    }

    public boolean hasMeats() {
        return this.meat != null;
    }

    public LinkedHashMap<Integer, String> getMethod() {
        return this.method;
    }

    public boolean hasMethods() {
        return this.method != null;
    }


    public LinkedHashMap<Integer, String> getThickness() {
        return this.thickness;
    }

    public boolean hasThicknesses() {
        return this.thickness != null;
    }

    public LinkedHashMap<Integer, String> getDoneness() {
        return this.doneness;
    }

    public boolean hasDonenesses() {
        return this.doneness != null;
    }

    /**
     * Counts the non-null maps, so the result is between 0 and 4. An empty map still counts, so a
     * reply with only meat and doneness maps gives 2.
     */
    public int getNumberOfOptions() {
        int numOptions = 0;

        numOptions += (hasMeats()) ? 1 : 0;
        numOptions += (hasMethods()) ? 1 : 0;
        numOptions += (hasThicknesses()) ? 1 : 0;
        numOptions += (hasDonenesses()) ? 1 : 0;

        return numOptions;
    }
}
