/*
 * Supplies a RecyclerView with one button per string from the list passed to the constructor, and
 * sizes each cell and its text for the screen width. A click on a cell's button goes to the
 * ItemClickListener with the holder's adapter position. Move and swipe events that arrive through
 * SwipeAndDragHelper's contract are handed on unchanged to the ItemMovedListener. Both listeners
 * are optional, and events are dropped while one is unset.
 */
package com.garmedor.mov;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<MainRecyclerViewAdapter.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {
    /**
     * This is the caller's list itself, not a copy, so changes the caller makes show up here after
     * a notify call.
     */
    private List<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemMovedListener mMovedListener;
    private Context mContext;
    private ItemTouchHelper touchHelper;

    // data is passed into the constructor
    MainRecyclerViewAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        mContext = context;
    }

    // inflates the cell layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.main_card_layout, parent, false);

        final float scale = mContext.getResources().getDisplayMetrics().density;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Screen width in dp; 600 dp or more counts as wide, e.g. 1600 px at density 2.0 gives 800
        // dp and picks the taller cell.
        int dpWidth = (int) (metrics.widthPixels / metrics.density);
        int pixel = 60;
        if (dpWidth >= 600) {
            pixel = 100;
        }
        // Converts dp to px with rounding: 60 dp at density 2.0 gives 120.5, truncated to 120 px;
        // a wide screen at the same density gives 200 px.
        int px = (int) (pixel * scale + 0.5f);
        // Params exist because the view was inflated with the parent, which supplies them even
        // though it is not attached.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = px;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    // binds the data to the button in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String sentence = mData.get(position);
        holder.myButton.setText(sentence);
     }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button myButton;

        ViewHolder(View itemView) {
            super(itemView);
            myButton = itemView.findViewById(R.id.idButton);

            DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
            int dpWidth = (int) (metrics.widthPixels / metrics.density);
            float textSize = 17.0F;
            if (dpWidth >= 600) {
                textSize = 26.0F;
            }
            // Uses the same 600 dp threshold as the cell height; setTextSize with one argument
            // reads the value as sp.
            myButton.setTextSize(textSize);

            myButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The current adapter position is sent, so it reflects moves notified after the holder
            // was bound.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemMovedListener {
        void onViewMoved(int oldPosition, int newPosition);
        void onViewSwiped(int oldPosition);
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    void setMoveSwipeListener(ItemMovedListener itemMovedListener) {
        this.mMovedListener = itemMovedListener;
    }

    public void setTouchHelper(ItemTouchHelper itemTouchHelper) {
        touchHelper = itemTouchHelper;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // The adapter does not reorder mData itself, so the listener has to change the data and
        // notify.
        if (mMovedListener != null) mMovedListener.onViewMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position) {
        if (mMovedListener != null) mMovedListener.onViewSwiped(position);
    }
}
