/*
 * A horizontal RecyclerView of circular meat images in which exactly one item carries a check
 * mark. setData marks the first item selected, hands the list to the inner adapter and rebuilds
 * the spacing decoration for the new item count. Each bound MeatView remembers its position. The
 * adapter is the click listener for every item: on a click it moves the selected flag from the old
 * item to the clicked one, rebinds both rows and reports the new id. Selection lives only in the
 * Meat objects' flags, so the id lookup scans the list.
 */
package com.galrorix.and.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.ItemDecorationSpacing;
import com.galrorix.and.util.TypefaceUtils;

import java.util.List;

import utils.BBUtils;

/**
 * This class handles the backend for a Recycler View that controls meats
 */
public class MeatSelectorHorizontalRecyclerView extends RecyclerView {

    /**
     * Created once in init; the outer public methods all delegate to it.
     */
    private MeatAdapter mMeatAdapter;
    /**
     * Kept so the next setData can remove it before adding a new one; otherwise the decorations
     * would stack and their offsets would add up.
     */
    private ItemDecorationSpacing mMeatItemDecorationSpacing;

    public MeatSelectorHorizontalRecyclerView(Context context) {
        super(context);
        init();
    }

    public MeatSelectorHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeatSelectorHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Set up the adapter
        setAdapter(mMeatAdapter = new MeatAdapter());

        // Set the minimum height of this view
        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.meat_selector_horizontal_recycler_view_min_height));

        // Let children draw outside their bounds
        setClipChildren(false);

        // Set the layout manager
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The list must be non-empty because data.get(0) throws otherwise. Only item 0 is set here, so
     * any flags already true on other items stay as they are, and the selection lookups return the
     * lowest such index. The list is stored by reference, so later clicks change the caller's Meat
     * objects.
     */
    public void setData(List<Meat> data) {
        // Select the first one
        data.get(0).setSelected(true);

        // Attach it to the adapter
        mMeatAdapter.setData(data);

        // Remove the old item decoration if there is one
        if (!BBUtils.isEmpty(mMeatItemDecorationSpacing)) {
            removeItemDecoration(mMeatItemDecorationSpacing);
        }

        // Edge margin for the outer side of the first and last items, vertical margin for top and
        // bottom, and spacing that is split in half between neighbours.
        final int OFFSET_EDGE = getResources().getDimensionPixelOffset(R.dimen.recycler_view_meat_end_margin);
        final int OFFSET_VERTICAL = getResources().getDimensionPixelOffset(R.dimen.recycler_view_meat_margin);
        final int OFFSET_HORIZONTAL = getResources().getDimensionPixelOffset(R.dimen.recycler_view_meat_spacing);

        // Remove the old decoration if there is one
        if (!BBUtils.isEmpty(mMeatItemDecorationSpacing)) {
            removeItemDecoration(mMeatItemDecorationSpacing);
        }

        // Add the new decoration...
        mMeatItemDecorationSpacing = new ItemDecorationSpacing(1, OFFSET_VERTICAL, OFFSET_HORIZONTAL, data.size(), new ItemDecorationSpacing.OnGetItemOffsets() {
            @Override
            public boolean setItemOffsets(int position, boolean first, boolean last, Rect rect) {

                // Give the first and last items the edge margin
                if (first) {
                    // Example: with edge 16, vertical 4 and spacing 11, the first item gets left
                    // 16, top 4, right 5 (11 / 2 in integer math) and bottom 4. If a single item
                    // is both first and last, this branch wins.
                    rect.set(OFFSET_EDGE, OFFSET_VERTICAL, OFFSET_HORIZONTAL / 2, OFFSET_VERTICAL); // Left, top, right, bottom
                    return true;
                } else if (last) {
                    rect.set(OFFSET_HORIZONTAL / 2, OFFSET_VERTICAL, OFFSET_EDGE, OFFSET_VERTICAL);
                    return true;
                }
                // Middle items return false and leave rect untouched; only the first and last
                // items fill it here.
                return false;
            }

        });
        addItemDecoration(mMeatItemDecorationSpacing);
    }

    /**
     * Stored on the adapter, so it can be set before or after setData.
     */
    public void setOnMeatClickListener(OnMeatClickListener listener) {
        mMeatAdapter.setOnMeatClickListener(listener);
    }

    /**
     * Returns -1 when no list has been set or no item is flagged.
     */
    public int getSelectedMeatId() {
        return mMeatAdapter.getSelectedMeatId();
    }

    // --- Sub Classes --- //

    private class MeatAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * The same list passed to setData, not a copy; the selection flags live in its Meat
         * objects.
         */
        private List<Meat> mData;
        private OnMeatClickListener mOnMeatClickListener;

        MeatAdapter() {}

        void setOnMeatClickListener(OnMeatClickListener listener) {
            mOnMeatClickListener = listener;
        }

        public void setData(List<Meat> data) {
            mData = data;

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MeatViewHolder(new MeatView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MeatView) holder.itemView).bindData(mData.get(position), position);
            // The adapter itself handles clicks for every row; onClick maps the view back to its
            // item through the position stored by bindData.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return (!BBUtils.isEmpty(mData)) ? mData.size() : 0;
        }

        /**
         * Linear scan that returns the first flagged item's id, or -1.
         */
        private int getSelectedMeatId() {
            if (mData != null) {
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).isSelected()) {
                        return mData.get(i).getId();
                    }
                }
            }
            return -1;
        }

        /**
         * Same scan as above but returns the index, which onClick uses to clear the old selection.
         */
        private int getSelectedPosition() {
            if (mData != null) {
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).isSelected()) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public void onClick(View v) {
            MeatView meatView = (MeatView) v;
            int position = getSelectedPosition();

            // Update the old selected view only when there is a new one
            if (position != meatView.getPosition()) {
                mData.get(position).setSelected(false);
                // Rebinding the row makes bindData hide its check mark; the new row below is
                // rebound to show it.
                notifyItemChanged(position);

                // Update the new selected meat
                position = meatView.getPosition();
                mData.get(position).setSelected(true);
                notifyItemChanged(position);

                // The listener is optional and receives the meat id, not the position.
                if (!BBUtils.isEmpty(mOnMeatClickListener)) {
                    mOnMeatClickListener.onMeatClicked(mData.get(position).getId());
                }
            }
        }

    }

    static final class MeatViewHolder extends RecyclerView.ViewHolder {

        MeatViewHolder(View itemView) {
            super(itemView);
        }
    }

    // --- View Classes --- //

    public static class MeatView extends LinearLayout {

        /**
         * Set on each bind so a click can be traced back to its index in the adapter's list.
         */
        private int mPosition;

        private TextView vName;
        private ImageView vImage, vCheck;

        public MeatView(Context context) {
            super(context);

            // Set up the id
            setId(R.id.meat_view);

            // Inflate the layout
            inflate(context, R.layout.meat_view, this);

            // Grab the views
            vName = findViewById(R.id.name);
            vImage = findViewById(R.id.image);
            vCheck = findViewById(R.id.check);

            // Set the image tint
            vCheck.setImageDrawable(AppUtils.getTintedDrawable(getContext(), R.drawable.check, Color.WHITE));

            // Set up the font
            TypefaceUtils.applyTypeface("fonts/ProximaNova-Reg-webfont.ttf", vName);

            // Set up the attr
            setLayoutParams(new RecyclerView.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.meat_item_side), ViewGroup.LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
            setPaddingRelative(0, getResources().getDimensionPixelSize(R.dimen.recycler_view_meat_view_padding_top), 0, 0);
            setClipChildren(false);
            setClipToPadding(false);

            // On API 21 and later the shadow comes from elevation on the image and check views.
            // Earlier versions put the shadow drawable on the image's parent frame and pad its
            // bottom to make room for it.
            if (Build.VERSION.SDK_INT >= 21) {
                vImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circular_image_shadow));
                vImage.setElevation(getResources().getDimensionPixelOffset(R.dimen.meat_item_image_elevation));
                vCheck.setElevation(getResources().getDimensionPixelOffset(R.dimen.meat_item_image_elevation));
            } else {
                View frame = (View) vImage.getParent();
                frame.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circular_image_shadow));
                frame.setPaddingRelative(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.circular_image_shadow_offset));
            }
        }

        public void bindData(Meat data, int position) {
            mPosition = position;

            // Set up the name and the image
            vName.setText(data.getName());
            // Glide decodes the image chosen from the meat's name as a bitmap; setResource is
            // overridden so the bitmap is shown clipped to a circle instead of as-is.
            Glide.with(getContext()).load(AppUtils.getResourceFromMeatTitle(data.getName())).asBitmap().into(new BitmapImageViewTarget(vImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    vImage.setImageDrawable(circularBitmapDrawable);
                }
            });

            // Only the selected item shows the check; GONE also removes its space from the layout.
            vCheck.setVisibility((data.isSelected()) ? VISIBLE : GONE);
        }

        public int getPosition() {
            return mPosition;
        }

    }

    /**
     * Plain holder of id, name and a mutable selected flag; the adapter flips the flag on clicks.
     */
    public static class Meat {

        private int mId;
        private String mName;

        private boolean mChecked;

        public Meat(int id, String name, boolean checked) {
            mId = id;
            mName = name;

            mChecked = checked;
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public boolean isSelected() {
            return mChecked;
        }

        public void setSelected(boolean selected) {
            mChecked = selected;
        }
    }

    /**
     * Called only when the selection moves to a different item.
     */
    public interface OnMeatClickListener {

        void onMeatClicked(int id);
    }
}
