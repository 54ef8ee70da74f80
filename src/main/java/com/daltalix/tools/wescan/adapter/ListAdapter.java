/*
 * Base adapter that keeps the items in a list and shows each row through the abstract bind. For
 * every bound row it records the last touch coordinates and reports them to the listener together
 * with the clicked position. clear and addItems only change the list; callers must notify the
 * adapter for the view to refresh.
 */
package com.daltalix.tools.wescan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list. Item clicks report the position and the touch point.
 */
public abstract class ListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final List<T> items = new ArrayList<>();
    OnItemClickListener onItemClickListener;

    public final void clear() {
        items.clear();
    }

    public final void addItems(List<T> list) {
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Fresh listeners and a fresh point array are set on every bind, so a recycled row never
     * reports a point from its earlier item.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The last touch point, reported with the click that follows it.
        final float[] point = new float[2];
        // Returning false leaves the touch unconsumed, so the click still fires after this
        // listener records the point.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                point[0] = event.getX();
                point[1] = event.getY();
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, since rows can move
                // after binding. NO_POSITION means the row is being removed, so the click is
                // dropped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(ListAdapter.this, position, point[0], point[1]);
                }
            }
        });
        // bind runs after the listeners are set, so a subclass that sets its own click listener on
        // itemView replaces this one.
        bind(holder, items.get(position));
    }

    /**
     * Shows the item in the row.
     */
    protected abstract void bind(RecyclerView.ViewHolder holder, T item);

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter<?> adapter, int position, float x, float y);
    }
}
