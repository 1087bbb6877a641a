/*
 * Picks a weight from a list of allowed weights in ounces, using two linked PlusMinusSelector
 * controls. The pounds selector is keyed by whole pounds and the ounces selector by total ounces.
 * bindData sorts the list, selects the smallest weight and builds both label sets through
 * updateUI. onItemSelected keeps the two selectors in step and reports the chosen ounce value to
 * the listener. mData is set only by bindData, so it must be called before the other methods.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.and.galrorix.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import utils.BBUtils;

public class WeightSelector extends LinearLayout implements PlusMinusSelector.OnPlusOrMinusClicked {

    /**
     * This is the number of ounces per pound, used to split a total in ounces into pounds and
     * leftover ounces.
     */
    public static final int POUNDS_IN_OUNCES = 16;

    private PlusMinusSelector vPounds;
    private PlusMinusSelector vOunces;

    private OnWeightSelectedListener mOnWeightSelectedListener;

    private List<Integer> mData;
    /**
     * The current weight in total ounces; the ounces selector is keyed by these same values.
     */
    private int mSelectedValueOunces;

    public WeightSelector(Context context) {
        super(context);
        init();
    }

    public WeightSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeightSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeightSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.weight_selector, this);
        setOrientation(VERTICAL);
        vPounds = (PlusMinusSelector) findViewById(R.id.pounds);
        vOunces = (PlusMinusSelector) findViewById(R.id.ounces);
        vPounds.setOnItemSelectedListener(this);
        vOunces.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(int id, int type, int key) {
        if (id == R.id.ounces) {
            mSelectedValueOunces = key;
            // A change in ounces moves the pounds selector to the whole pound it falls in, e.g. 40
            // oz selects 2 lbs.
            vPounds.selectKey(mSelectedValueOunces / POUNDS_IN_OUNCES);
        } else if (id == R.id.pounds) {
            int position = -1;
            switch (type) {
                // one pound down
                case PlusMinusSelector.MINUS:
                    // binarySearch requires the sorted order that bindData sets up. If the target
                    // is missing, -position - 2 is the largest weight below it, and a result of -1
                    // clamps to the first. With [10,20,30,50], choosing 50 searches 34, gets -4,
                    // and picks index 2 (30).
                    position = Arrays.binarySearch(mData.toArray(), mSelectedValueOunces - POUNDS_IN_OUNCES);
                    if (position < 0) position = position == -1 ? 0 : -position - 2;
                    break;

                // one pound up
                case PlusMinusSelector.PLUS:
                    // If the target is missing, the insertion point is the next larger weight,
                    // clamped to the last when past the end. With [10,20,30,50], choosing 30
                    // searches 46 and picks 50; choosing 50 searches 66, gets -5, and stays on 50.
                    position = Arrays.binarySearch(mData.toArray(), mSelectedValueOunces + POUNDS_IN_OUNCES);
                    if (position < 0) {
                        if (position == -mData.size() - 1) {
                            position = mData.size() - 1;
                        } else {
                            position = -position - 1;
                        }
                    }
                    break;
            }

            mSelectedValueOunces = mData.get(position);
            vOunces.selectKey(mSelectedValueOunces);
        }

        if (!BBUtils.isEmpty(mOnWeightSelectedListener)) {
            // The listener receives the selected weight in ounces.
            mOnWeightSelectedListener.onWeightSelected(mSelectedValueOunces);
        }
    }

    public void setOnWeightSelectedListener(OnWeightSelectedListener listener) {
        mOnWeightSelectedListener = listener;
    }

    public void selectPosition(int position) {
        // selectPosition and selectWeight only store the value; updateUI must run afterward to
        // move the selectors. selectWeight ignores values that are not in the list.
        mSelectedValueOunces = mData.get(position);
    }

    public void selectWeight(int value) {
        if (mData.contains(value)) {
            mSelectedValueOunces = value;
        }
    }

    public void updateUI() {
        SparseArray<String> pLabels = new SparseArray<>();
        SparseArray<String> oLabels = new SparseArray<>();

        // Pound labels are keyed by pound, so weights sharing a pound reuse one key. Ounce labels
        // are keyed by the full weight, e.g. 40 gives key 2 "2 lbs." and key 40 "8 oz.".
        for (int weight : mData) {
            int pounds = weight / POUNDS_IN_OUNCES;
            int ounces = weight % POUNDS_IN_OUNCES;
            pLabels.put(pounds, pounds + " lbs.");
            oLabels.put(weight, ounces + " oz.");
        }

        vPounds.bindData(pLabels);
        vOunces.bindData(oLabels);

        vPounds.selectKey(mSelectedValueOunces / POUNDS_IN_OUNCES);
        vOunces.selectKey(mSelectedValueOunces);
    }

    public void bindData(List<Integer> data) {
        mData = data;
        // The caller's list is sorted in place. Sorting keeps binarySearch valid and makes
        // position 0 the smallest weight.
        Collections.sort(data);
        selectPosition(0);
        updateUI();
    }

    public int getSelectedValueOunces() {
        return mSelectedValueOunces;
    }

    public interface OnWeightSelectedListener {
        void onWeightSelected(int value);
    }
}
