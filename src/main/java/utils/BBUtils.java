package utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bb.toolbelt.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 ***********************************
 * Some common utility methods that are used throughout the project
 *
 ************************************
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class BBUtils {

    /**
     * A regular expression for a valid email
     */
    public static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * A regular expression for a valid 5-digit zip, of the form xxxxx or xxxxx-xxxx or xxxxx xxxx
     */
    public static final String ZIP_PATTERN = "^\\d{5}(?:[-\\s]\\d{4})?$";

    /**
     * Expression for any phone numbers from the US/Canada
     */
    public static String PHONE_PATTERN = "\\(?[1]?.?\\d{3}.{0,2}?\\d{3}.?\\d{4}";

    /**
     * List of US State abbreviations (lazy loaded as needed)
     */
    private static List<String> US_STATES;

    // Private constructor keeps this holder of static helpers from being instantiated.
    private BBUtils() {
    }

    /**
     * Helper method for tinting a drawable with a color in a single line
     *
     * @param context    The Context
     * @param drawable_id   Drawable resource id
     * @param color_id      Color resource id
     * @return Drawable tinted
     */
    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawable_id, @ColorRes int color_id) {
        Drawable unwrapped = ContextCompat.getDrawable(context, drawable_id);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource that share that state.
        Drawable tintedDrawable = DrawableCompat.wrap(unwrapped).mutate();
        DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(context, color_id));
        return tintedDrawable;
    }

    /**
     * Helper method for tinting a drawable with a color in a single line
     *
     * @param context    The Context
     * @param colorID    The ID of the color to tint the drawable with
     * @param drawable   The drawable to tint
     */
    public static void tintDrawable(Context context, Drawable drawable, @ColorRes int colorID) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        // The tint is applied to the wrapped, mutated copy; callers must use the object
        // DrawableCompat.wrap would return on their side for the tint to show where wrap returns a
        // new wrapper.
        DrawableCompat.setTint(wrapDrawable.mutate(), ContextCompat.getColor(context, colorID));
    }

    /**
     * Helper method to add a bold span to the existing text, can only be used
     * if the text is settable, i.e. SetText(CharSequence)
     * @param textView The textView to have a bold span inserted into
     * @param inSpan The desired substring that should end up in bold
     */
    public static void addSpanBold(TextView textView, final String inSpan) {
        Spannable span;
        // Reusing an existing Spannable keeps spans added earlier, so several helpers can be
        // chained on the same text.
        if (textView.getText() instanceof Spannable) {
            span = (Spannable) textView.getText();
        } else {
            span = new SpannableString(textView.getText());
        }
        // Only the first occurrence of inSpan is styled; an empty inSpan matches at 0 and yields a
        // zero-length span.
        int startIndex = span.toString().indexOf(inSpan);
        // endIndex is computed before the -1 check, so on a miss it holds inSpan.length() - 1; it
        // is never used because of the early return below.
        int endIndex = startIndex + inSpan.length();
        if (startIndex == -1) return;

        span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText is needed when a new SpannableString was built; for an existing Spannable it
        // re-applies the same object.
        textView.setText(span);
    }

    // Colors the first occurrence of inSpan with a packed ARGB color int, not a resource id; text
    // without a match is left untouched.
    public static void addSpanTextColor(TextView textView, final String inSpan, @ColorInt int color) {
        Spannable span;
        if (textView.getText() instanceof Spannable) {
            span = (Spannable) textView.getText();
        } else {
            span = new SpannableString(textView.getText());
        }
        int startIndex = span.toString().indexOf(inSpan);
        int endIndex = startIndex + inSpan.length();
        if (startIndex == -1) return;

        span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /**
     * Adds a clickable span to a text view
     * @param textView The textView to have a clickable span inserted into
     * @param inSpan The substring to be used in the clickable span
     * @param listener The listener to be notified whenever the span is clicked
     */
    public static void addSpanClickable(TextView textView, final String inSpan, final View.OnClickListener listener) {
        Spannable span;
        if (textView.getText() instanceof Spannable) {
            span = (Spannable) textView.getText();
        } else {
            span = new SpannableString(textView.getText());
        }
        int startIndex = span.toString().indexOf(inSpan);
        int endIndex = startIndex + inSpan.length();
        // Unlike the other span helpers, a missing substring does not return early, so the
        // movement method below is still set.
        if (startIndex != -1) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                }
            }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        }
        // Without LinkMovementMethod the TextView does not dispatch touches to ClickableSpan, so
        // onClick would never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Helper method to add a span of color to an existing edit text, can only be used
     * if the text is settable, i.e. setHint(CharSequence)
     * @param editText The EditText to to have its hint span inserted into
     * @param inSpan The desired substring that should be colored
     * @param color The color associated with the span
     */
    public static void addSpanHintColor(EditText editText, final String inSpan, @ColorInt int color) {
        Spannable span;
        if (editText.getHint() instanceof Spannable) {
            span = (Spannable) editText.getHint();
        } else {
            // A null hint is passed straight to SpannableString here.
            span = new SpannableString(editText.getHint());
        }
        int startIndex = span.toString().indexOf(inSpan);
        int endIndex = startIndex + inSpan.length();
        if (startIndex == -1) return;

        span.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(span);
    }

    /**
     * Shake the given view with a flick
     * @param view The view to shake
     * @param context The context, used to get the shake amount
     * @param viewToDisable An optional view that is disabled while the shake runs
     */
    public static void shakeView(final View view, Context context, final View viewToDisable) {
        // CycleInterpolator(2) runs the translation out and back twice within the 450 ms, so the
        // view ends where it started.
        final float shakeAmount = context.getResources().getDimensionPixelSize(R.dimen.shake_amount);
        view.animate()
                .translationX(shakeAmount)
                .setInterpolator(new CycleInterpolator(2))
                .setDuration(450)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Both views are disabled for the duration so the user cannot trigger the
                        // action again mid-shake.
                        view.setEnabled(false);
                        if (viewToDisable != null) {
                            viewToDisable.setEnabled(false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setEnabled(true);
                        if (viewToDisable != null) {
                            viewToDisable.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setEnabled(true);
                        if (viewToDisable != null) {
                            viewToDisable.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * @param part the number in the percent
     * @param whole the whole number
     * @return an integer number that represents the given part out of whole as a percent
     */
    public static int intPercent(int part, int whole) {
        // Delegates to the float overload so the division is not integer division; e.g. 1 of 3
        // gives 33 rather than 0.
        return intPercent((float) part, whole);
    }

    /**
     * @param dp The number of dp, as an int
     * @param context The application context
     * @return The number of pixels in the given dp
     */
    public static int dpToPx(int dp, Context context) {
        return dpToPx((float) dp, context);
    }

    /**
     * @param px The number of px, as an int
     * @param context The application's context
     * @return The number of dp in the given number of px
     */
    public static int pxToDp(int px, Context context) {
        return pxToDp((float) px, context);
    }

    /**
     * @param dp The number of dp, as a float
     * @param context The application context
     * @return The number of pixels in the given dp
     */
    public static int dpToPx(float dp, Context context) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; e.g. 10 dp at density 1.5 gives 15 px, 3 dp at 1.5 gives
        // 4.5 which rounds to 5.
        return Math.round(dp * scale);
    }

    /**
     * @param px The number of px, as a float
     * @param context The application's context
     * @return The number of dp in the given number of px
     */
    public static int pxToDp(float px, Context context) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Inverse of dpToPx, rounded; e.g. 15 px at density 1.5 gives 10 dp.
        return Math.round(px / scale);
    }

    /**
     * @param context The application's context
     * @return A point containing the screen size, including navigation bars, if
     * they are present. For API >= 17, the real size of the Display is retrieved,
     * otherwise the regular size of the screen is returned (this has the potential
     * to make the calling code think the screen is smaller than it actually is)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Point getRealScreenSize(Context context) {
        Point displaySize = new Point();

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getRealSize exists only from API 17, so older devices fall back to the size without
        // decor, which can be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(displaySize);
        } else {
            BBLog.w("With this sdk verison, the real screen size cannot be found, " +
                    "instead returning the actual screen size");
            displaySize = getActualScreenSize(context);
        }

        return displaySize;
    }

    /**
     * @param context The application's context
     * @return A point containing the screen size on the device, excluding navigation bars,
     * so height may be less than displayed on the screen. For API >= 13, the Display's
     * size minus the size of any decor bars is returned, for other API's the raw size
     * of the display, which under the current assumptions will be the same.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getActualScreenSize(Context context) {
        Point displaySize = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getSize exists only from API 13; before that the display metrics give the width and
        // height instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Get the size of the content area on the screen
            // i.e. without taking into account any decor visible in the window
            display.getSize(displaySize);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            displaySize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return displaySize;
    }

    /**
     * Calculate the number of bytes that a bitmap is taking up in memory
     * @param bitmap The bitmap to get the size of
     * @return The size of the bitmap in bytes
     */
    public static int getBitmapBytes(Bitmap bitmap) {
        int bitmapSize;
        // Bitmap.getByteCount exists only from API 12; calling it through the nested class keeps
        // older runtimes from resolving that method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmapSize = BitmapHoneycombMR1.getByteCount(bitmap);
        } else {
            // Pre HC-MR1
            bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
        }

        // A negative size means the int product overflowed or the bitmap reported bad dimensions,
        // so it is rejected rather than returned.
        if (bitmapSize < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }

        return bitmapSize;
    }

    /**
     * Returns modified string with '$' character prepended to the string
     * @param currencyString The string to be modified
     * @return Modified string with a '$' character prepended
     */
    public static String prependDollarSymbol(String currencyString) {
        // Null and empty input are returned unchanged rather than becoming "$".
        if (TextUtils.isEmpty(currencyString)) {
            return currencyString;
        }
        // Avoids doubling the symbol when the string already starts with "$".
        if (currencyString.startsWith("$")) {
            return currencyString;
        }
        return "$" + currencyString;
    }

    /**
     * Utility method used to return the given currency's symbol. Just supports usd now.
     *
     * @param currencyCode The 3 letter currency code that we wish to convert to the appropriate symbol.
     *                     Example, USD
     * @return Symbol of the currency. Example, $
     */
    public static String convertCurrencyToSymbol(String currencyCode) {
        String currencySymbol = "";
        // Only the exact code "USD" is matched, case-sensitively; anything else, null included,
        // yields the empty string.
        if (!isEmpty(currencyCode) && currencyCode.equals("USD")) {
            currencySymbol = "$";
        }
        return currencySymbol;
    }

    /**
     * Checks for null and reflectively finds and calls isEmpty() on the object
     * @param object Any object for which isEmpty() will be called if its class has
     *               such a method.
     * @return true if the object is null or if the given method returns true.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        try {
            // getMethod finds only public methods, so a class whose isEmpty is not public is
            // treated as not empty.
            Method method = object.getClass().getMethod("isEmpty");
            // Any public no-argument isEmpty is called; Strings, collections and maps all qualify.
            return (Boolean) method.invoke(object);
        } catch (NoSuchMethodException e) {
            // There is no reflectively accessible "isEmpty()" method
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            // An exception thrown by isEmpty itself is swallowed and the object is treated as not
            // empty.
            return false;
        }
    }

    /**
     * Checks whether any of the objects are null or empty.
     * This uses the reflective isEmpty(Object) method to check for empty objects.
     *
     * @param objects A collection of objects for which any of which
     *                may return true for isEmpty(Object).
     * @return true if the list is null or if any of its elements are
     *         null or empty.
     */
    public static boolean isAnyEmpty(Object ... objects) {
        // Covers a null varargs array; an Object[] has no isEmpty method, so an empty array passes
        // this check and the loop returns false.
        if (isEmpty(objects)) return true;
        for (Object object : objects) {
            if (BBUtils.isEmpty(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Utility method to merge strings in a Collection<String> to a string.
     *
     * @param strCollection
     *            The Collection of strings to merge.
     * @param delimiter
     *            The delimiter to place in between each Collection element.
     * @return A concatenated string representing the Collection's elements,
     *         separated by the given delimiter.
     */
    public static String collectionToString(Collection<String> strCollection, String delimiter) {
        StringBuilder returnString = new StringBuilder();
        // The delimiter starts empty so it is placed only between elements; e.g. ["a","b","c"]
        // with "," gives "a,b,c", and an empty collection gives "".
        String currentDelimiter = "";

        for (String str : strCollection) {
            returnString.append(currentDelimiter);
            returnString.append(str);

            currentDelimiter = delimiter;
        }
        return returnString.toString();
    }

    /**
     * @param zip The zip to check the validity of
     *            <p/>
     *            Checks that the given zip contains 5 digits, optionally followed
     *            by a '-' or a space and 4 more digits
     * @return If the zip is valid or not
     */
    public static boolean isValidZip(String zip) {
        // Accepts "12345", "12345-6789" and "12345 6789"; the pattern is anchored, so surrounding
        // spaces fail.
        return zip != null && zip.matches(ZIP_PATTERN);
    }

    /**
     * @param email The email to check the validity of
     *              <p/>
     *              Checks if the given email seems valid based on form
     *              [account]@[server].[domain] or
     *              [account]+[client]@[server].[domain]
     * @return If the email is in a valid form or not
     */
    public static boolean isValidEmail(String email) {
        return email != null && email.matches(EMAIL_REGEX);
    }

    /**
     * Returns a list of the two letter US state/teritorry abbreviations
     *
     * @param context The application's context
     * @return List of abbreviations
     */
    public static List<String> getUSStateAbbreviations(Context context) {
        Resources resources = context.getResources();
        // Loaded once and cached for the process; later calls ignore the given context's
        // resources. The check is not synchronized.
        if (US_STATES == null) {
            // Each item is "AB|Name" (as PoliticalRegionUtils reads it too), so the abbreviation
            // is the part before the bar.
            List<String> abbreviations = new ArrayList<>();
            for (String state : resources.getStringArray(R.array.us_states_array))
                abbreviations.add(state.split("\\|")[0]);
            US_STATES = abbreviations;
        }
        // Wrapping stops callers from changing the shared cached list.
        return Collections.unmodifiableList(US_STATES);
    }

    /**
     * @param context The application context
     * @param state The state string to check
     * @return true if is a valid US state abbreviations
     */
    public static boolean isValidState(Context context, String state) {
        // Input is upper-cased before lookup, so "ca" matches "CA"; a null state throws.
        return getUSStateAbbreviations(context).contains(state.toUpperCase());
    }

    /**
     * Returns whether the given phone number is a valid America phone number
     *
     * @param phone A string representing the phone
     * @return true if the phone is valid
     */
    public static boolean isValidPhone(String phone) {
        // matches() needs the whole string to fit; the dots in the pattern accept any separator
        // character, such as a space, dash or dot.
        return phone != null && phone.matches(PHONE_PATTERN);
    }

    /**
     * Converts a color to a hex string
     *
     * @param colorRes The resource id of the color to convert
     * @param context The Context
     * @return A string representing the hex code of the color with a '#'
     */
    public static String colorResourceToHexString(int colorRes, Context context) {
        int colorInt = context.getResources().getColor(colorRes);
        // %08X prints all eight hex digits including alpha; e.g. opaque red gives "#FFFF0000".
        return String.format("#%08X", colorInt & 0xFFFFFFFF);
    }

    /**
     * Shows the soft keyboard, if possible. The keyboard will be hidden if currently shown.
     * @param activity Activity used to access the input method service, and the window
     */
    public static void showSoftInput(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is already showing, so this call is not
        // idempotent.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the soft keyboard, if it is currently visible.
     *
     * @param activity This is the Activity used to access the input method service, and the window
     */
    public static void hideSoftInput(Activity activity) {
        // Each link is checked because the decor view's window token is needed below.
        if (activity == null || activity.getWindow() == null
                || activity.getWindow().getDecorView() == null) return;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Hides the soft keyboard, if it is currently visible. If the given view is not in a window,
     * nothing happens.
     *
     * @param view Any View that is in the window that the keyboard belongs to
     */
    public static void hideSoftInput(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not attached to a window has a null token, and nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @param value The value to check
     * @return true if the value is a valid url
     */
    public static boolean isUrl(String value) {
        try {
            // Only checks that java.net.URL accepts the protocol and form; no connection is made.
            // A null value throws MalformedURLException and returns false.
            new URL(value);
        } catch (MalformedURLException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns a boolean indicating whether a network is currently
     * connected of the given type.
     *
     * @param networkType The type of connection to check on. The type constant
     *                    is defined in {@link android.net.ConnectivityManager}
     * @param context The Context
     * @return true if a network of the given type is connected, false otherwise
     */
    public static boolean isConnectedToNetworkType(Context context, int networkType) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Returns a key that is made up of the values of the given option key value pairs
     *
     * @param keyValuePairs The key value pairs possibly used to form the key
     * @return The key formed from the values of the given key value pairs. (Note that
     *  the resulting string could be the empty string)
     */
    public static String getKeyFromOptions(Map<String, String> keyValuePairs) {
        String key = "";
        if (keyValuePairs != null && !keyValuePairs.isEmpty()) {
            // Keys are sorted so the same map contents always give the same key regardless of
            // iteration order; e.g. {b=2, a=1} gives "1-2-".
            SortedSet<String> sorted = new TreeSet<>(keyValuePairs.keySet());
            for (String optionKey : sorted) {
                // Every value gets a trailing "-", and a null value is appended as "null".
                key = key + keyValuePairs.get(optionKey) + "-";
            }
        }
        return key;
    }

    /**
     * @param part the number in the percent
     * @param whole the whole number
     * @return an integer number that represents the given part out of whole as a percent
     */
    public static int intPercent(float part, int whole) {
        // Truncates toward zero rather than rounding; e.g. 2 of 3 gives 66. A whole of 0 gives an
        // infinite or NaN quotient whose cast is Integer.MAX_VALUE, MIN_VALUE or 0.
        return (int) (part/ whole * 100f);
    }

    /**
     * @param kilometers Number of kilometers to convert
     * @return Equivalent distance in miles
     */
    public static float kilometersToMiles(float kilometers) {
        return kilometers * 0.621371f;
    }

    /**
     * @param miles Number of miles to convert
     * @return Equivalent distance in kilometers
     */
    public static float milesToKilometers(float miles) {
        return miles * 1.60934f;
    }

    /**
     * Inner class to wrap the honeycomb MR1 class,
     * pre- honeycomb MR1, this class and its method will never be loaded
     */
    @TargetApi(12)
    private static class BitmapHoneycombMR1 {

        /**
         * Keeps the API 12 call in its own class so it is only resolved when this branch runs.
         */
        static int getByteCount(Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    }
}
