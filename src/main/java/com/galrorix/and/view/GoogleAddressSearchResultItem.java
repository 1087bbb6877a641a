/*
 * RecyclerView row that shows one geocoded Address as a postal code over "city, state", or as city
 * and state alone. bindData runs a fixed sequence: store the address, clear both texts, copy the
 * postal code, locality and state abbreviation into fields, then choose texts and visibility from
 * those fields. Clicking the row reports the address-item view type and the bound address to the
 * adapter's listener.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.location.Address;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.adapter.GoogleAddressAdapter;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import utils.BBUtils;
import utils.PoliticalRegionUtils;

public class GoogleAddressSearchResultItem extends LinearLayout {

    private TextView vTitle;
    private TextView vBody;

    private String mZip;
    private String mCity;
    private String mStateAbbr;
    private Address mAddress;

    public GoogleAddressSearchResultItem(Context context) {
        super(context);
        init();
    }

    public GoogleAddressSearchResultItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoogleAddressSearchResultItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.google_address_search_item, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.google_address_search_result_item_padding_horz);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.google_address_search_result_item_padding_vert);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.google_address_search_item_background));
        AppUtils.addStateListPressedSelector(
                getContext(),
                this,
                ContextCompat.getColor(getContext(), R.color.view_pressed),
                ContextCompat.getColor(getContext(), R.color.google_address_search_item_background));

        vTitle = (TextView) findViewById(R.id.title);
        vBody = (TextView) findViewById(R.id.body);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vTitle, vBody);
    }

    /**
     * Order matters: clearData runs before updateUi so a recycled row never keeps the previous
     * body text when only a title is set. When a null listener is passed, the click listener from
     * an earlier bind is kept.
     */
    public void bindData(final Address address, final GoogleAddressAdapter.OnItemClickListener onItemClickListener) {
        setAddress(address);
        clearData();
        updateFields();
        updateUi();
        if (onItemClickListener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemSelected(GoogleAddressAdapter.VIEW_TYPE_ADDRESS_ITEM, address);
                }
            });
        }
    }

    private void clearData() {
        vTitle.setText(null);
        vBody.setText(null);
    }

    /**
     * Example: zip "12345", city "Springfield" and state "IL" give title "12345" and body
     * "Springfield, IL". With no zip the title is "Springfield, IL" and the body stays empty. With
     * none of the three the row is hidden.
     */
    private void updateUi() {
        if (!isZipEmpty()) {
            vTitle.setText(mZip);
            vBody.setText(getCityStateText());
        } else if (!isCityStateEmpty()) {
            vTitle.setText(getCityStateText());
        } else {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
    }

    public boolean isZipEmpty() {
        return BBUtils.isEmpty(mZip);
    }

    public boolean isCityStateEmpty() {
        return BBUtils.isEmpty(mCity) && BBUtils.isEmpty(mStateAbbr);
    }

    /**
     * Joins whatever is present: city and state give "Springfield, IL", city alone gives
     * "Springfield" and state alone gives "IL". When both are empty the state value is returned as
     * it stands.
     */
    public String getCityStateText() {
        if (BBUtils.isEmpty(mCity)) {
            return mStateAbbr;
        } else if (BBUtils.isEmpty(mStateAbbr)) {
            return mCity;
        }
        return mCity + ", " + mStateAbbr;
    }

    private void setAddress(Address address) {
        mAddress = address;
    }

    /**
     * Fields are assigned only when an address is present; for a null address they keep the values
     * from the previous bind. The admin area is turned into a state abbreviation through
     * PoliticalRegionUtils.
     */
    private void updateFields() {
        if (!BBUtils.isEmpty(mAddress)) {
            mZip = mAddress.getPostalCode();
            mCity = mAddress.getLocality();
            mStateAbbr = PoliticalRegionUtils.getStateAbbreviation(getContext(), mAddress.getAdminArea());
        }
    }
}
