/*
 * Lists the colour thumbnails for a watch face and marks one as chosen with a check icon. The
 * IWatchColor callback supplies the count and the drawable for each position, and it is told about
 * taps. The chosen position lives in itemSelected. Both a tap and setItemSelected change it, and
 * bindView reads it to show or hide the check icon.
 */
package com.fentanor.clockwidgets.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentanor.clockwidgets.R;
import com.bumptech.glide.Glide;

public class WatchColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private IWatchColor iWatchColor;
    /**
     * A value of -1 means no row shows the check icon.
     */
    private int itemSelected = -1;

    public WatchColorAdapter(IWatchColor mIWatchColor) {
        iWatchColor = mIWatchColor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new WatchColorHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_watch_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WatchColorHolder)holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        return iWatchColor.getWatchColorCount();
    }

    /**
     * This does not call notify, so the new choice shows only once the rows are bound again.
     */
    public void setItemSelected(int selectedItem){
        itemSelected = selectedItem;
    }


   public interface IWatchColor{
        void onWatchColorSelected(int position);
        int getWatchColorResId(int position);
        int getWatchColorCount();
   }

   class WatchColorHolder extends RecyclerView.ViewHolder {

        ImageView imgIconChoice;
        ImageView imgWatchColor;


        public WatchColorHolder(@NonNull View itemView) {
            super(itemView);
            imgIconChoice = itemView.findViewById(R.id.img_watch_color_ic_choice);
            imgWatchColor = itemView.findViewById(R.id.img_watch_color_thumbnail);
            // The click stores the position before the callback runs, then redraws all rows so
            // that the previously checked row hides its icon.
            itemView.setOnClickListener(v -> {
                itemSelected = getAdapterPosition();
                iWatchColor.onWatchColorSelected(itemSelected);
                notifyDataSetChanged();
            });
        }


        private void bindView(int position){

            // Each row is rebound on every refresh, so a recycled view must have its icon hidden
            // explicitly or it would keep an old check.
            if (position == itemSelected){
                imgIconChoice.setVisibility(View.VISIBLE);
            }else {
                imgIconChoice.setVisibility(View.GONE);
            }

            // Glide loads the drawable resource id given by the callback for this position into
            // the thumbnail.
            Glide.with(imgWatchColor).load(iWatchColor.getWatchColorResId(position)).into(imgWatchColor);
        }
   }
}
