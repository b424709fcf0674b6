package com.branevex.views;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into calls with the row's position. While
 * the list scrolls (see getScrollListener) touches are not taken as taps. The touches are never
 * consumed, so the list still scrolls.
 */
public class RecyclerTouchHandler implements View.OnTouchListener {

    /** Told which row was tapped or long pressed. */
    public interface OnItemTouchListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final RecyclerView recyclerView;
    private final OnItemTouchListener listener;
    private final GestureDetector gestureDetector;
    private boolean paused;

    public RecyclerTouchHandler(RecyclerView recyclerView, OnItemTouchListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findRow(e);
                if (child != null) {
                    RecyclerTouchHandler.this.listener.onItemClick(child, RecyclerTouchHandler.this.recyclerView.getChildAdapterPosition(child));
                }
                return child != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findRow(e);
                if (child != null) {
                    RecyclerTouchHandler.this.listener.onItemLongClick(child, RecyclerTouchHandler.this.recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    private View findRow(MotionEvent e) {
        if (paused) {
            return null;
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || recyclerView.getChildAdapterPosition(child) == RecyclerView.NO_POSITION) {
            return null;
        }
        return child;
    }

    /** Whether taps are being ignored (while the list scrolls). */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /** Pauses tap detection while the list is dragged or flung. */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                setPaused(newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING);
            }
        };
    }
}
