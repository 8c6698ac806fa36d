/*
 * Binds a list of strings to rows inflated from edit_card_layout, each with a text and edit,
 * rename and delete buttons. All three buttons send their clicks to one ItemClickListener with the
 * clicked view and the adapter position, so the listener tells the buttons apart by the view it
 * receives. Moves and swipes reported through SwipeAndDragHelper's contract are forwarded to an
 * ItemMovedListener. The list is kept by reference, so the caller's changes appear once the
 * adapter is notified. If a listener is not set, its events are dropped.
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

// Adapter showing a list of strings, each row with edit, rename and delete buttons
public class EditRecyclerViewAdapter
        extends RecyclerView.Adapter<EditRecyclerViewAdapter.ViewHolder>
implements SwipeAndDragHelper.ActionCompletionContract {


    private List<String> mData;
    /**
     * Read in each ViewHolder constructor to hide or show the edit button of that row.
     */
    private Boolean showEditButton = true;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemMovedListener mMovedListener;
    private ItemTouchHelper touchHelper;

    // data is passed into the constructor
    EditRecyclerViewAdapter(Context context, List<String> data, Boolean showEditBtn) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        showEditButton = showEditBtn;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.edit_card_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes mData directly, so the list must not shrink without notifying the
        // adapter.
        String text = mData.get(position);
        holder.textView.setText(text);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView textView;
        ImageButton editButton, renameButton, deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.idText);
            editButton = itemView.findViewById(R.id.editButton);
            renameButton = itemView.findViewById(R.id.renameButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            editButton.setOnClickListener(this);
            renameButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            if (!showEditButton)
                editButton.setVisibility(View.GONE);
            else
                editButton.setVisibility(View.VISIBLE);

            // Text size in sp depends on screen width in dp: 1600 px at density 2.0 is 800 dp,
            // which is at least 600, so 26; 1080 px at 2.75 is about 393 dp, so 17.
            final DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            float size = 17;
            float width = displayMetrics.widthPixels / displayMetrics.density;
            if (width >= 600)
                size = 26.0f;


            textView.setTextSize(size);
        }

        @Override
            public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the layout is updating.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // convenience method for getting data at click position
    String getItem(int id) {
        return mData.get(id);
    }


    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives the move and swipe events that this adapter gets through the touch helper contract.
     */
    public interface ItemMovedListener {
        void onViewMoved(int oldPosition, int newPosition);
        void onViewSwiped(int position);
    }


    void setMoveSwipeListener(ItemMovedListener movedListener) {
        this.mMovedListener = movedListener;
    }


    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }


    /**
     * Forwards the drag from oldPosition to newPosition; the adapter does not reorder mData
     * itself, so the listener decides what happens to the data.
     */
    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        if (mMovedListener != null)
            mMovedListener.onViewMoved(oldPosition, newPosition);
    }


    /**
     * Without a listener the swipe is dropped and mData keeps the row.
     */
    public void onViewSwiped(int position) {
        if (mMovedListener != null)
            mMovedListener.onViewSwiped(position);
    }

}
