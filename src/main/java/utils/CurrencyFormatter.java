package utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Currency;

/**
 ***********************************
 * CurrencyFormatter is used to format the price string to 2 decimal places.
 ************************************
 */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    /**
     * Method to format the price string into a real number with the appropriate number of decimals
     *
     * @param price A string representing the price, commas are ignored
     * @return a string representation of the price with the appropriate number of digits to the right of the decimal
     */
    public static String formatCurrency(String price) {
        if (!TextUtils.isEmpty(price)) {
            // Strip price of any commas
            price = price.replace(",", "");
            BigDecimal decimal;
            try {
                // BigDecimal rejects currency symbols and spaces, which lead to the zero result
                // below.
                decimal = new BigDecimal(price);
            } catch (NumberFormatException e) {
                return printErrorLog("price");
            }
            // Half-up rounding to two places; e.g. "1,234.567" becomes "1234.57" and "5" becomes
            // "5.00".
            return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } else {
            return printErrorLog("price");
        }
    }

    /**
     * Method to format the price string into a real number with the appropriate number of decimals,
     * and to also prepend the currency symbol
     *
     * @param amount    A string representing the currency amount to be formatted
     * @param currency  The type of currency that we will be formatting to; if it is empty a zero
     *                  amount is returned, and if it is not a known currency code the amount is
     *                  still formatted, but no symbol will be prepended
     * @return a string representation of the amount with the appropriate number of digits to
     *            the right of the decimal and with prepended symbol
     */
    public static String formatCurrencyWithSymbol(String amount, String currency) {
        if(TextUtils.isEmpty(amount)) {
            return printErrorLog("price");
        }
        if(TextUtils.isEmpty(currency)) {
            return printErrorLog("currencyType");
        }

        Currency currencyInstance;
        try {
            currencyInstance = Currency.getInstance(currency);
        } catch (IllegalArgumentException e) {
            BBLog.e("CurrencyFormatter Error: ", e);
            // An unknown currency code still formats the amount, just without a symbol.
            return formatCurrency(amount);
        }
        // The symbol is locale-dependent; in a US locale "USD" gives "$", elsewhere it may be
        // "US$".
        return currencyInstance.getSymbol() + formatCurrency(amount);
    }

    /**
     * Every empty or unparsable input falls back to "0.00", so callers cannot tell an error from a
     * zero price.
     */
    private static String printErrorLog(String input) {
        BBLog.e("CurrencyFormatter Error: " + input + " parameter was empty.");
        return new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

}
