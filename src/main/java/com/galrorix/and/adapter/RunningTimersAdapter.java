/*
 * Shows a list of Timer objects in a RecyclerView, one TimerCountdownView per row, with the list
 * handed in through setData and each row view binding its own timer.
 */
package com.galrorix.and.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galrorix.and.timer.Timer;
import com.galrorix.and.view.TimerCountdownView;

import java.util.List;

public class RunningTimersAdapter extends RecyclerView.Adapter{

    private List<Timer> mData;

    /**
     * Only the reference is stored and no notify method is called here, so the RecyclerView shows
     * the new list only once the caller notifies the adapter.
     */
    public void setData(List<Timer> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new TimerCountdownView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TimerCountdownView) holder.itemView).bindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before setData has been
        // called.
        return mData == null ? 0 : mData.size();
    }

    private static final class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(TimerCountdownView view) {
            super(view);
        }
    }
}
