/*
 * A RecyclerView item that shows a fixed "current location" entry with an icon, drawn in the same
 * colours as the address result rows. It is built entirely in code in init. A click on it reports
 * the current-location view type to the adapter's listener, with no address.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.adapter.GoogleAddressAdapter;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

public class GoogleAddressSearchCurrentLocationItem extends TextView {

    public GoogleAddressSearchCurrentLocationItem(Context context) {
        super(context);
        init();
    }

    public GoogleAddressSearchCurrentLocationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoogleAddressSearchCurrentLocationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GoogleAddressSearchCurrentLocationItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    /**
     * Builds the whole row in code, so every constructor gives the same result regardless of XML
     * attributes. Spacing, text size and the left icon come from resources; the text size is
     * applied in raw pixels. The row is clickable and turns the view_pressed colour while pressed.
     */
    private void init() {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,
                getResources().getDimensionPixelSize(R.dimen.google_address_search_current_location_margin_top),
                0,
                0);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.google_address_search_current_location_text_size));
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.current_location_icon, 0, 0, 0);
        setPadding(getResources().getDimensionPixelSize(R.dimen.google_address_search_current_location_padding_left),
                getResources().getDimensionPixelSize(R.dimen.google_address_search_current_location_padding_top),
                getResources().getDimensionPixelSize(R.dimen.google_address_search_current_location_padding_right),
                getResources().getDimensionPixelSize(R.dimen.google_address_search_current_location_padding_bottom));
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.google_address_search_item_background));
        AppUtils.addStateListPressedSelector(
                getContext(),
                this,
                ContextCompat.getColor(getContext(), R.color.view_pressed),
                ContextCompat.getColor(getContext(), R.color.google_address_search_item_background));

        setText(getContext().getString(R.string.current_location));
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", this);
    }

    /**
     * The row carries no Address, so the listener receives null with the
     * VIEW_TYPE_CURRENT_LOCATION type. A null listener leaves any earlier click listener in place.
     */
    public void setOnGMapsItemClickListener(final GoogleAddressAdapter.OnItemClickListener onItemClickListener) {
        if (onItemClickListener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemSelected(GoogleAddressAdapter.VIEW_TYPE_CURRENT_LOCATION, null);
                }
            });
        }
    }

}
