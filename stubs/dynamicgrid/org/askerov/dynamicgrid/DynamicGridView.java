// Stand-in for org.askerov.dynamicgrid (DynamicGrid library, not served by Maven Central): a
// GridView with an edit mode. In edit mode the item picked with a long press is moved to the cell
// where the finger is lifted, when the adapter can reorder its items.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    private boolean editModeEnabled = true;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private OnDropListener onDropListener;
    private OnEditModeChangeListener onEditModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEditModeEnabled(boolean enabled) {
        this.editModeEnabled = enabled;
        if (!enabled) {
            stopEditMode();
        }
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode(int position) {
        if (!editModeEnabled) {
            return;
        }
        dragPosition = position;
        if (!editMode) {
            editMode = true;
            if (onEditModeChangeListener != null) {
                onEditModeChangeListener.onEditModeChanged(true);
            }
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
        if (editMode) {
            editMode = false;
            if (onEditModeChangeListener != null) {
                onEditModeChangeListener.onEditModeChanged(false);
            }
        }
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        this.onEditModeChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (editMode && dragPosition != INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                ListAdapter adapter = getAdapter();
                if (target != INVALID_POSITION && target != dragPosition
                        && adapter instanceof DynamicGridAdapterInterface
                        && ((DynamicGridAdapterInterface) adapter).canReorder(dragPosition)
                        && ((DynamicGridAdapterInterface) adapter).canReorder(target)) {
                    ((DynamicGridAdapterInterface) adapter).reorderItems(dragPosition, target);
                    if (onDropListener != null) {
                        onDropListener.onActionDrop();
                    }
                }
                dragPosition = INVALID_POSITION;
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                dragPosition = INVALID_POSITION;
                return true;
            } else if (action == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
