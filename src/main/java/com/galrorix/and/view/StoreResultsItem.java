/*
 * Inflates one row of a store results list and fills it from a store. init builds the
 * fixed-height, padded row with its pressed highlight and fonts once. bindData then sets or hides
 * each text field and tags the row with its position for the shared click listener. It also wires
 * the phone and directions buttons to open a dialer or a map query built from the store's
 * coordinates and address.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.model.store.Store;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

public class StoreResultsItem extends LinearLayout {
    private TextView vStoreName;
    private TextView vAddress;
    private TextView vCityStateZip;
    private TextView vHours;
    private Button vPhone;
    private Button vDirections;

    public StoreResultsItem(Context context) {
        super(context);
        init();
    }

    public StoreResultsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoreResultsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true adds the layout's views under this row, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.store_results_item, this, true);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.store_results_item_height)));

        int padding = getResources().getDimensionPixelOffset(R.dimen.store_results_item_padding);
        setPadding(padding, padding, padding, padding);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.store_results_item_background));
        AppUtils.addStateListPressedSelector(getContext(), this, ContextCompat.getColor(getContext(), R.color.view_pressed), ContextCompat.getColor(getContext(), R.color.store_results_item_background));

        vStoreName = (TextView) findViewById(R.id.storeName);
        vAddress = (TextView) findViewById(R.id.address);
        vCityStateZip = (TextView) findViewById(R.id.city_state_zip);
        vHours = (TextView) findViewById(R.id.hours);
        vPhone = (Button) findViewById(R.id.telephone);
        vDirections = (Button) findViewById(R.id.directions);

        // One typeface for the name and both buttons, another for the address and hours lines.
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Sbold.otf", vStoreName, vPhone, vDirections);
        TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vAddress, vCityStateZip, vHours);

    }

    public void bindData(int position, final Store store, OnClickListener onClickListener) {
        // **
        // All data updates must be done here. If the data is not reset each time, it will show
        // remnants of whatever this component held before from previous data sets.
        // **

        if (!TextUtils.isEmpty(store.getStoreName())) {
            // The item number should be prepended to the store name
            vStoreName.setVisibility(VISIBLE);
            // Position is zero-based, so the first row's name is numbered 1.
            vStoreName.setText(String.format(getContext().getString(R.string.store_results_item_store_name), position+1, store.getStoreName()));
        } else {
            vStoreName.setText((String) null);
            vStoreName.setVisibility(GONE);
        }

        // Address 2 is only shown alongside address 1; with address 1 empty the view hides even if
        // address 2 has text.
        if (!TextUtils.isEmpty(store.getAddress1())) {
            // Append address 1 and 2, if address 2 exists, otherwise just set address 1.
            if (!TextUtils.isEmpty(store.getAddress2())) {
                vAddress.setText(String.format(getContext().getString(R.string.store_results_item_address), store.getAddress1(), store.getAddress2()));
            } else {
                vAddress.setText(store.getAddress1());
            }

            // We have an address to display.
            vAddress.setVisibility(VISIBLE);
        } else {
            vAddress.setText((String) null);
            vAddress.setVisibility(GONE);
        }

        // Concatenate the city, state, and zip (only when all 3 exist)
        if (!TextUtils.isEmpty(store.getCity()) && !TextUtils.isEmpty(store.getState()) && !TextUtils.isEmpty(store.getZip())) {
            vCityStateZip.setText(String.format(getContext().getString(R.string.store_results_item_city_state_zip), store.getCity(), store.getState(), store.getZip()));
            vCityStateZip.setVisibility(VISIBLE);
        } else {
            vCityStateZip.setText((String) null);
            vCityStateZip.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(store.getHours())) {
            vHours.setText(String.format(getContext().getString(R.string.store_results_item_hours), store.getHours()));
            vHours.setVisibility(VISIBLE);
        } else {
            vHours.setText(null);
            vHours.setVisibility(GONE);
        }

        // Without a number the button stays visible but disabled, showing a fixed unavailable text
        // instead of being hidden.
        if (!TextUtils.isEmpty(store.getPhone())) {
            vPhone.setText(store.getPhone());
            vPhone.setEnabled(true);
        } else {
            vPhone.setText(R.string.store_results_item_phone_unavailable);
            vPhone.setEnabled(false);
        }

        // The tag lets the one listener shared by all rows tell which position was clicked.
        setTag(position);
        setOnClickListener(onClickListener);

        // Listeners are replaced on every bind and capture this store, so a reused row always
        // dials and routes for the store it was bound to last.
        vPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + store.getPhone()));
                // Checked first, as for directions, since a device may have no dialer.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
            }
        });

        vDirections.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Each missing part is dropped with its separator: with address 1 A, no address 2,
                // city C, state S and zip Z, the query is the fixed name followed by ", A, C, S
                // Z".
                String query = "Harbor Meats Market"
                        + (TextUtils.isEmpty(store.getAddress1()) ? "" : ", " + store.getAddress1())
                        + (TextUtils.isEmpty(store.getAddress2()) ? "" : ", " + store.getAddress2())
                        + (TextUtils.isEmpty(store.getCity()) ? "" : ", " + store.getCity())
                        + (TextUtils.isEmpty(store.getState()) ? "" : ", " + store.getState())
                        + (TextUtils.isEmpty(store.getZip()) ? "" : " " + store.getZip());
                // The query is URI-encoded before it fills the slot after latitude and longitude
                // in the directions format.
                intent.setData(Uri.parse(String.format(getResources().getString(R.string.directions_intent), store.getLatitude(), store.getLongitude(), Uri.encode(query))));

                // Without this check, startActivity would throw when no app handles the map URI.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
