/*
 * Shows a list of selectable methods as one horizontal row, with an optional help item after the
 * last method. The outer view inflates a layout holding a RecyclerView, gives it a horizontal
 * LinearLayoutManager and an internal adapter, and forwards listener, help and data calls to that
 * adapter. Selection lives in the Method objects themselves: setData flags one item, a tap moves
 * the flag and reports the new id, and getSelectedMethodId reads it back. setData also rebuilds
 * the spacing decoration for the new item count.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.galrorix.and.util.ItemDecorationSpacing;
import com.galrorix.and.util.TypefaceUtils;

import java.util.List;

import utils.BBUtils;

/**
 * One-line, horizontally scrollable RecyclerView showing a set of selectable methods, optionally
 * followed by a View Help item.
 * - Provides an interface to signal when a method item is selected
 * - Provides an interface to signal when the View Help item is touched
 */
public class MethodSelectorHorizontalView extends LinearLayout {
	private MethodAdapter mMethodAdapter;
	/**
	 * Kept so the previous decoration can be removed before a new one is added on the next
	 * setData.
	 */
	private ItemDecorationSpacing mMethodItemDecorationSpacing;
	private RecyclerView vRecyclerView;

	public MethodSelectorHorizontalView(final Context context) {
		super(context);
		init();
	}

	public MethodSelectorHorizontalView(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MethodSelectorHorizontalView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Inflates the layout with this view as parent, then looks up the RecyclerView inside it; the
	 * lookup must come after inflation or findViewById would return null.
	 */
	private void init() {
		inflate(getContext(), R.layout.method_selector_horizontal_recycler_view, this);
		setOrientation(VERTICAL);
		vRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mMethodAdapter = new MethodAdapter();
		vRecyclerView.setAdapter(mMethodAdapter);
		setBackgroundColor(ContextCompat.getColor(getContext(), R.color.method_selector_horizontal_recycler_view_background));
		vRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
	}

	public void setOnMethodClickListener(final OnMethodClickListener onMethodClickListener) {
		mMethodAdapter.setOnMethodClickListener(onMethodClickListener);
	}

	public void setOnMethodHelpClickListener(final OnMethodHelpClickListener onMethodHelpClickListener) {
		mMethodAdapter.setOnMethodHelpClickListener(onMethodHelpClickListener);
	}

	public void setShowHelp(final boolean showHelp) {
		mMethodAdapter.setShowHelp(showHelp);
	}

	/**
	 * Returns the id of the first flagged Method, or -1 when no data is set or none is flagged.
	 */
	public int getSelectedMethodId() {
		return mMethodAdapter.getSelectedMethodId();
	}

	/**
	 * The list must hold at least one item, since one item is always flagged. The adapter keeps
	 * this same list, so the caller's Method objects are changed in place.
	 */
	public void setData(final List<Method> data) {
		final int previousSelectedItemId = getSelectedMethodId();
		int defaultIndexToSelect = 0;
		// Keeps the earlier selection when its id is still present. With id 7 selected before and
		// new ids 3, 7, 9, index 1 stays selected; if 7 is gone, index 0 is chosen.
		if (previousSelectedItemId != -1) {
			for (int i = 0; i < data.size(); ++i) {
				if (data.get(i).getId() == previousSelectedItemId) {
					defaultIndexToSelect = i;
					break;
				}
			}
		}
		// Only the chosen item is flagged, so getSelectedMethodId returns it.
		for (Method method : data) {
			method.setSelected(false);
		}
		data.get(defaultIndexToSelect).setSelected(true);
		mMethodAdapter.setData(data);
		final int endMargin = getResources().getDimensionPixelOffset(R.dimen.recycler_view_method_end_margin);
		final int margin = getResources().getDimensionPixelOffset(R.dimen.recycler_view_method_margin);
		final int spacing = getResources().getDimensionPixelOffset(R.dimen.recycler_view_method_spacing);
		// Decorations add up on a RecyclerView, so the old one is removed first or repeated
		// setData calls would stack offsets.
		if (!BBUtils.isEmpty(mMethodItemDecorationSpacing)) {
			vRecyclerView.removeItemDecoration(mMethodItemDecorationSpacing);
		}
		// The item count given is one more than the method count, which matches the adapter's
		// count when the help item is shown. Only the first and last items get custom offsets
		// here; middle items return false without touching outRect.
		mMethodItemDecorationSpacing = new ItemDecorationSpacing(1, margin, spacing, data.size() + 1, new ItemDecorationSpacing.OnGetItemOffsets() {
			@Override
			public boolean setItemOffsets(int itemPosition, boolean isFirst, boolean isLast, Rect outRect) {
				if (isFirst) {
					// The first item gets endMargin on its outer side and half the spacing inward.
					// With endMargin 24, margin 8 and spacing 16 this gives left 24, top 8, right
					// 8, bottom 8; the last item mirrors it.
					outRect.set(endMargin, margin, spacing / 2, margin);
					return true;
				} else if (isLast) {
					outRect.set(spacing / 2, margin, endMargin, margin);
					return true;
				} else {
					return false;
				}
			}
		});
		vRecyclerView.addItemDecoration(mMethodItemDecorationSpacing);
	}

	public interface OnMethodClickListener {
		void onMethodClicked(int methodId);
	}

	public interface OnMethodHelpClickListener {
		void onMethodHelpClicked();
	}

	/**
	 * Item model. Its selected flag is the only record of which method is chosen, and both setData
	 * and the adapter rewrite it.
	 */
	public static class Method {
		private int mId;
		private String mName;
		private boolean mSelected;

		public Method(final int id, final String name, final boolean selected) {
			mId = id;
			mName = name;
			mSelected = selected;
		}

		public int getId() {
			return mId;
		}

		String getName() {
			return mName;
		}

		boolean isSelected() {
			return mSelected;
		}

		public void setSelected(final boolean selected) {
			mSelected = selected;
		}
	}

	private static final class MethodHelpViewHolder extends RecyclerView.ViewHolder {
		MethodHelpViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * The method_view layout's root must be a TextView, because it is cast here and again when
	 * binding.
	 */
	private static final class MethodViewHolder extends RecyclerView.ViewHolder {
		MethodViewHolder(View itemView) {
			super(itemView);
			TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", (TextView) itemView);
		}
	}

	/**
	 * One click listener serves every row: onClick tells help taps from method taps by view id,
	 * and method rows carry their adapter position as a tag.
	 */
	private static class MethodAdapter extends RecyclerView.Adapter implements View.OnClickListener {
		private static final int VIEW_TYPE_METHOD = 1;
		private static final int VIEW_TYPE_METHOD_HELP = 2;
		private List<Method> mData;
		private OnMethodClickListener mOnMethodClickListener;
		private OnMethodHelpClickListener mOnMethodHelpClickListener;
		private boolean mShowHelp;

		public MethodAdapter() {

		}

		public void setOnMethodClickListener(OnMethodClickListener onMethodClickListener) {
			mOnMethodClickListener = onMethodClickListener;
		}

		public void setOnMethodHelpClickListener(OnMethodHelpClickListener onMethodHelpClickListener) {
			mOnMethodHelpClickListener = onMethodHelpClickListener;
		}

		public void setShowHelp(final boolean showHelp) {
			mShowHelp = showHelp;
		}

		public void setData(final List<Method> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder;
			switch (viewType) {
				case VIEW_TYPE_METHOD_HELP:
					final View methodHelpView = LayoutInflater.from(parent.getContext()).inflate(R.layout.method_help_view,
							parent, false);
					viewHolder = new MethodHelpViewHolder(methodHelpView);
					break;
				case VIEW_TYPE_METHOD:
				default:
					final View methodView = LayoutInflater.from(parent.getContext()).inflate(R.layout.method_view,
							parent, false);
					viewHolder = new MethodViewHolder(methodView);
					break;
			}
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (getItemViewType(position)) {
				case VIEW_TYPE_METHOD_HELP:
					holder.itemView.setOnClickListener(this);
					break;
				case VIEW_TYPE_METHOD:
				default:
					final TextView vMethod = (TextView) holder.itemView;
					vMethod.setText(mData.get(position).getName());
					// Only the flagged item gets the underline drawable; 0 clears the background
					// of a recycled row that was selected before.
					vMethod.setBackgroundResource(mData.get(position).isSelected() ? R.drawable.method_underline : 0);
					// This position tag is what onClick uses to find the tapped Method.
					vMethod.setTag(position);
					vMethod.setOnClickListener(this);
					break;
			}
		}

		@Override
		public int getItemCount() {
			// Null or empty data with help shown still yields one item, the help entry.
			return (!BBUtils.isEmpty(mData) ? mData.size() : 0) + (mShowHelp ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			// Help sits just after the last method: with 3 methods it is at position 3, and with
			// no data it is at position 0.
			return mShowHelp && position == (BBUtils.isEmpty(mData) ? 0 : mData.size()) ? VIEW_TYPE_METHOD_HELP : VIEW_TYPE_METHOD;
		}

		public int getSelectedMethodId() {
			if (mData != null) {
				for (int i = 0; i < mData.size(); ++i) {
					if (mData.get(i).isSelected()) {
						return mData.get(i).getId();
					}
				}
			}
			return -1;
		}

		private int getSelectedPosition() {
			for (int i = 0; i < mData.size(); ++i) {
				if (mData.get(i).isSelected()) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.method_help_view:
					if (!BBUtils.isEmpty(mOnMethodHelpClickListener)) {
						mOnMethodHelpClickListener.onMethodHelpClicked();
					}
					break;
				case R.id.method_view:
					final int selectedPosition = getSelectedPosition();
					final int tappedPosition = (int) v.getTag();
					if (selectedPosition != tappedPosition) {
						mData.get(selectedPosition).setSelected(false);
						notifyItemChanged(selectedPosition);
						mData.get(tappedPosition).setSelected(true);
						notifyItemChanged(tappedPosition);
						if (!BBUtils.isEmpty(mOnMethodClickListener)) {
							mOnMethodClickListener.onMethodClicked(mData.get(tappedPosition).getId());
						}
					}
					break;
			}
		}
	}
}
