/*
 * Shows a single-choice list of beans in a RecyclerView, where each row's icon selected state
 * mirrors its bean's flag. setData stores the list and records which index is selected. A row
 * click clears the old bean and icon, marks the clicked bean and icon, and then reports the
 * position to the listener. The RecyclerView reference is kept so the visible holder of the old
 * selection can be reached directly. setData must run before notifyItem, because items stays null
 * until then.
 */
package com.lornelia.gamestream.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.io.selecthunguptime.SelectHungUpTimeBean;

import java.util.List;

public class SelectHungUpTimeAdapter extends RecyclerView.Adapter<SelectHungUpTimeAdapter.SelectHungUpTimeViewHolder> {

    private List<SelectHungUpTimeBean> items;

    /**
     * Starts at 0, so if no bean is flagged, row 0 is treated as the old selection on the first
     * click.
     */
    private int selectedPosition = 0;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;


    public SelectHungUpTimeAdapter(Context context, RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The caller's list is kept as given, and notifyItem later edits it in place, so it must be
     * mutable.
     */
    public void setData(List<SelectHungUpTimeBean> data) {
        this.items = data;
        int size = items.size();
        // If several beans are flagged, the last one wins: flags at 1 and 3 leave selectedPosition
        // at 3.
        for (int i = 0; i < size; i++) {
            if (items.get(i).isSelected()) {
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps the bean at position without touching selectedPosition; the lock only orders
     * notifyItem calls against each other.
     */
    public synchronized void notifyItem(int position, SelectHungUpTimeBean bean) {
        items.remove(position);
        items.add(position, bean);
        notifyItemChanged(position);
    }

    @Override
    public SelectHungUpTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectHungUpTimeViewHolder(inflater.inflate(R.layout.dl_item_select_hung_up_time, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectHungUpTimeViewHolder holder, final int position) {
        holder.selectIcon.setSelected(items.get(position).isSelected());
        holder.contentView.setText(items.get(position).getContent());
        holder.tipView.setText(items.get(position).getTip());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the old row is on screen, its icon is cleared directly. If it is off screen
                // (holder null), a rebind is requested, and by the time it runs the flag has been
                // cleared below.
                SelectHungUpTimeViewHolder viewHolder = (SelectHungUpTimeViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                if (viewHolder != null) {
                    viewHolder.selectIcon.setSelected(false);
                } else {
                    notifyItemChanged(selectedPosition);
                }
                items.get(selectedPosition).setSelected(false);
                // Reads the position at click time rather than the bound position, since rows may
                // have shifted since binding.
                selectedPosition = holder.getAdapterPosition();
                items.get(selectedPosition).setSelected(true);
                holder.selectIcon.setSelected(true);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the three child views once per inflated row so binding doesn't search again.
     */
    static class SelectHungUpTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private TextView tipView;
        private ImageView selectIcon;

        SelectHungUpTimeViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_select_content);
            tipView = (TextView) itemView.findViewById(R.id.tv_select_tip);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
