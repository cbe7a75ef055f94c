package com.torridex.wxlauncher.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.torridex.wxlauncher.callbacks.ActionListener;
import com.torridex.wxlauncher.callbacks.ItemMoveListener;

/**
 * Forwards drag reorders to the ItemMoveListener given here and notifies ActionListener
 * holders when a drag starts and when the view is cleared.
 */
public class DesktopTouchCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback
{
    private final ItemMoveListener adapter;

    /**
     * The listener is stored without a null check, so a null one fails at the first accepted move
     * in onMove(...).
     */
    public DesktopTouchCallback(ItemMoveListener adapter)
    {
        this.adapter = adapter;
    }

    // Swiping items is disabled
    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    // Dragging after a long press is enabled
    @Override
    public boolean isLongPressDragEnabled()
    {
        return true;
    }

    // Movement flags depend on whether the list is laid out as a grid
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // In a grid, 15 sets the four low drag bits and swiping gets nothing; otherwise 3 is used
        // for dragging and 3 << 4 = 48 for swiping.
        int dragFlags;
        int swipeFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            dragFlags = 15;
            swipeFlags = 0;
        }
        else
        {
            dragFlags = 3;
            swipeFlags = 3 << 4;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * For actionState 1 this method does all the drawing itself and skips super, so no other
     * offset is applied in that state.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        //Set change in opacity
        Log.e("DESKTOPTAG", "onChildDraw");
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            // Fades as the item moves sideways: width 200 and dX -50 give 1 - 50/200 = 0.75, and
            // at |dX| = 200 the alpha reaches 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }
        else
        {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * The listener is only told when actionState is not 0, and it is called before super sees the
     * new state.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        Log.e("DESKTOPTAG", "onSelectedChanged");
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ActionListener)
        {
            ActionListener itemViewHolder = (ActionListener) viewHolder;
            itemViewHolder.onDragStarted(viewHolder.getAdapterPosition());
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        Log.e("DESKTOPTAG", "onMove");
        // Items whose getItemViewType() values differ are never exchanged, and the listener is not called for
        // them.
        if (source.getItemViewType() != target.getItemViewType())
        {
            return false;
        }
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        Log.e("DESKTOPTAG", "clearView");
        // Alpha is reset after super, because the drawing above may have left the view faded.
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ActionListener)
        {
            ActionListener itemViewHolder = (ActionListener) viewHolder;
            itemViewHolder.onDragEnded();
        }
    }
}
