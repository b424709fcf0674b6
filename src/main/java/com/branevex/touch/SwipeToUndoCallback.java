package com.branevex.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.branevex.SectionedRecyclerAdapter;
import com.branevex.whizlib.R;

/**
 * Lets the transaction rows of a sectioned list be swiped away (header rows stay put) and hands
 * each swiped row to the adapter, whose listener acts on it and offers the undo. Rows marked
 * reimbursed are swiped to the right over the reimbursed colour; the others to the left.
 */
public class SwipeToUndoCallback extends ItemTouchHelper.SimpleCallback {

    private final SectionedRecyclerAdapter<?> adapter;
    private final Paint background = new Paint();

    public SwipeToUndoCallback(Context context, SectionedRecyclerAdapter<?> adapter, boolean markReimbursed) {
        super(0, markReimbursed ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        this.adapter = adapter;
        background.setColor(context.getResources().getColor(markReimbursed ? R.color.lists_swipe_reimbursed : R.color.lists_swipe_not_reimbursed));
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || adapter.isHeader(position)) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            adapter.onItemSwiped(position);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            View item = viewHolder.itemView;
            if (dX > 0) {
                c.drawRect(item.getLeft(), item.getTop(), item.getLeft() + dX, item.getBottom(), background);
            } else {
                c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), background);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
