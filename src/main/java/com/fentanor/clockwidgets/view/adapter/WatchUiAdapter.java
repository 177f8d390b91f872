/*
 * Lists the watch face layouts as selectable rows. Each position has its own view type, and the
 * IWatchUI callback inflates each one through getWatchUIlayout. A tap stores the position in
 * mSelectedUiPos, reports it to the callback and redraws every row. bindView then shows the choice
 * icon only on the stored row.
 */
package com.fentanor.clockwidgets.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.clockwidgets.R;

public class WatchUiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private IWatchUI iWatchUI;

    /**
     * A value of -1 means no row is marked as chosen.
     */
    private int mSelectedUiPos = -1;


    public WatchUiAdapter(IWatchUI mIWatchUI){
        iWatchUI = mIWatchUI;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType equals the position, so the callback maps each position to its layout resource
        // id.
        return new WatchUiHolder(LayoutInflater.from(parent.getContext())
                .inflate(iWatchUI.getWatchUIlayout(viewType), parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WatchUiHolder)holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        return iWatchUI.getWatchUIcount();
    }

    /**
     * This sets the marked row without calling notify, so the change appears only after a rebind.
     */
    public void setSelectedUiPos(int selectedPos){
        mSelectedUiPos = selectedPos;
    }


    public interface IWatchUI{
        void onWatchUIselected(int position);
        int getWatchUIlayout(int id);
        int getWatchUIcount();
    }

    @Override
    public int getItemViewType(int position) {
        // each position has its own layout
        return position;
    }


    class WatchUiHolder extends RecyclerView.ViewHolder{

        ImageView icChoice;
        public WatchUiHolder(@NonNull View itemView) {
            super(itemView);

            icChoice = itemView.findViewById(R.id.img_watch_ui_choice);
            // The position is stored before the callback and the full refresh, so the rebound rows
            // already see the new selection.
            itemView.setOnClickListener(v -> {
                mSelectedUiPos = getAdapterPosition();
                iWatchUI.onWatchUIselected(mSelectedUiPos);
                notifyDataSetChanged();
            });
        }


        /**
         * Both branches set the visibility, so a recycled holder never keeps a stale choice icon.
         */
        private void bindView(int position){
            if (position == mSelectedUiPos){
                icChoice.setVisibility(View.VISIBLE);
            }else {
                icChoice.setVisibility(View.GONE);
            }
        }
    }
}
