/*
 * A spinner that styles itself when built and shows plain strings through an adapter it owns.
 * Every constructor funnels into init, which sets the bordered background and minimum height,
 * builds the adapter and attaches it. bindData then swaps the adapter's contents and attaches the
 * item-selected listener only after a 100 ms delay.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.util.TypefaceUtils;

import java.util.List;

/**
 * This class contains all the code needed to set up a typical dropdown selector for the Meats
 */
public class MeatSelectorDropDown extends AppCompatSpinner {

    /**
     * Created once in init and kept for the view's lifetime; bindData replaces its contents rather
     * than replacing the adapter.
     */
    private ArrayAdapter<String> mAdapter;

    public MeatSelectorDropDown(Context context) {
        super(context);
        init();
    }

    public MeatSelectorDropDown(Context context, int mode) {
        super(context, mode);
        init();
    }

    public MeatSelectorDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeatSelectorDropDown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MeatSelectorDropDown(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        init();
    }

    public MeatSelectorDropDown(Context context, AttributeSet attrs, int defStyle, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyle, mode, popupTheme);
        init();
    }

    private void init() {
        // Set up the attributes
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.full_border_rect));
        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.meat_selector_minimum_height));

        // Instantiate the adapter
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.custom_spinner_dropdown_item) {

            @Override
            @NonNull
            public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
                TextView v = (TextView) super.getView(position, view, parent);
                // A null view means super inflated a new row, so the typeface is applied once per
                // created view and recycled views keep it.
                if (view == null) {
                    TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", v);
                }
                return v;
            }
        };
        // Rows in the open list use the platform layout; the getView override above only styles
        // the closed spinner's row.
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(mAdapter);
    }

    /**
     * Must be called on a thread with a Looper, normally the main thread, because the no-argument
     * Handler binds to the calling thread's looper and throws without one.
     */
    public void bindData(List<String> data, AdapterView.OnItemSelectedListener listener) {
        // Clear out the old data
        mAdapter.clear();

        // Add the new data
        mAdapter.addAll(data);

        // Notify the adapter
        mAdapter.notifyDataSetChanged();

        // Set the listener after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is attached about 100 ms after the data changes, so selection
                // events raised in that window, such as the one from laying out the new items, do
                // not reach it.
                setOnItemSelectedListener(listener);
            }
        }, 100);
    }
}
