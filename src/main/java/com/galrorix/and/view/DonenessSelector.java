/*
 * Segmented picker that turns a list of doneness items into a row of equal-width radio buttons,
 * with a matching row of text labels beneath. bindData stores the list and rebuilds both rows
 * through updateUI. Each button's tag is its index in the list, and getSelectedDonenessId uses
 * that tag to map the checked button back to an item id. A RadioGroup listener reports that id to
 * an OnDonenessSelectedListener on every check change while the view is enabled.
 */
package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.util.TypefaceUtils;

import java.util.List;

import utils.BBUtils;

public class DonenessSelector extends RelativeLayout {

    private RadioGroup vRadios;
    private LinearLayout vTextContainer;
    private List<MDonenessSelectorItem> mDonenessSelectorData;
    private OnDonenessSelectedListener mOnDonenessSelectedListener;

    public DonenessSelector(Context context) {
        super(context);
        init();
    }

    public DonenessSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DonenessSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public DonenessSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.doneness_selector, this);
        vRadios = (RadioGroup)  findViewById(R.id.doneness_buttons);
        vTextContainer = (LinearLayout) findViewById(R.id.text_container);
        // RadioGroup.check also fires this callback, so programmatic selection in updateUI and
        // bindData notifies the listener too, unless the view is disabled.
        vRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (!BBUtils.isEmpty(mOnDonenessSelectedListener) &&
                        isEnabled()) {
                    mOnDonenessSelectedListener.onDonenessSelected(getSelectedDonenessId());
                }
            }
        });
    }

    /**
     * Rebuilds both rows from scratch; mDonenessSelectorData must already be set, and the old
     * buttons and labels are removed first so repeated binds don't pile up children.
     */
    private void updateUI() {
        vTextContainer.removeAllViews();
        vRadios.removeAllViews();
        // Middle index by integer division: 5 items give index 2 (the third), 4 items also give
        // index 2, and 1 item gives 0.
        int defaultSelected = mDonenessSelectorData.size() / 2;
        for (int i = 0; i < mDonenessSelectorData.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button, vRadios,false);
            radioButton.setButtonDrawable(null);
            // Zero width with weight 1 gives every button the same share of the row's width.
            RadioGroup.LayoutParams layoutParams =
                    new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Picks the rounded start drawable for the first button, the end drawable for the last
            // and the centre drawable between them; with a single item only the start drawable is
            // used.
            if (i == 0) {
                radioButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.doneness_radio_start_selector));
            } else if (i == mDonenessSelectorData.size() - 1) {
                radioButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.doneness_radio_end_selector));
            } else {
                radioButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.doneness_radio_center_selector));
            }
            // The index stored here is the only link from a button back to its data item, read in
            // getSelectedDonenessId.
            radioButton.setTag(i);
            vRadios.addView(radioButton, layoutParams);
            if (i == defaultSelected) {
                vRadios.check(vRadios.getChildAt(i).getId());
            }
        }

        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.doneness_text_padding_horizontal);
        // One params object with weight 1 is reused for every label, so the labels share the width
        // equally in the same order as the buttons.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        for (MDonenessSelectorItem donenessSelectorData : mDonenessSelectorData) {
            TextView textView = new TextView(getContext());
            textView.setText(donenessSelectorData.getDoneness());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.doneness_radio_text_size));
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", textView);
            vTextContainer.addView(textView, layoutParams);
        }
    }

    /**
     * Keeps the current selection if the new list has an item with the same id. Otherwise it picks
     * the middle index. The current id is read before the old data is replaced, because
     * getSelectedDonenessId depends on mDonenessSelectorData. An empty list has no button to
     * check.
     */
    public void bindData(List<MDonenessSelectorItem> donenessSelectorData) {
        // Example: the checked id is 7 and the new list has ids [3, 7, 9, 11], so the index
        // becomes 1; if 7 is absent the index stays 4 / 2 = 2.
        int defaultSelectedIndex = donenessSelectorData.size() / 2;
        int currentDoneness = getSelectedDonenessId();
        if (currentDoneness != -1) {
            for (int i = 0; i < donenessSelectorData.size(); i++) {
                if (donenessSelectorData.get(i).getId() == currentDoneness) {
                    defaultSelectedIndex = i;
                    break;
                }
            }
        }
        mDonenessSelectorData = donenessSelectorData;
        updateUI();
        if (!BBUtils.isEmpty(donenessSelectorData)) {
            // This check overrides the middle default that updateUI has just checked, which can
            // fire the listener a second time.
            vRadios.check(vRadios.getChildAt(defaultSelectedIndex).getId());
        }
    }

    /**
     * Reads the checked button, takes its index tag and returns the id of the item at that index.
     * Returns -1 when there is no data, so an item whose id is -1 can't be told apart from
     * "nothing bound".
     */
    public int getSelectedDonenessId() {
        if (!BBUtils.isEmpty(mDonenessSelectorData)) {
            return mDonenessSelectorData
                    .get((Integer) vRadios.findViewById(vRadios.getCheckedRadioButtonId()).getTag())
                    .getId();
        }
        return -1;
    }

    public List<MDonenessSelectorItem> getData() {
        return mDonenessSelectorData;
    }

    public void setOnDonenessSelectedListener(OnDonenessSelectedListener onDonenessSelectedListener) {
        mOnDonenessSelectedListener = onDonenessSelectedListener;
    }

    /**
     * One selectable option: getSelectedDonenessId reports the id, and the doneness string becomes
     * the label text under the button.
     */
    public static class MDonenessSelectorItem {

        private int mId;
        private String mDoneness;
        private boolean mChecked;

        public MDonenessSelectorItem(int id, String doneness, boolean checked) {
            mId = id;
            mDoneness = doneness;
            mChecked = checked;
        }

        public int getId() {
            return mId;
        }

        public String getDoneness() {
            return mDoneness;
        }

        public boolean isChecked() {
            return mChecked;
        }
    }

    /**
     * Receives the selected item's id, not its position in the list.
     */
    public interface OnDonenessSelectedListener {
        void onDonenessSelected(int doneness);
    }

}
