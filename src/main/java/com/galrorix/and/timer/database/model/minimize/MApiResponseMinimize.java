/*
 * Holds an API reply made of a typed result, an error string and optional filter choices, with
 * checks that read the error text and whether choices are present.
 */
package com.galrorix.and.timer.database.model.minimize;

public class MApiResponseMinimize<T> {

    private T result;
    private String error;
    private MOption options;


    // Getters
    // ----------------------------------------------------------


    public String getError() {
        return this.error;
    }

    /**
     * Meat choices are not counted here; only method, doneness or thickness lists make this true.
     */
    public boolean hasOptions() {
        return this.options != null && (this.options.hasMethods() || this.options.hasDonenesses() || this.options.hasThicknesses());
    }

    public MOption getOptions() {
        return this.options;
    }

    public T getResult() {
        return this.result;
    }

    /**
     * Boolean.parseBoolean is true only for the text "true" in any case, so a null error or any
     * other message still counts as valid.
     */
    public boolean isValid() {
        return !Boolean.parseBoolean(this.error);
    }

    public boolean isValidCombination() {
        return this.error == null || !this.error.equals("No combination exists with selected filters.");
    }

    public boolean hasResult() {
        return this.result != null;
    }



}
