/*
 * Fills each history row from a ScanRecord, showing its content and its creation time formatted by
 * CommonUtils.formatTime. The row layout is inflated once per holder, while bind runs on every
 * reuse.
 */
package com.daltalix.tools.wescan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.model.ScanRecord;
import com.daltalix.tools.wescan.util.CommonUtils;

/**
 * History rows: the content and the time.
 */
public class HistoryAdapter extends ListAdapter<ScanRecord> {
    final LayoutInflater inflater;

    public HistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
        // text views are looked up on each bind instead of being cached in the holder.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_history, parent, false)) {
        };
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, ScanRecord item) {
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.content)).setText(item.getContent());
        ((TextView) view.findViewById(R.id.time)).setText(CommonUtils.formatTime(item.getCreateTime()));
    }
}
