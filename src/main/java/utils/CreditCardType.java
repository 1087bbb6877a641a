package utils;

import java.util.regex.Pattern;

/**
 * Enum to keep track of CreditCardTypes
 */
public enum CreditCardType {
    NONE, VISA, MASTERCARD /* Master card */, AMERICAN_EXPRESS /* American Express*/, DISCOVER /* Discover */;

    /** Credit Card Code Types */
    private static final String NONE_CODE = "N/A";
    private static final String VISA_CODE = "VC";
    private static final String MASTERCARD_CODE = "MC";
    private static final String AMERICAN_EXPRESS_CODE = "AM";
    private static final String DISCOVER_CODE = "DC";

    /** Credit Card Names Types */
    private static final String VISA_NAME = "Visa";
    private static final String MASTERCARD_NAME = "Master card";
    private static final String AMERICAN_EXPRESS_NAME = "American Express";
    private static final String DISCOVER_NAME = "Discover";

    /** Visa starts with the a 4 and contains numbers after */
    private static final String VISA_REGEX = "^4[0-9]*$";
    private static final Pattern VISA_PATTERN = Pattern.compile(VISA_REGEX);

    /** Mastercard starts with a number, 51-55, followed by numbers */
    private static final String MASTERCARD_REGEX = "^5[1-5][0-9]*$";
    private static final Pattern MASTERCARD_PATTERN = Pattern.compile(MASTERCARD_REGEX);

    /** American Express starts a number, 34 or 37, followed by numbers */
    private static final String AMERICANEXPRESS_REGEX = "^3[47][0-9]*$";
    private static final Pattern AMERICANEXPRESS_PATTERN = Pattern.compile(AMERICANEXPRESS_REGEX);

    /** Discover starts with 6011 or 65, followed by numbers */
    private static final String DISCOVER_REGEX = "^6(?:011|5)[0-9]*$";
    private static final Pattern DISCOVER_PATTERN = Pattern.compile(DISCOVER_REGEX);

    /**
     * To get card type string using the enum
     *
     * @param type
     *            CrediCardType enum
     * @return returns card type string
     */
    public static String getCode(CreditCardType type) {
        // A null type throws NullPointerException when the switch reads it.
        switch (type) {
            case VISA:
                return VISA_CODE;
            case MASTERCARD:
                return MASTERCARD_CODE;
            case AMERICAN_EXPRESS:
                return AMERICAN_EXPRESS_CODE;
            case DISCOVER:
                return DISCOVER_CODE;
            case NONE:
            default:
                return NONE_CODE;
        }
    }

    /**
     * To get card enum using the actual card type string.
     * Note that this method looks for both the name and the code of the card types in the input
     *
     * @param code
     *            Card type string
     * @return Returns CreditCardType enum
     */
    public static CreditCardType getType(String code) {
        // Both the short code and the display name are accepted, case-insensitively; a null code
        // throws.
        if(code.equalsIgnoreCase(VISA_CODE) || code.equalsIgnoreCase(VISA_NAME)) {
            return CreditCardType.VISA;
        } else if(code.equalsIgnoreCase(MASTERCARD_CODE) || code.equalsIgnoreCase(MASTERCARD_NAME)) {
            return CreditCardType.MASTERCARD;
        } else if(code.equalsIgnoreCase(AMERICAN_EXPRESS_CODE) || code.equalsIgnoreCase(AMERICAN_EXPRESS_NAME)) {
            return CreditCardType.AMERICAN_EXPRESS;
        } else if(code.equalsIgnoreCase(DISCOVER_CODE) || code.equalsIgnoreCase(DISCOVER_NAME)) {
            return CreditCardType.DISCOVER;
        } else {
            return CreditCardType.NONE;
        }
    }

    /**
     * Checks for the Visa format
     *
     * @param ccNumber
     *            Credit card number
     * @return true, if it is Visa
     */
    public static boolean isVisa(String ccNumber) {
        // Only the leading digits are checked; the patterns fix no length, so "4" alone counts as
        // Visa. Spaces or dashes make every check fail.
        return VISA_PATTERN.matcher(ccNumber).matches();
    }

    /**
     * Checks for Master card format
     *
     * @param ccNumber
     *            Credit card number
     * @return true, if it is Master card
     */
    public static boolean isMastercard(String ccNumber) {
        return MASTERCARD_PATTERN.matcher(ccNumber).matches();
    }

    /**
     * Checks for American Express Card format
     *
     * @param ccNumber
     *            Credit card number
     * @return true, if it is American Express
     */
    public static boolean isAmericanExpress(String ccNumber) {
        return AMERICANEXPRESS_PATTERN.matcher(ccNumber).matches();
    }

    /**
     * Checks for Discover Card Format
     *
     * @param ccNumber
     *            Credit card number.
     * @return true, if it is Discover.
     */
    public static boolean isDiscover(String ccNumber) {
        return DISCOVER_PATTERN.matcher(ccNumber).matches();
    }
}
