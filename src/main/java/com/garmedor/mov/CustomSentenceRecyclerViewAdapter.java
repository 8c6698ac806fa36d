/*
 * Binds a list of CustomSentence rows to edit_card_layout cards and relays user actions outward.
 * Button taps go to an ItemClickListener with the row position, and drag or swipe events from
 * SwipeAndDragHelper go to an ItemMovedListener. The adapter holds the caller's list without
 * changing it, so whoever handles moves and swipes must update that list and notify the adapter.
 * Rows whose saved flag is "1" lose their rename and delete buttons, and the constructor flag
 * shows the edit button on all rows or on none.
 */
package com.garmedor.mov;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CustomSentenceRecyclerViewAdapter extends RecyclerView.Adapter<CustomSentenceRecyclerViewAdapter.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {

    private List<CustomSentence> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemMovedListener mMovedListener;
    private Boolean showEditButton = true;
    private ItemTouchHelper touchHelper;

    // data is passed into the constructor
    CustomSentenceRecyclerViewAdapter(Context context, List<CustomSentence> data, Boolean showEditButton) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.showEditButton = showEditButton;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to parent itself.
        View view = mInflater.inflate(R.layout.edit_card_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String sentence = mData.get(position).sentence;
        holder.textView.setText(sentence);

        // Both branches set visibility because holders are recycled across rows. saved must be
        // non-null, and any value other than "1" shows the buttons.
        if( mData.get(position).saved.equals("1")) {
            holder.renameButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.renameButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView;
        ImageButton editButton;
        ImageButton renameButton;
        ImageButton deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.idText);
            editButton = itemView.findViewById(R.id.editButton);
            renameButton = itemView.findViewById(R.id.renameButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);

            // All three buttons share this holder as their listener, so the click handler must
            // tell them apart by the view it receives.
            editButton.setOnClickListener(this);
            renameButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            // Edit button visibility is fixed once, when the holder is created, from the
            // adapter-wide flag.
            if (!showEditButton) {
                editButton.setVisibility(View.GONE);
            }else{
                editButton.setVisibility(View.VISIBLE);
            }

            // set text size based on screen size

            DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            // Width in dp is pixels divided by density. For example, 1080 px at density 2.625 is
            // about 411 dp and gets 17, while 1200 px at density 2.0 is 600 dp and gets 26;
            // setTextSize treats the value as sp.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
            float textSize = 17;
            if( dpWidth>=600){
                textSize = 26;
            }

            textView.setTextSize(textSize);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
            // pending, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id).sentence;
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // move and swipe
    void setMoveSwipeListener(ItemMovedListener itemMovedListener) {
        this.mMovedListener = itemMovedListener;
    }
    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // parent activity will implement this method to respond to move or swipe events
    public interface ItemMovedListener {
        void onViewMoved(int oldPosition, int newPosition);
        void onViewSwiped(int position);
    }

    /**
     * Called by the drag helper; the move is only forwarded, and mData is not reordered here.
     */
    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        if (mMovedListener != null) {
            mMovedListener.onViewMoved(oldPosition, newPosition);
        }
    }

    @Override
    public void onViewSwiped(int position) {
        if (mMovedListener != null) {
            mMovedListener.onViewSwiped(position);
        }
    }

}
