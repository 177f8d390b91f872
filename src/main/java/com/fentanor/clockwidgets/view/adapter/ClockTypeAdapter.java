/*
 * Shows the watch type choices in a RecyclerView. Each position is its own view type with a fixed
 * layout. The row count comes from the IClockType callback, and a tap on a row reports that row's
 * position back through the same callback. Nothing is bound per row, because each layout is
 * static.
 */
package com.fentanor.clockwidgets.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.clockwidgets.R;

public class ClockTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private IClockType iClockType;
    /**
     * Because getItemViewType returns the position, these values are also the positions of the
     * apple, moto and neon rows.
     */
    private static final int VIEW_TYPE_APPLE_WATCH = 0;
    private static final int VIEW_TYPE_MOTO_360 = 1;
    private static final int VIEW_TYPE_NEON = 2;

    public ClockTypeAdapter(IClockType mClockType){
        iClockType = mClockType;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onCreateViewHolder only has layouts for view types 0, 1 and 2, so only positions 0 to 2
        // get a holder.
        if (viewType == VIEW_TYPE_APPLE_WATCH){

            return  new ClockTypeHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recycler_clock_apple_type, parent, false));

        }else if (viewType == VIEW_TYPE_MOTO_360){

            return  new ClockTypeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_clock_moto_type, parent, false));

        }else if (viewType == VIEW_TYPE_NEON){
            return  new ClockTypeHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_clock_neon_type, parent, false));
        }

        return null;
    }

    /**
     * Each row's layout is fully static, so there is nothing to bind per position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The callback decides the row count. Counts above 3 would reach view types that have no
        // layout.
        return iClockType.getClockCount();
    }

    @Override
    public int getItemViewType(int position) {

        // each position has its own layout
        return position;
    }


    /**
     * The host supplies the row count and receives the position of the tapped row.
     */
    public interface IClockType{
        void onClockTypeSelected(int position);
        int getClockCount();
    }


    class  ClockTypeHolder extends RecyclerView.ViewHolder{
        public ClockTypeHolder(@NonNull View itemView) {
            super(itemView);
            // getAdapterPosition is read at click time rather than at creation time, so the
            // reported position follows any later changes to the list.
            itemView.setOnClickListener(v -> iClockType.onClockTypeSelected(getAdapterPosition()));
        }
    }
}
