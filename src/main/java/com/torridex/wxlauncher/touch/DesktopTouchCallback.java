package com.torridex.wxlauncher.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.torridex.wxlauncher.callbacks.ActionListener;
import com.torridex.wxlauncher.callbacks.OnSizeChangedListener;

/**
 * Forwards drag reorders to the OnSizeChangedListener given here and notifies ActionListener
 * holders when a drag starts and when the view is cleared.
 */
public class DesktopTouchCallback extends android.support.v7.widget.a.a_2.a_3
{
    private final OnSizeChangedListener adapter;

    /**
     * The listener is stored without a null check, so a null one fails at the first accepted move
     * in b(...).
     */
    public DesktopTouchCallback(OnSizeChangedListener adapter)
    {
        this.adapter = adapter;
    }

    // Swiping items is disabled
    @Override
    public boolean b()
    {
        return false;
    }

    // Dragging after a long press is enabled
    @Override
    public boolean a()
    {
        return true;
    }

    // Movement flags depend on whether the list is laid out as a grid
    @Override
    public int a(RecyclerView recyclerView, RecyclerView.x viewHolder)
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
        return b(dragFlags, swipeFlags);
    }

    /**
     * For actionState 1 this method does all the drawing itself and skips super, so no other
     * offset is applied in that state.
     */
    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.x viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        //Set change in opacity
        Log.e("DESKTOPTAG", "onChildDraw");
        if (actionState == 1)
        {
            // Fades as the item moves sideways: width 200 and dX -50 give 1 - 50/200 = 0.75, and
            // at |dX| = 200 the alpha reaches 0.
            float alpha = 1 - Math.abs(dX) / viewHolder.a.getWidth();
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        }
        else
        {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * The listener is only told when actionState is not 0, and it is called before super sees the
     * new state.
     */
    @Override
    public void b(RecyclerView.x viewHolder, int actionState)
    {
        Log.e("DESKTOPTAG", "onSelectedChanged");
        if (actionState != 0 && viewHolder instanceof ActionListener)
        {
            ActionListener itemViewHolder = (ActionListener) viewHolder;
            itemViewHolder.onColorChanged(viewHolder.e());
        }

        super.b(viewHolder, actionState);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.x source, RecyclerView.x target)
    {
        Log.e("DESKTOPTAG", "onMove");
        // Items whose h() values differ are never exchanged, and the listener is not called for
        // them.
        if (source.h() != target.h())
        {
            return false;
        }
        adapter.onSizeChanged(source.e(), target.e());
        return true;
    }

    @Override
    public void a(RecyclerView.x viewHolder, int direction)
    {

    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.x viewHolder)
    {
        Log.e("DESKTOPTAG", "clearView");
        // Alpha is reset after super, because the drawing above may have left the view faded.
        super.d(recyclerView, viewHolder);
        viewHolder.a.setAlpha(1.0f);

        if (viewHolder instanceof ActionListener)
        {
            ActionListener itemViewHolder = (ActionListener) viewHolder;
            itemViewHolder.onAction();
        }
    }
}
