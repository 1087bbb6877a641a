package com.galrorix.and.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.and.galrorix.R;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.TypefaceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A TextView in the middle with a Minus and Plus image button on the left and right respectively.
 * The purpose of the PlusMinusSelector is to allow the selection of one option in a dataset using
 * the plus and minus buttons.
 * Usage:
 * - Enables or disables the Plus and Minus buttons itself when either the minimum or maximum of
 * the dataset is reached.
 * - Create the object in XML or programmatically.
 * - Bind the necessary dataset with bindData
 * - Initially select the data (either by index via selectPosition or by key via selectKey)
 * - Set the listener with setOnItemSelectedListener to know when either the plus or minus button is pressed
 */
public class PlusMinusSelector extends LinearLayout {
	/**
	 * Values passed as the type argument of OnPlusOrMinusClicked.
	 */
	public static final int MINUS = 0;
	public static final int PLUS = 1;

	@IntDef({MINUS, PLUS})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Type {
	}

	private SparseArray<String> mData;
	private ImageButton vMinus;
	private ImageButton vPlus;
	/**
	 * Index into mData, not a key; -1 until a position or key is selected.
	 */
	private int mSelectedPosition = -1;
	private OnPlusOrMinusClicked mOnItemSelectedListener;
	private TextView vText;

	public PlusMinusSelector(final Context context) {
		super(context);
		init();
	}

	public PlusMinusSelector(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlusMinusSelector(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlusMinusSelector(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.plus_minus_selector, this);
		setBackground(ContextCompat.getDrawable(getContext(), R.drawable.full_border_rect));
		vText = (TextView) findViewById(R.id.text);
		vPlus = (ImageButton) findViewById(R.id.plus);
		vMinus = (ImageButton) findViewById(R.id.minus);
		TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vText);
		// The selection changes before the listener runs, so the listener receives the new key.
		vMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
				if (mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(getId(), MINUS, getSelectedKey());
				}
			}
		});
		AppUtils.addStateListPressedSelector(getContext(), vMinus, R.color.view_pressed);
		vPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
				if (mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(getId(), PLUS, getSelectedKey());
				}
			}
		});
		AppUtils.addStateListPressedSelector(getContext(), vPlus, R.color.view_pressed);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * keyAt needs a valid position, so a position must be selected after bindData and before this
	 * is read.
	 */
	public int getSelectedKey() {
		return mData == null ? -1 : mData.keyAt(mSelectedPosition);
	}

	/**
	 * Falls back to the first entry when the key is absent. With keys {5, 10, 20}, selectKey(10)
	 * gives position 1, and both buttons are enabled.
	 */
	public void selectKey(int key) {
		mSelectedPosition = mData.indexOfKey(key);
		if (mSelectedPosition < 0) {
			selectPosition(0);
		} else {
			setText(mData.get(key));
			setMinusEnabled(mSelectedPosition > 0);
			setPlusEnabled(mSelectedPosition < mData.size() - 1);
		}
	}

	/**
	 * The selected button is disabled at either end of the data, which is what stops increment and
	 * decrement from leaving the range 0 to size - 1.
	 */
	public void selectPosition(int position) {
		mSelectedPosition = position;
		setText(mData.get(getSelectedKey()));
		setMinusEnabled(mSelectedPosition > 0);
		setPlusEnabled(mSelectedPosition < mData.size() - 1);
	}

	public void setText(String text) {
		vText.setText(text);
	}

	/**
	 * The enabled state also switches the tint, so the icon colour always matches whether the
	 * button can be tapped.
	 */
	public void setMinusEnabled(boolean enabled) {
		if (enabled) {
			vMinus.setImageDrawable(AppUtils.getTintedDrawable(getContext(), R.drawable.minus_sign,
					ContextCompat.getColor(getContext(), R.color.plus_minus_button_color_enabled)));
		} else {
			vMinus.setImageDrawable(AppUtils.getTintedDrawable(getContext(), R.drawable.minus_sign,
					ContextCompat.getColor(getContext(), R.color.plus_minus_button_color_disabled)));
		}
		vMinus.setEnabled(enabled);
	}

	public void setPlusEnabled(boolean enabled) {
		if (enabled) {
			vPlus.setImageDrawable(AppUtils.getTintedDrawable(getContext(), R.drawable.plus_sign,
					ContextCompat.getColor(getContext(), R.color.plus_minus_button_color_enabled)));
		} else {
			vPlus.setImageDrawable(AppUtils.getTintedDrawable(getContext(), R.drawable.plus_sign,
					ContextCompat.getColor(getContext(), R.color.plus_minus_button_color_disabled)));
		}
		vPlus.setEnabled(enabled);
	}

	private void increment() {
		selectPosition(mSelectedPosition + 1);
	}

	private void decrement() {
		selectPosition(mSelectedPosition - 1);
	}

	/**
	 * Does not refresh the text or buttons; call selectPosition or selectKey afterwards.
	 */
	public void bindData(SparseArray<String> data) {
		mData = data;
	}

	public void setOnItemSelectedListener(OnPlusOrMinusClicked onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}

	public interface OnPlusOrMinusClicked {
		void onItemSelected(int containerId, @PlusMinusSelector.Type int type, int key);
	}
}
