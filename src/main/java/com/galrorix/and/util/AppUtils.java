package com.galrorix.and.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bb.toolbelt.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galrorix.and.activity.OmahaWebViewActivity;
import com.galrorix.and.activity.TopLevelActivity;
import com.galrorix.and.activity.base.BaseActivity;
import com.galrorix.and.config.WebViewActivityConfiguration;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.model.cms.menu.MCmsMenuInstance;
import com.galrorix.and.model.cms.menu.MMenuItem;
import com.galrorix.and.timer.Timer;
import com.galrorix.and.timer.database.model.getRows.MGetRowsResponse;
import com.galrorix.and.timer.database.model.getRows.MMeatRow;
import com.galrorix.and.view.Banner;
import com.galrorix.and.view.CheckboxWithLinks;
import com.galrorix.and.view.DonenessSelector;
import com.galrorix.and.view.MeatSelectorHorizontalRecyclerView;
import com.galrorix.and.view.MethodSelectorHorizontalView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import utils.BBUtils;
import utils.GsonUtils;
import utils.PageData;

public final class AppUtils {

    /**
     * The String title of the CMS menu item container for the shop.
     */
    public static final String CMS_MENU_ITEM_SHOP_TITLE = "ShopMenu";

    /**
     * The String title of the CMS menu item container for gifting.
     */
    public static final String CMS_MENU_ITEM_GIFTING_TITLE = "GiftingMenu";

    private static final String PREF_STORE_LOCATOR_RECENT_SEARCHES_JSON =
            "com.galrorix.and.PREF_STORE_LOCATOR_RECENT_SEARCHES";

    private static final int RECENT_SEARCHES_MAX = 10;

    /**
     * The SharedPreferences key for the timestamp of the current session.
     */
    private static final String PREF_SESSION_TIMESTAMP =
            "com.galrorix.and.PREF_SESSION_TIMESTAMP";

    private static final int OUNCES_IN_POUND = 16;

    // Prevent instantiation
    private AppUtils() {
    }

    @StringDef({CMS_MENU_ITEM_SHOP_TITLE

    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CmsMenuItemTitle {
    }

    //----------------------------------------------------------------------------------------------
    // API setup
    //----------------------------------------------------------------------------------------------

    /**
     * Returns an intent that launches the referenced activity, and packages the given url along with it.
     *
     * @param context     A context to use to fetch the strings, and create the intent.
     * @param activity    The activity this will launch.
     * @param relativeUrl The url this PageData will reference.
     * @return An intent that will launch the activity, with the url packaged.
     */
    public static Intent getIntentRoute(Context context, Class activity, String relativeUrl) {
        Intent intent = new Intent();

        intent.setClass(context, activity);

        PageData pageData = new PageData();
        pageData.setUrl(addBaseUrl(context.getString(R.string.base_url), relativeUrl));
        intent.putExtra(BaseActivity.PAGE_DATA, pageData);

        return intent;
    }

    /**
     * Returns an intent that launches the referenced activity, and packages the given url along with it.
     *
     * @param context A context to use to fetch the strings, and create the intent.
     * @param activity The activity this will launch.
     * @param url The url this PageData will reference.
     * @return An intent that will launch the activity, with the url packaged.
     */
    public static Intent getIntentWebViewUrl(Context context, Class activity, String url) {
        Intent intent = new Intent();

        intent.setClass(context, activity);

        PageData pageData = new PageData();
        pageData.setUrl(url.startsWith("http") ? url : "http://" + url);
        intent.putExtra(BaseActivity.PAGE_DATA, pageData);

        return intent;
    }

    /**
     * Returns an intent that launches the referenced activity, and packages the given JSON String along with it.
     *
     * @param context A context to use to fetch the strings, and create the intent.
     * @param activity The activity this will launch.
     * @param jsonObject A JSON String to send to the activity.
     * @return An intent that will launch the activity, with the JSON String packaged.
     */
    public static Intent getIntentJson(Context context, Class activity, String jsonObject) {
        Intent intent = new Intent();

        intent.setClass(context, activity);

        PageData pageData = new PageData();
        pageData.setData(jsonObject);
        intent.putExtra(BaseActivity.PAGE_DATA, pageData);

        return intent;
    }

    /**
     * Returns an intent that launches the referenced activity.
     *
     * @param context A context to use to fetch the strings, and create the intent.
     * @param activity The activity this will launch.
     * @return An intent that will launch the activity.
     */
    public static Intent getIntent(Context context, Class activity) {
        Intent intent = new Intent();

        intent.setClass(context, activity);

        return intent;
    }

    /**
     * Modifies an intent so that it will configure the OmahaWebViewActivity.
     *
     * @param intent The intent that will start the OmahaWebViewActivity.
     * @param data An object that is used to configure the activity.
     */
    public static void configureIntentForWebViewActivity(Intent intent,
                                                         WebViewActivityConfiguration data) {
        intent.putExtra(OmahaWebViewActivity.WEBVIEW_ACTIVITY_CONFIGURATION_DATA, data);
    }

    /**
     * Adds a pressed-state selector to the view: a ripple on Lollipop and up, otherwise a pressed color.
     * FrameLayouts get it as their foreground, other views as their background.
     */
    public static void addStateListPressedSelector(Context context, View view, int pressedColorRes) {
        addStateListPressedSelector(context, view, pressedColorRes, 0);
    }

    /**
     * Adds a pressed-state selector to the view: a ripple on Lollipop and up, otherwise a pressed color.
     * FrameLayouts get it as their foreground, other views as their background.
     * A non-zero standardColorRes is used as the unpressed background color.
     */
    public static void addStateListPressedSelector(Context context, View view, int pressedColorRes, int standardColorRes) {

        int color = pressedColorRes;
        int defaultColor = standardColorRes;

        if (pressedColorRes != 0) {
            try {
                color = ContextCompat.getColor(context, pressedColorRes);
            } catch (Resources.NotFoundException ignored) {
            }
        }

        if (standardColorRes != 0) {
            try {
                defaultColor = ContextCompat.getColor(context, standardColorRes);
            } catch (Resources.NotFoundException ignored) {
            }
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            StateListDrawable stateListDrawable = new StateListDrawable();

            if (view instanceof FrameLayout) {
                ColorDrawable colorDrawable = new ColorDrawable(color);
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
                stateListDrawable.setAlpha(128);
                ((FrameLayout) view).setForeground(stateListDrawable);

                if (defaultColor != 0) {
                    view.setBackground(new ColorDrawable(defaultColor));
                }

            } else {
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));

                // set to the defaultColor if really needed
                if (defaultColor != 0) {
                    stateListDrawable.addState(new int[]{}, new ColorDrawable(defaultColor));
                }
                view.setBackground(stateListDrawable);
            }
        } else {
            if (view instanceof FrameLayout) {
                RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(color), null, null);
                ((FrameLayout) view).setForeground(rippleDrawable);

                if (defaultColor != 0) {
                    view.setBackground(new ColorDrawable(defaultColor));
                }
            } else {
                RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(color), defaultColor != 0 ? new ColorDrawable(defaultColor) : null, null);
                view.setBackground(rippleDrawable);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Creates the params used for signing in.
     */
    public static Map<String, String> buildSignInParams(Context context, String username, String password) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> signInParams = new ArrayList<>();
        signInParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id)));
        signInParams.add(new Pair<>("password", password));
        signInParams.add(new Pair<>("username", username));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : signInParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Creates the params used for creating an account.
     */
    public static Map<String, String> buildCreateAccountParams(Context context, String email,
                                                               String firstName, String lastName,
                                                               String password) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> createAccountParams = new ArrayList<>();
        createAccountParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id)));
        createAccountParams.add(new Pair<>("enrollLoyalty", "true"));

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            createAccountParams.add(new Pair<>("firstName", firstName));
            createAccountParams.add(new Pair<>("lastName", lastName));
        }

        createAccountParams.add(new Pair<>("password", password));
        createAccountParams.add(new Pair<>("username", email));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : createAccountParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Creates the params necessary for requesting a password reset.
     *
     * @param context     A context to fetch the strings.
     * @param emailStr The username to reset a password for, as a String.
     * @return The appropriately formatted params, with the signature attached.
     */
    public static Map<String, String> buildResetPasswordParams(Context context, String emailStr) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> resetParams = new ArrayList<>();
        resetParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id)));
        resetParams.add(new Pair<>("username", emailStr));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : resetParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Builds the fetchEnrollmentStatus params with the proper signature attached.
     *
     * @param context The context to fetch strings with.
     * @return The complete status request params.
     */
    public static Map<String, String> buildFetchEnrollmentStatusParams(Context context) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> fetchParams = new ArrayList<>();
        fetchParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id)));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : fetchParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Builds the enrollLoyalty params with the proper signature attached.
     *
     * @param context The context to fetch strings with.
     * @return The complete enrollLoyalty request params.
     */
    public static Map<String, String> buildEnrollLoyaltyParams(Context context) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> enrollParams = new ArrayList<>();
        enrollParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id)));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : enrollParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Builds the recordLoyaltyEvent params with the proper signature attached.
     *
     * @param context  The context to fetch strings with.
     * @param username The email to fire recordLoyaltyEvent for.
     * @return The complete recordLoyaltyEvent request params.
     */
    public static Map<String, String> buildRecordLoyaltyEvent(Context context, String username) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> recordLoyaltyParams = new ArrayList<>();
        recordLoyaltyParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id)));
        recordLoyaltyParams.add(new Pair<>("email", username));
        recordLoyaltyParams.add(new Pair<>("eventType", "Download_new_app"));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : recordLoyaltyParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Builds the store lookup params with the proper signature attached.
     *
     * @param context   The context to fetch strings with.
     * @param latitude  The lat as a string to find located stores for.
     * @param longitude The lon as a string to find located stores for.
     * @return The complete request params.
     */
    public static Map<String, String> buildStoreLookupParams(Context context, String latitude, String longitude) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> storeParams = new ArrayList<>();
        storeParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id))); // keep alphabetized!
        storeParams.add(new Pair<>("latitude", latitude));
        storeParams.add(new Pair<>("longitude", longitude));
        final int arbitraryStoreLimit = 6;
        storeParams.add(new Pair<>("maxStores", String.valueOf(arbitraryStoreLimit)));

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : storeParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Builds the logoff params with the proper signature attached.
     *
     * @param context The context to fetch strings with.
     * @return The complete logoff request params.
     */
    public static Map<String, String> buildLogoffParams(Context context) {
        Map<String, String> params = new HashMap<>();

        final List<Pair<String, String>> logoffParams = new ArrayList<>();
        logoffParams.add(new Pair<>("appid", context.getString(com.and.galrorix.R.string.app_id))); // keep alphabetized!

        StringBuilder signatureStringBuilder = new StringBuilder();
        signatureStringBuilder.append(context.getString(com.and.galrorix.R.string.secret_key));

        for (Pair<String, String> param : logoffParams) {
            signatureStringBuilder.append(param.first).append(param.second);
            params.put(param.first, param.second);
        }

        final String signature = stringToMD5(signatureStringBuilder.toString());
        params.put("signature", signature);

        return params;
    }

    /**
     * Creates an MD5 hash String from a String of text.
     *
     * @param arg The String to convert to MD5.
     * @return The encoded String.
     */
    public static String stringToMD5(String arg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(arg.getBytes(Charset.forName("ISO-8859-1")));
            byte[] bytes = digest.digest();
            BigInteger bigI = new BigInteger(1, bytes);
            return String.format("%0" + (bytes.length << 1) + "x", bigI);
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return "";
    }

    //----------------------------------------------------------------------------------------------
    // View and text styling
    //----------------------------------------------------------------------------------------------

    /**
     * Applies the app's fonts, error display and background tint to a TextInputLayout.
     */
    public static void styleTextInputLayout(Activity activity, final TextInputLayout textInputLayout) {
        textInputLayout.setTypeface(TypefaceUtils.getTypeface(TypefaceUtils.PROXIMA_NOVA_SEMI_BOLD));
        textInputLayout.setErrorEnabled(true);

        EditText editText = textInputLayout.getEditText();
        if (editText != null) {
            if ((InputType.TYPE_TEXT_VARIATION_PASSWORD | editText.getInputType()) == editText.getInputType()) {
                editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), BBUtils.dpToPx(9, activity), editText.getPaddingBottom());
            }

            TypefaceUtils.applyTypeface(TypefaceUtils.PROXIMA_NOVA_REGULAR, editText);

            // change the background color
            ColorStateList colorStateList = ContextCompat.getColorStateList(activity,
                    com.and.galrorix.R.color.textinputlayout_edittext_backgroundcolor);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                final AppCompatEditText appCompatEditText = (AppCompatEditText) editText;
                appCompatEditText.setSupportBackgroundTintList(colorStateList);
                appCompatEditText.setSupportBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
            } else {
                editText.setBackgroundTintList(colorStateList);
                editText.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
            }

            editText.setBackground(editText.getBackground()); // "apply" changes
        }
    }

    public static void styleTextInputLayoutAccountForErrorMargin(Context context, TextInputLayout textInputLayout, boolean accountForError) {
        int margin = context.getResources().getDimensionPixelOffset(accountForError ? com.and.galrorix.R.dimen.textinputlayout_marginbottom_no_error : com.and.galrorix.R.dimen.textinputlayout_marginbottom_error);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textInputLayout.getLayoutParams();
        layoutParams.bottomMargin = margin;
        textInputLayout.setLayoutParams(layoutParams);
    }

    /**
     * Applies the default button style to a given Button.
     *
     * @param button The Button to style appropriately.
     */
    public static void styleOmahaButton(Button button) {
        TypefaceUtils.applyTypeface(TypefaceUtils.PROXIMA_NOVA_SEMI_BOLD, button);
    }

    public static void styleCheckboxWithLinks(Context context, CheckboxWithLinks checkboxLayout) {
        styleCheckboxTextView(context, checkboxLayout.getTextView());
        styleCheckboxImage(context, checkboxLayout.getCheckbox());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkboxLayout.getLayoutParams();
        params.topMargin = context.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.checkbox_margintop);
        checkboxLayout.setLayoutParams(params);
    }

    public static void styleCheckbox(Context context, AppCompatCheckBox checkbox) {
        styleCheckboxImage(context, checkbox);
        styleCheckboxTextView(context, checkbox);
    }

    public static void styleCheckboxImage(Context context, AppCompatCheckBox checkbox) {
        checkbox.setButtonDrawable(ContextCompat.getDrawable(context, com.and.galrorix.R.drawable.checkbox_button));
    }

    public static void styleCheckboxTextView(Context context, TextView textView) {
        TypefaceUtils.applyTypeface(TypefaceUtils.PROXIMA_NOVA_REGULAR, textView);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(com.and.galrorix.R.dimen.checkbox_textsize));
    }

    /**
     * Adds italic styling to all text in an inputted view. These views are restricted to
     * being TextView or some child of TextView.
     *
     * @param view The TextView holding the String to style. Can be TextView or child class.
     */
    public static void italicize(TextView view) {
        Spannable wordToSpan;
        if (view.getText() instanceof Spannable) {
            wordToSpan = (Spannable) view.getText();
        } else {
            wordToSpan = new SpannableString(view.getText());
        }

        wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
                0, view.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(wordToSpan);
    }

    /**
     * Adds italic styling to a part of a String. These views are restricted to
     * being TextView or some child of TextView.
     *
     * @param view      The TextView holding the String to style. Can be TextView or child class.
     * @param stringToStyle The word to stylize in the String.
     */
    public static void addSpanItalic(TextView view, String stringToStyle) {
        Spannable wordToSpan;
        if (view.getText() instanceof Spannable) {
            wordToSpan = (Spannable) view.getText();
        } else {
            wordToSpan = new SpannableString(view.getText());
        }

        int startIndex = wordToSpan.toString().indexOf(stringToStyle);

        if (startIndex != -1) {
            wordToSpan.setSpan(new StyleSpan(Typeface.ITALIC),
                    startIndex, startIndex + stringToStyle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(wordToSpan);
        }
    }

    /**
     * Adds underline styling to a part of a String. These views are restricted to
     * being TextView or some child of TextView.
     *
     * @param view      The TextView holding the String to style. Can be TextView or child class.
     * @param stringToStyle The word to stylize in the String.
     */
    public static void addSpanUnderline(TextView view, String stringToStyle) {
        Spannable wordToSpan;
        if (view.getText() instanceof Spannable) {
            wordToSpan = (Spannable) view.getText();
        } else {
            wordToSpan = new SpannableString(view.getText());
        }

        int startIndex = wordToSpan.toString().indexOf(stringToStyle);

        if (startIndex != -1) {
            wordToSpan.setSpan(new UnderlineSpan(),
                    startIndex, startIndex + stringToStyle.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(wordToSpan);
        }
    }

    /**
     * Adds a typeface styling to a part of a String. These views are restricted to
     * being TextView or some child of TextView.
     *
     * @param view      The TextView holding the String to style. Can be TextView or child class.
     * @param typeface  The typeface to apply to the text.
     * @param stringToStyle The word to stylize in the String.
     */
    public static void addSpanTypeface(TextView view, Typeface typeface, String stringToStyle) {
        String text = view.getText().toString();
        int startIndex = text.indexOf(stringToStyle);

        if (startIndex != -1) {
            addSpanTypeface(view, typeface, startIndex, startIndex + stringToStyle.length());
        }
    }

    /**
     * Adds a typeface styling to a part of a String. These views are restricted to
     * being TextView or some child of TextView.
     *
     * @param view       The TextView holding the String to style. Can be TextView or child class.
     * @param typeface   The typeface to apply to the text.
     * @param startIndex The index to begin styling text.
     * @param endIndex   The index where text will no longer be styled with typeface styling.
     */
    public static void addSpanTypeface(TextView view, Typeface typeface, int startIndex, int endIndex) {
        Spannable wordToSpan;

        if (view.getText() instanceof Spannable) {
            wordToSpan = (Spannable) view.getText();
        } else {
            wordToSpan = new SpannableString(view.getText());
        }

        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(typeface);
        wordToSpan.setSpan(typefaceSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(wordToSpan);
    }

    /**
     * Parses HTML from a String resource. Applies the HTML to a TextView.
     *
     * @param context             A context to load the String from.
     * @param textWithHtmlResource The text to ingest, as a String resource.
     * @param textView            The view to use to put the final String into.
     */
    public static void setTextHtml(Context context, int textWithHtmlResource, TextView textView) {
        setTextHtml(context, context.getResources().getText(textWithHtmlResource), textView, 0);
    }

    /**
     * Parses HTML from a String resource. Applies the HTML to a TextView.
     *
     * @param context             A context to load the String from.
     * @param textWithHtmlResource The text to ingest, as a String resource.
     * @param textView            The view to use to put the final String into.
     */
    public static void setTextHtml(Context context, int textWithHtmlResource, TextView textView, int flags) {
        setTextHtml(context, context.getResources().getText(textWithHtmlResource), textView, flags);
    }

    /**
     * Applies the HTML to a TextView.
     *
     * @param context  A context to load the String from.
     * @param text2Html The text to ingest, as a CharSequence.
     * @param textView The view to use to put the final String into.
     */
    public static void setTextHtml(Context context, CharSequence text2Html, TextView textView) {
        setTextHtml(context, text2Html, textView, 0);
    }

    /**
     * Applies the HTML to a TextView.
     *
     * @param context  A context to load the String from.
     * @param text2Html The text to ingest, as a CharSequence.
     * @param textView The view to use to put the final String into.
     * @param flags    A flag to apply to the string.
     */
    public static void setTextHtml(Context context, CharSequence text2Html, TextView textView, int flags) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //noinspection deprecation
            textView.setText(Html.fromHtml(text2Html.toString()));
        } else {
            textView.setText(Html.fromHtml(text2Html.toString(), flags));
        }
    }

    /**
     * Centers the Toolbar logo.
     *
     * @param baseActivity The activity with the Toolbar to configure the logo of.
     * @param resId        The resId for the drawable to add as the centered customview.
     * @param color        The tint color to apply to the ImageView, or -1 for no tint.
     * @param showNavIcon  If true, the right padding accounts for the navigation icon.
     * @param reMargin     The number of menu icon widths to use as left padding.
     */
    public static void setToolbarLogoCentered(BaseActivity baseActivity, int resId, int color, boolean showNavIcon, int reMargin) {
        RelativeLayout viewContainer = new RelativeLayout(baseActivity);

        int vertMargin = baseActivity.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.toolbar_logo_centered_padding_vert);
        int horizMargin = showNavIcon ? baseActivity.getToolbar().getContentInsetStartWithNavigation() + baseActivity.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.navigation_logo_min_width) : baseActivity.getToolbar().getContentInsetStart();

        viewContainer.setPadding(reMargin * baseActivity.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.menu_icon_width), vertMargin, horizMargin, vertMargin);
        viewContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(baseActivity);
        Drawable imageDrawable = color == -1
                ? ContextCompat.getDrawable(baseActivity, resId)
                : BBUtils.getTintedDrawable(baseActivity, resId, color);
        imageView.setImageDrawable(imageDrawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        viewContainer.addView(imageView);

        ActionBar bar = baseActivity.getSupportActionBar();
        bar.setCustomView(viewContainer, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        bar.setDisplayShowCustomEnabled(true);
    }

    // Form validation
    public static boolean validateCheckboxWithLinks(Context context, CheckboxWithLinks checkboxWithLinks) {
        boolean checked = checkboxWithLinks.getCheckbox().isChecked();

        int colorRes = checked ? R.color.text : com.and.galrorix.R.color.accent;

        checkboxWithLinks.getTextView().setTextColor(ContextCompat.getColor(context, colorRes));
        checkboxWithLinks.getCheckbox().setTextColor(ContextCompat.getColor(context, colorRes));
        return checked;
    }

    public static boolean validateCheckbox(Context context, AppCompatCheckBox checkBox) {
        boolean checked = checkBox.isChecked();
        checkBox.setTextColor(ContextCompat.getColor(context, checked ? R.color.text : com.and.galrorix.R.color.accent));
        return checked;
    }

    //----------------------------------------------------------------------------------------------
    // CMS Menu Items
    //----------------------------------------------------------------------------------------------

    public static List<DrawerRowInstance> convertToRowInstance(final List<MCmsMenuInstance> menuInstances) {
        if (!BBUtils.isEmpty(menuInstances)) {
            List<DrawerRowInstance> drawerRowInstances = new ArrayList<>(menuInstances.size());
            for (MCmsMenuInstance item : menuInstances) {
                drawerRowInstances.add(new DrawerRowInstance(item.getTitle(), item.getLink(), item.getIsRequireLogin(), item.getHideSearchBar()));
            }
            return drawerRowInstances;
        }
        return null;
    }

    public static List<MCmsMenuInstance> getMenuInstances(Context context, @CmsMenuItemTitle String menuItemTitle) {
        if (CmsManager.getMenuItems(context) != null) {
            for (MMenuItem item : CmsManager.getMenuItems(context)) {
                if (menuItemTitle.equals(item.getTitle())) {
                    return item.getMenuInstances();
                }
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // Transaction responses
    //----------------------------------------------------------------------------------------------

    /**
     * Extracts the API Response from the inputted JSON String.
     *
     * @param json The JSON String with an apiResponse value to parse.
     * @return A model object representing the appropriate value if possible.
     * Otherwise returns an empty ApiResponse if the JSON String is invalid.
     */
    public static MApiResponse getApiResponseObjectFromResponse(String json) {
        try {
            JsonObject jsonObject = GsonUtils.getGson().fromJson(json, JsonObject.class);
            if (jsonObject == null) {
                return new MApiResponse();
            }
            return GsonUtils.getGson().fromJson(jsonObject.get("apiResponse"), MApiResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new MApiResponse();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Internal routing
    //----------------------------------------------------------------------------------------------

    /**
     * Adds the currently configured base URL to a relative URL path.
     *
     * @param baseUrl The base URL to prefix the relative URL with.
     * @param path  The relative URL path.
     * @return The final URL, with the base URL hostname, and the path.
     */
    public static String addBaseUrl(String baseUrl, String path) {
        if (path == null || path.equals("/")) {
            return baseUrl;
        }

        if (path.startsWith("http")) {
            return path;
        }

        if (baseUrl.endsWith("/")) {
            if (path.startsWith("/")) {
                return baseUrl + path.substring(1);
            } else {
                return baseUrl + path;
            }
        } else if (path.startsWith("/")) {
            return baseUrl + path;
        } else {
            return baseUrl + "/" + path;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Error processing
    //----------------------------------------------------------------------------------------------

    /**
     * Displays a generic error dialog with an appropriate message for the given error.
     *
     * @param activity The activity context to load the dialog UI with.
     * @param response The response with error information to read.
     */
    public static void displayErrorDialog(Activity activity, MApiResponse response) {
        new MaterialDialog.Builder(activity)
                .content(response.getMessage(activity))
                .neutralText("Dismiss")
                .cancelable(false)
                .show();
    }

    public static TextView getToolbarTitleTextView(Toolbar toolbar) {
        if (toolbar == null || TextUtils.isEmpty(toolbar.getTitle())) {
            return null;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View child = toolbar.getChildAt(i);
            // the title view is the TextView showing the toolbar's title and has no id
            if (child instanceof TextView
                    && ((TextView) child).getText().equals(toolbar.getTitle())
                    && child.getId() == View.NO_ID) {
                return (TextView) child;
            }
        }
        return null;
    }

    public static void styleToolbarTextView(Toolbar toolbar, String font) {
        if (!BBUtils.isEmpty(getToolbarTitleTextView(toolbar))) {
            TypefaceUtils.applyTypeface(font, getToolbarTitleTextView(toolbar));
        }
    }

    public static void styleToolbarTextView(Toolbar toolbar, @DimenRes int dimen) {
        if (!BBUtils.isEmpty(getToolbarTitleTextView(toolbar))) {
            getToolbarTitleTextView(toolbar).setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbar.getResources().getDimensionPixelSize(dimen));
        }
    }

    public static void setTitle(Toolbar toolbar, ActionBar actionBar, @StringRes int titleRes) {
        TextView textView = getToolbarTitleTextView(toolbar);
        if (!BBUtils.isEmpty(textView)) {
            textView.setText(titleRes);
            TypefaceUtils.applyTypeface(TypefaceUtils.PROXIMA_NOVA_SEMI_BOLD, textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbar.getResources().getDimensionPixelSize(R.dimen.text_medium));
            textView.setPadding(0, toolbar.getContext().getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.title_padding_top), 0, 0);
        }
        actionBar.setTitle(titleRes);
    }

    public static void styleToolbarTextView(Toolbar toolbar, String font, @DimenRes int dimen) {
        if (!BBUtils.isEmpty(getToolbarTitleTextView(toolbar))) {
            TypefaceUtils.applyTypeface(font, getToolbarTitleTextView(toolbar));
            getToolbarTitleTextView(toolbar).setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbar.getResources().getDimensionPixelSize(dimen));
            getToolbarTitleTextView(toolbar).setPadding(0, toolbar.getContext().getResources().getDimensionPixelSize(com.and.galrorix.R.dimen.title_padding_top), 0, 0);
        }
    }

    //----------------------------------------------------------------------------------------------
    // BB Util Improvements
    //----------------------------------------------------------------------------------------------

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableResId, int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId)).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), color);
    }

    //----------------------------------------------------------------------------------------------
    // Banners and recent searches
    //----------------------------------------------------------------------------------------------

    /**
     * Returns a {@link Banner} for the given {@link MApiResponse}, processing
     * the error message, banner title and banner type.
     *
     * @param response The {@link MApiResponse} to parse for data.
     * @return A {@link Banner} object for the given {@link MApiResponse}.
     */
    public static Banner getBanner(BaseActivity activity, MApiResponse response) {
        String bannerTitle;
        switch (response.getMsgId(activity)) {
            case "PasswordInvalid":
                bannerTitle = activity.getString(com.and.galrorix.R.string.banner_password_invalid_title);
                break;
            case "AccountLocked":
                bannerTitle = activity.getString(com.and.galrorix.R.string.banner_account_locked_title);
                break;
            case "AccountNotFound":
                bannerTitle = activity.getString(com.and.galrorix.R.string.banner_account_not_found_title);
                break;
            default:
                bannerTitle = activity.getString(com.and.galrorix.R.string.banner_default_title);
                break;
        }

        final String bannerMessage = response.getMessage(activity);

        int bannerType;

        switch (response.getState()) {
            case "FAILED":
            case "WARNING":
                bannerType = Banner.STATUS_ERROR;
                break;
            case "SUCCESS":
            default:
                bannerType = Banner.STATUS_SUCCESS;
        }

        return new Banner(
                activity,
                bannerType,
                bannerTitle,
                bannerMessage);
    }

    /**
     * A method to add a Store Locator address to the recent searches
     * saved in SharedPreferences.
     *
     * @param context The context to grab the preferences with.
     * @param address The address read by the user.
     */
    public static void addStoreLocatorRecentSearch(Context context, Address address) {
        SharedPreferences preferences = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        String recentSearchesJSONString = preferences.getString(PREF_STORE_LOCATOR_RECENT_SEARCHES_JSON, null);

        if (!BBUtils.isEmpty(recentSearchesJSONString)) {
            ArrayList<Address> recentSearches = GsonUtils.getGson().fromJson(recentSearchesJSONString, new TypeToken<List<Address>>() {
            }.getType());

            boolean found = false;
            Address foundAddress = null;

            double searchedLongitude = address.getLongitude();
            double searchedLatitude = address.getLatitude();

            for (Address oldAddress : recentSearches) {
                if (oldAddress.getLatitude() == searchedLatitude && oldAddress.getLongitude() == searchedLongitude) {
                    found = true;
                    foundAddress = oldAddress;
                    break;
                }
            }

            if (found) {
                recentSearches.remove(foundAddress);
                recentSearches.add(0, foundAddress);
            } else {
                recentSearches.add(0, address);

                while (recentSearches.size() > RECENT_SEARCHES_MAX) {
                    recentSearches.remove(recentSearches.size() - 1);
                }
            }

            preferences.edit().putString(PREF_STORE_LOCATOR_RECENT_SEARCHES_JSON, GsonUtils.getGson().toJson(recentSearches)).apply();
        } else {
            List<Address> addresses = new ArrayList<>();
            addresses.add(address);
            preferences.edit().putString(PREF_STORE_LOCATOR_RECENT_SEARCHES_JSON, GsonUtils.getGson().toJson(addresses)).apply();
        }
    }

    public static List<Address> getGoogleAddressRecentSearches(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        String recentSearchesJSONString = preferences.getString(PREF_STORE_LOCATOR_RECENT_SEARCHES_JSON, null);

        if (!TextUtils.isEmpty(recentSearchesJSONString)) {
            return GsonUtils.getGson().fromJson(recentSearchesJSONString, new TypeToken<List<Address>>() {
            }.getType());
        }

        return null;
    }

    /**
     * Checks whether the saved Session timestamp was too long ago (i.e. more than 20 min).
     * Saves the current time when a new session begins.
     *
     * @return Whether a new session should begin (i.e. no timestamp, or timestamp is >20 min old).
     */
    public static boolean checkAndUpdateSessionTimestamp(Context context) {
        int singleMinute = 1000 * 60;
        int twentyMinutes = 20 * singleMinute;

        SharedPreferences preferences = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        long timestamp = preferences.getLong(PREF_SESSION_TIMESTAMP, 0);
        if (timestamp > 0) {
            if (System.currentTimeMillis() - timestamp > twentyMinutes) {
                preferences.edit().putLong(PREF_SESSION_TIMESTAMP, System.currentTimeMillis()).apply();
                return true;
            }
            return false;
        } else {
            preferences.edit().putLong(PREF_SESSION_TIMESTAMP, System.currentTimeMillis()).apply();
            return true;
        }
    }

    /**
     * Removes the saved Session timestamp, so that the next check begins a new session.
     */
    public static void resetSessionTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);
        preferences.edit().remove(PREF_SESSION_TIMESTAMP).apply();
    }

    //----------------------------------------------------------------------------------------------
    // Transitioning activities
    //----------------------------------------------------------------------------------------------

    public static Intent getIntentSendToTopLevelActivity(Context context) {
        return getIntentSendToTopLevelActivity(context, null);
    }

    public static Intent getIntentSendToTopLevelActivity(Context context, @Nullable Bundle bundle) {
        return getIntentSendToTopLevelActivity(context, bundle, null);
    }

    public static Intent getIntentSendToTopLevelActivity(Context context, @Nullable Bundle bundle, @Nullable String url) {
        Intent intent = new Intent(context, TopLevelActivity.class);

        if (bundle == null) {
            bundle = new Bundle();
        }

        if (!TextUtils.isEmpty(url)) {
            String lowerUrl = url.toLowerCase();

            // logic for determining where we want to send the user to
            if (lowerUrl.contains(".com/shop") || lowerUrl.contains(".com/buy") || lowerUrl.contains(".com/product")) {
                bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_SHOP);
                bundle.putString(TopLevelActivity.URL_STRING, url);
            } else if (lowerUrl.contains(".com/recipe")) {
                bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_COOKING);
                bundle.putString(TopLevelActivity.URL_STRING, url);
            } else if (lowerUrl.contains("steaklover")) {
                bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_REWARDS);
            } else if (lowerUrl.contains(".com/info/membership")) {
                bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_SIGN_IN);
            } else if (lowerUrl.contains(".com/info/stores")) {
                bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_STORES);
                bundle.putString(TopLevelActivity.URL_STRING, url);
            } else if (lowerUrl.contains("notifications")) {
                bundle.putInt(TopLevelActivity.NAVIGATE_TO_DATA, TopLevelActivity.NAVIGATE_TO_NOTIFICATIONS);
            }
        }

        intent.putExtras(bundle);

        // clear activities that come after this activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    //----------------------------------------------------------------------------------------------
    // Animations
    //----------------------------------------------------------------------------------------------

    public static void setInvisible(View... views) {
        for (View view : views) {
            if (!BBUtils.isEmpty(view)) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void setVisible(View... views) {
        for (View view : views) {
            if (!BBUtils.isEmpty(view)) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setGone(View... views) {
        for (View view : views) {
            if (!BBUtils.isEmpty(view)) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void animateToVisible(final View... views) {
        animateToVisible(null, views);
    }

    public static void animateToVisible(Animator.AnimatorListener listener, final View... views) {
        for (final View view : views) {
            view.setAlpha(0.0f);
            AppUtils.setVisible(view);

            view.animate()
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(listener)
                    .start();
        }
    }

    public static void animateToInvisible(final View... views) {
        animateToInvisible(null, 300, views);
    }

    // fades to fully transparent; the visibility itself is left to the listener
    public static void animateToInvisible(Animator.AnimatorListener listener, int duration, final View... views) {
        for (final View view : views) {
            view.setAlpha(1.0f);
            AppUtils.setVisible(view);

            view.animate()
                    .alpha(0.0f)
                    .setDuration(duration)
                    .setListener(listener)
                    .start();
        }
    }

    // changes to INVISIBLE
    public static void animateToInvisibleIfVisible(final View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                animateToInvisible(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }, 300, view);
            }
        }
    }

    // changes to VISIBLE
    public static void animateToVisibleIfInvisible(final View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.INVISIBLE) {
                animateToVisible(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                }, view);
            }
        }
    }

    // changes to GONE
    public static void animateToGoneIfVisible(final View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                animateToInvisible(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                }, 300, view);
            }
        }
    }

    // changes to VISIBLE
    public static void animateToVisibleIfGone(final View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.GONE) {
                animateToVisible(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                }, view);
            }
        }
    }

    // changes to VISIBLE
    public static void animateToVisibleIfNotShowing(final View... views) {
        for (final View view : views) {
            if (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE) {
                animateToVisible(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                }, view);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Creating shadow drawables
    //----------------------------------------------------------------------------------------------

    /**
     * Draws a shadow with a color value not pulled from the {@link Paint} object
     * used to create the shadow.
     *
     * @param mainViewColor The color for the main portion of the background.
     * @param shadowPaint The shadow {@link Paint} DRAWN at a size corresponding to shadowInsets.
     * @param viewWidth       The width of the view passed to this method.
     * @param viewHeight      The height of the view passed to this method.
     * @param backgroundInsets    A 4 element array of the padding to be used for the main view.
     *                            [Left, Top, Right, Bottom]. Values should be in pixels, and approximately equal to the
     *                            shadowInsets.
     * @param shadowInsets    A 4 element array of the padding to be used for the shadow.
     *                            [Left, Top, Right, Bottom]. Values should be in pixels.
     * @return A bitmap representing the background with shadow provided.
     */
    public static Bitmap getBackgroundWithShadow(int mainViewColor, Paint shadowPaint, int viewWidth, int viewHeight,
                                                 int[] backgroundInsets, int[] shadowInsets) {

        // Draw the blurry shadow underneath
        Bitmap returnBm = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasShadow = new Canvas(returnBm);
        canvasShadow.drawRect(
                shadowInsets[0],
                shadowInsets[1],
                viewWidth - shadowInsets[2],
                viewHeight - shadowInsets[3],
                shadowPaint);

        // Draw the "hard" main view.
        Paint mainPaint = new Paint();
        mainPaint.setColor(mainViewColor);
        canvasShadow.drawRect(
                backgroundInsets[0],
                backgroundInsets[1],
                viewWidth - backgroundInsets[2],
                viewHeight - backgroundInsets[3],
                mainPaint);

        return returnBm;
    }

    /**
     * Draws a shadow with a color value not pulled from the {@link Paint} object
     * used to create the shadow.
     *
     * @param context         The context used to load the default shadow {@link Paint}.
     * @param mainViewColor The color for the main portion of the background.
     * @param viewWidth       The width of the view passed to this method.
     * @param viewHeight      The height of the view passed to this method.
     * @param backgroundInsets    A 4 element array of the padding to be used for the main view.
     *                            [Left, Top, Right, Bottom]. Values should be in pixels, and approximately equal to the
     *                            shadowInsets.
     * @param shadowInsets    A 4 element array of the padding to be used for the shadow.
     *                            [Left, Top, Right, Bottom]. Values should be in pixels.
     * @return A bitmap representing the background with shadow provided.
     */
    public static Bitmap getBackgroundWithShadow(Context context, int mainViewColor, int viewWidth, int viewHeight,
                                                 int[] backgroundInsets, int[] shadowInsets) {

        return getBackgroundWithShadow(mainViewColor, getShadowPaint(context), viewWidth, viewHeight, backgroundInsets, shadowInsets);
    }

    /**
     * Draws a shadow with a color value not pulled from the {@link Paint} object
     * used to create the shadow.
     * @param mainViewColor The color for the main portion of the background.
     * @param shadowColor     Color value for the shadow.
     * @param blurSize        A size corresponding to DPI to blur the shadow.
     * @param shadowAlpha     The alpha value to apply to the shadow.
     * @param viewWidth       The width of the view passed to this method.
     * @param viewHeight      The height of the view passed to this method.
     * @param backgroundInsets    A 4 element array of the padding to be used for the main view.
     *                            [Left, Top, Right, Bottom]. Values should be in pixels, and approximately equal to the
     *                            shadowInsets.
     * @param shadowInsets    A 4 element array of the padding to be used for the shadow.
     *                            [Left, Top, Right, Bottom]. Values should be in pixels.
     * @return A bitmap representing the background with shadow provided.
     */
    public static Bitmap getBackgroundWithShadow(int mainViewColor, int shadowColor, int blurSize,
                                                 float shadowAlpha, int viewWidth, int viewHeight, int[] backgroundInsets,
                                                 int [] shadowInsets) {

        return getBackgroundWithShadow(mainViewColor, getShadowPaint(shadowColor, blurSize, shadowAlpha), viewWidth,
                viewHeight, backgroundInsets, shadowInsets);
    }

    /**
     * Returns a {@link Paint} object with the following properties
     * * Color: inputted value
     * * Blur radius: inputted blurSize
     * * Opacity: alpha
     *
     * @param shadowColor Color value for the shadow.
     * @param blurSize    A size corresponding to DPI to blur the shadow.
     * @param shadowAlpha The alpha value to apply to the shadow.
     * @return The shadow {@link Paint} to be used to draw the shadow at the appropriate view size.
     */
    public static Paint getShadowPaint(int shadowColor, float blurSize, float shadowAlpha) {
        Paint shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.OUTER));

        shadowPaint.setAlpha((int) (shadowAlpha * 255));
        return shadowPaint;
    }

    public static Paint getShadowPaint(Context context) {
        return getShadowPaint(0, context.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.shadow_thickness),
                getFloatFromResource(context.getResources(), com.and.galrorix.R.dimen.shadow_alpha));
    }

    public static float getFloatFromResource(Resources resources, int res) {
        TypedValue tv = new TypedValue();
        resources.getValue(res, tv, false);
        return tv.getFloat();
    }

    //----------------------------------------------------------------------------------------------
    // Timer Fragments
    //----------------------------------------------------------------------------------------------

    public static int getHeaderImageFromMethodTitle(String methodTitle) {
        switch (methodTitle) {
            case "Broil":
            default:
                return com.and.galrorix.R.drawable.broil_header;
            case "Grill":
                return com.and.galrorix.R.drawable.grill_header;
            case "Pan Sear":
                return com.and.galrorix.R.drawable.pan_sear_header;
            case "Sear Roast":
                return com.and.galrorix.R.drawable.sear_roast_header;
        }
    }

    public static int getHeaderImageFromMeatTitle(String meatTitle) {
        switch (meatTitle) {
            case "Ahi Tuna":
            default:
                return com.and.galrorix.R.drawable.tuna_header;
            case "Mahi Mahi":
                return com.and.galrorix.R.drawable.mahi_header;
            case "Seabass":
                return com.and.galrorix.R.drawable.seabass_header;
            case "Swordfish":
                return com.and.galrorix.R.drawable.swordfish_header;
            case "Wild Salmon":
                return com.and.galrorix.R.drawable.salmon_header;
            case "Brisket":
                return com.and.galrorix.R.drawable.brisket_header;
            case "Chateaubriand Roast":
                return com.and.galrorix.R.drawable.chateau_header;
            case "Baby Back Ribs":
                return com.and.galrorix.R.drawable.ribs_header;
            case "Halibut":
                return com.and.galrorix.R.drawable.halibut_header;
            case "Pork Shoulder":
                return com.and.galrorix.R.drawable.porkshoulder_header;
            case "Prime Rib Roast":
                return com.and.galrorix.R.drawable.ribroast_header;
            case "Rib Roast":
                return com.and.galrorix.R.drawable.ribroast_header;
            case "Tri-Tip Sirloin Roast":
                return com.and.galrorix.R.drawable.tritip_header;
        }
    }

    public static int getResourceFromMeatTitle(String meatTitle) {
        switch (meatTitle) {
            case "Ahi Tuna":
                return com.and.galrorix.R.drawable.ahi_tuna;
            case "Mahi Mahi":
                return com.and.galrorix.R.drawable.mahi_mahi;
            case "Seabass":
                return com.and.galrorix.R.drawable.seabass;
            case "Swordfish":
                return com.and.galrorix.R.drawable.swordfish;
            case "Wild Salmon":
                return com.and.galrorix.R.drawable.wild_salmon;
            case "Brisket":
                return com.and.galrorix.R.drawable.brisket;
            case "Chateaubriand Roast":
                return com.and.galrorix.R.drawable.chateaubriand_roast;
            case "Baby Back Ribs":
                return com.and.galrorix.R.drawable.baby_back_ribs;
            case "Halibut":
                return com.and.galrorix.R.drawable.halibut;
            case "Pork Shoulder":
                return com.and.galrorix.R.drawable.pork_shoulder;
            case "Prime Rib Roast":
                return com.and.galrorix.R.drawable.rib_roast;
            case "Tri-Tip Sirloin Roast":
                return com.and.galrorix.R.drawable.tri_tip_sirloin_roast;
            case "Filet Mignon":
                return com.and.galrorix.R.drawable.filet_mignon;
            case "Bistro Steak":
                return com.and.galrorix.R.drawable.bistro_steak;
            case "Ribeye":
                return com.and.galrorix.R.drawable.ribeye;
            case "Porterhouse":
                return com.and.galrorix.R.drawable.porterhouse;
            case "Strip Steak":
                return com.and.galrorix.R.drawable.strip_steak;
            case "Top Sirloin":
                return com.and.galrorix.R.drawable.top_sirloin;
            case "T-Bone":
                return com.and.galrorix.R.drawable.tbone;
            default:
                return com.and.galrorix.R.drawable.ahi_tuna;
        }
    }

    public static String getWeightInLbs(Context context, int weightInOunces) {
        if (weightInOunces < OUNCES_IN_POUND) {
            return context.getString(com.and.galrorix.R.string.ounces, weightInOunces);
        } else {
            float weightInPounds = (float) weightInOunces / OUNCES_IN_POUND;
            return context.getString(com.and.galrorix.R.string.pounds, weightInPounds);
        }
    }

    /**
     * Takes in a {@link Timer} and concatenates its description:
     * thickness, weight, doneness and method, one per line.
     * Parts the {@link Timer} object does not have are left out.
     *
     * @param context The context used to parse resources.
     * @param timer   The {@link Timer} for which a description should be generated.
     * @return The {@link StringBuilder} with the timer's information in the above format
     */
    @NonNull
    public static StringBuilder buildFoodTimerDescription(Context context, Timer timer) {
        StringBuilder details = new StringBuilder();

        if (!TextUtils.isEmpty(timer.getThickness())) {
            details.append(timer.getThickness()).append(context.getString(com.and.galrorix.R.string.thick_with_space));
        }

        if (timer.getWeightInOunces() > 0) {
            if (!TextUtils.isEmpty(details)) {
                details.append("\n");
            }

            details.append(getWeightInLbs(context, timer.getWeightInOunces()));
        }

        if (!TextUtils.isEmpty(timer.getDoneness())) {
            if (!TextUtils.isEmpty(details)) {
                details.append("\n");
            }

            details.append(timer.getDoneness());
        }

        if (!TextUtils.isEmpty(timer.getMethod())) {
            if (!TextUtils.isEmpty(details)) {
                details.append("\n");
            }

            details.append(timer.getMethod());
        }

        return details;
    }

    public static List<MeatSelectorHorizontalRecyclerView.Meat> convertToMeats(MGetRowsResponse<MMeatRow> rows) {
        List<MeatSelectorHorizontalRecyclerView.Meat> meats = new ArrayList<>();

        for (MMeatRow row : rows.getRows()) {
            meats.add(new MeatSelectorHorizontalRecyclerView.Meat(row.getId(), row.getName(), false));
        }

        return meats;
    }

    public static List<MethodSelectorHorizontalView.Method> convertToMethods(LinkedHashMap<Integer, String> responses) {
        List<MethodSelectorHorizontalView.Method> methods = new ArrayList<>();

        for (Map.Entry<Integer, String> entry : responses.entrySet()) {
            final MethodSelectorHorizontalView.Method method = new MethodSelectorHorizontalView.Method(entry.getKey(), entry.getValue(), false);
            methods.add(method);
        }

        return methods;
    }

    public static SparseArray<String> convertToThicknessSelectorItems(Context context,
                                                                      LinkedHashMap<Integer, String> responses) {
        SparseArray<String> thicknessMap = new SparseArray<>();
        String thickSuffix = context.getResources().getString(com.and.galrorix.R.string.thick_with_space);

        for (Map.Entry<Integer, String> entry : responses.entrySet()) {
            final String thickness = entry.getValue() + thickSuffix;

            thicknessMap.put(entry.getKey(), thickness);
        }

        return thicknessMap;
    }

    public static List<DonenessSelector.MDonenessSelectorItem> convertToDonenessSelectorItems(LinkedHashMap<Integer, String> responses) {
        List<DonenessSelector.MDonenessSelectorItem> items = new ArrayList<>();

        for (Map.Entry<Integer, String> entry : responses.entrySet()) {
            final DonenessSelector.MDonenessSelectorItem donenessSelectorItem = new DonenessSelector.MDonenessSelectorItem(entry.getKey(), entry.getValue(), false);
            items.add(donenessSelectorItem);
        }

        return items;
    }

    public static void showSelectCookTimerDialogError(Context context) {
        new MaterialDialog.Builder(context)
                .content(com.and.galrorix.R.string.no_timers_selected)
                .contentColor(ContextCompat.getColor(context, R.color.black))
                .positiveText(com.and.galrorix.R.string.ok)
                .show();
    }

    //----------------------------------------------------------------------------------------------
    // View Manipulation & Creation
    //----------------------------------------------------------------------------------------------

    public static void configureCreateSteakTimerBottomAnchor(ViewGroup anchorBottom) {
        // raise the anchor above the content
        ViewCompat.setElevation(anchorBottom, anchorBottom.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.timer_bottom_anchor_elevation));

        if (anchorBottom.getMeasuredHeight() != 0 && anchorBottom.getMeasuredWidth() != 0) {
            addShadowToAnchorBottom(anchorBottom);
        } else {
            anchorBottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (anchorBottom.getMeasuredHeight() != 0 && anchorBottom.getMeasuredWidth() != 0) {
                        ViewTreeObserver obs = anchorBottom.getViewTreeObserver();
                        obs.removeOnGlobalLayoutListener(this);
                        addShadowToAnchorBottom(anchorBottom);
                    }
                }
            });

            anchorBottom.requestLayout();
        }
    }

    private static void addShadowToAnchorBottom(ViewGroup anchorBottom) {
        int shadowThickness = anchorBottom.getResources().getDimensionPixelOffset(com.and.galrorix.R.dimen.anchor_bottom_shadow_thickness);
        anchorBottom.setPaddingRelative(0, shadowThickness, 0, 0);

        Paint paint = AppUtils.getShadowPaint(Color.BLACK, shadowThickness, 0.24f);
        Bitmap backgroundWithShadowBitmap = AppUtils.getBackgroundWithShadow(Color.WHITE, paint,
                anchorBottom.getMeasuredWidth(), anchorBottom.getMeasuredHeight(),
                new int[]{0, shadowThickness, 0, 0}, new int[]{0, shadowThickness, 0, 0});

        anchorBottom.setBackground(new BitmapDrawable(anchorBottom.getResources(), backgroundWithShadowBitmap));
    }

    public static String getFormattedDuration(Context context, int durationInSeconds, boolean includeMinuteUnitStringOnNewLine) {
        int durationInMins = (durationInSeconds + 15) / 60;

        String durationDescription;
        if (durationInMins >= 60) {
            int hours = durationInMins / 60;
            int leftoverDurationInMins = durationInMins % 60;

            String mins = leftoverDurationInMins == 0
                    ? ""
                    : (includeMinuteUnitStringOnNewLine
                    ? "\n" : "") + String.valueOf(leftoverDurationInMins) + context.getString(com.and.galrorix.R.string.min_with_space);
            durationDescription = String.valueOf(hours) + context.getString(com.and.galrorix.R.string.hr) + mins;
        } else {
            durationDescription = String.valueOf(durationInMins) + context.getString(com.and.galrorix.R.string.min_with_space);
        }
        return durationDescription;
    }

    //----------------------------------------------------------------------------------------------
    // Formatting
    //----------------------------------------------------------------------------------------------

    /**
     * Returns the a String with the elapsed time properly formatted
     *
     * @param elapsedTimeInMilliseconds The elapsed time in milliseconds to display
     * @param suffix A suffix appended to the formatted time, or null for none.
     * @return The properly formatted String of time... "M:SS" when there are no hrs
     * and "H:MM:SS" when there are hrs, followed by the suffix
     */
    public static String getTimeHMOrMS(long elapsedTimeInMilliseconds, String suffix) {
        return getTimeHMOrMS(elapsedTimeInMilliseconds, suffix, true);
    }

    public static String getTimeHMOrMS(long elapsedTimeInMilliseconds, String suffixOrNull, boolean calculateAsForward) {
        String suffix = suffixOrNull;

        if (suffix == null) {
            suffix = "";
        }

        if (calculateAsForward) {
            if (elapsedTimeInMilliseconds > 0) {
                elapsedTimeInMilliseconds += 1000;
            }
        } else {
            if (elapsedTimeInMilliseconds < 0) {
                elapsedTimeInMilliseconds = -(elapsedTimeInMilliseconds - 1000);
            }
        }

        // get hours
        double mapVal = (double) elapsedTimeInMilliseconds / (1000 * 60 * 60);
        int hours = (int) mapVal;

        // get mins
        elapsedTimeInMilliseconds = elapsedTimeInMilliseconds - (3600000 * hours);
        mapVal = (double) elapsedTimeInMilliseconds / (1000 * 60);
        int minutes = (int) mapVal;

        // get seconds
        elapsedTimeInMilliseconds = elapsedTimeInMilliseconds - (60000 * minutes);
        mapVal = (double) elapsedTimeInMilliseconds / 1000;
        int seconds = (int) mapVal;

        String minutesString = String.valueOf(minutes);
        String secondsString = String.valueOf(seconds);
        String hrString = String.valueOf(hours);

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = seconds + "";
        }

        if (hours > 0) {
            if (minutes < 10) {
                minutesString = "0" + minutes;
            } else {
                minutesString = minutes + "";
            }

            return hrString + ":" + minutesString + ":" + secondsString + suffix;
        }

        return minutesString + ":" + secondsString + suffix;
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight;
        final TypedValue tv = new TypedValue();

        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        } else {
            actionBarHeight = 0;
        }

        return actionBarHeight;
    }

    /**
     * Returns a integer value, starting at 0, that is unique to the SharedPref key.
     * If the incoming key was not found in the preferences then a new key is created and set to 0.
     * Next time that sharedPrefs is called using this method and the key is found, the value is incremented.
     * Hence it is an auto-incrementing value that will be synced across the application.
     *
     * @param context   A context for SharedPrefs.
     * @param sharedKey The key to check and increment if applicable.
     * @return 0 if the key is not found, or else the incremented key value.
     */
    public static int getUniqueInteger(Context context, String sharedKey) {
        // find a unique identifier, if applicable
        int identifier = 0;
        if (context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).contains(sharedKey)) {
            identifier = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).getInt(sharedKey, -1);
            context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).edit().putInt(sharedKey, ++identifier).commit();
        } else {
            context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).edit().putInt(sharedKey, 0).commit();
        }
        return identifier;
    }

    public static void handleLeanplumUrlRouting(Application application, @NonNull String url) {
        Intent intent = getIntentSendToTopLevelActivity(application, null, url);
        //noinspection WrongConstant
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public static void handleDeepLink(Activity activity, @NonNull String url) {
        Intent intent = getIntentSendToTopLevelActivity(activity, null, url);
        activity.startActivity(intent);
    }
}
