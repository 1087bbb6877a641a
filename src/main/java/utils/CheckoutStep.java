/*
 * Converts checkout step names into CheckoutStep values. The string constants are the names
 * fromString accepts, and it compares the input against each one in turn, falling back to INIT
 * when none match.
 */
package utils;

/**
 * Enumeration of the possible Special Checkout steps.
 *
 */
public enum CheckoutStep {
    CART, INIT, SIGN_IN, SHIPPING, ADDRESS, SHIP_METHODS, PAYMENT, REVIEW, RECEIPT;

    /**
     * Each enum value has one name here, and fromString checks all nine.
     */
    public static final String S_INIT = "init";
    public static final String S_CART = "cart";
    public static final String S_ADDRESS = "address";
    public static final String S_SHIPPING = "shipping";
    public static final String S_SIGNIN = "signin";
    public static final String S_SHIP_METHODS = "ship_methods";
    public static final String S_PAYMENT = "payment";
    public static final String S_REVIEW = "review";
    public static final String S_RECEIPT = "receipt";

    /**
     * Matching ignores case, so "Ship_Methods" gives SHIP_METHODS. A null str throws
     * NullPointerException on the first comparison.
     */
    public static CheckoutStep fromString(String str) {
        if(str.equalsIgnoreCase(S_CART)) {
            return CheckoutStep.CART;
        } else if(str.equalsIgnoreCase(S_INIT)) {
            return CheckoutStep.INIT;
        } else if (str.equalsIgnoreCase(S_SIGNIN)) {
            return CheckoutStep.SIGN_IN;
        } else if (str.equalsIgnoreCase(S_SHIPPING)) {
            return CheckoutStep.SHIPPING;
        } else if (str.equalsIgnoreCase(S_ADDRESS)) {
            return CheckoutStep.ADDRESS;
        } else if (str.equalsIgnoreCase(S_SHIP_METHODS)) {
            return CheckoutStep.SHIP_METHODS;
        } else if (str.equalsIgnoreCase(S_PAYMENT)) {
            return CheckoutStep.PAYMENT;
        } else if (str.equalsIgnoreCase(S_REVIEW)) {
            return CheckoutStep.REVIEW;
        } else if (str.equalsIgnoreCase(S_RECEIPT)) {
            return CheckoutStep.RECEIPT;
        }
        // Any unmatched name, including an empty string, gives INIT, so a caller cannot tell
        // "init" from an unknown step.
        return CheckoutStep.INIT;
    }
}
