package com.alrora.videoeditor.adapter;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.videoeditor.listener.ItemTouchAdapter;
import com.alrora.videoeditor.listener.ItemTouchViewHolder;

/**
 * An ItemTouchHelper.Callback that forwards drag moves to an ItemTouchAdapter and tells
 * ItemTouchViewHolder rows when they are picked up and released. Long-press drag is turned off, so
 * a drag starts only when other code asks for it. A swipe fades and slides the row. onSwiped has
 * an empty body, so this class never calls the adapter's onItemDismiss.
 */
public class SwipeTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Fully opaque. The swipe fade subtracts from this value, and clearView sets it back.
     */
    public static final float FULL_ALPHA = 1.0f;
    private final ItemTouchAdapter listener;

    public SwipeTouchCallback(ItemTouchAdapter listener ) {
        this.listener = listener;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // empty body
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // In a grid, rows can be dragged in four directions and cannot be swiped. In a linear
        // list, rows drag up and down and swipe toward start or end.
        final boolean isGrid = recyclerView.getLayoutManager() instanceof GridLayoutManager;
        return isGrid ? makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0)
                : makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refuses the move when the two holders differ in getItemViewType(), so the listener is never told.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // source.getAdapterPosition() and target.getAdapterPosition() become the from and to positions given to onItemMove.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The row fades in step with the swipe distance. For example, with a width of 400 px
            // and dX = -100, alpha = 1 - 100/400 = 0.75. At a full-width swipe it reaches 0.
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // The translation is applied here and the superclass is not called for swipes, so this
            // branch alone places the swiped row.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // In the idle state no row is selected and viewHolder can be null, so the selection hook
        // runs only for drag or swipe.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Alpha is reset because a cancelled swipe can leave the row partly faded.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

}
