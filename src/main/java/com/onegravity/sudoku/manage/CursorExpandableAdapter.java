package com.onegravity.sudoku.manage;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.onegravity.sudoku.util.AppLog;

public abstract class CursorExpandableAdapter extends BaseExpandableListAdapter {

    final class ChildCursor {

        private Cursor cursor = null;
        private boolean valid = false;
        private int idColumn = -1;

        final Cursor getCursor() {
            return cursor;
        }

        final int getCount() {
            // A closed cursor counts as empty rather than throwing.
            if (valid && cursor != null && !cursor.isClosed()) {
                return cursor.getCount();
            } else {
                return 0;
            }
        }

        final long getItemId(int position) {
            // moveToPosition moves the shared cursor as a side effect. An id of 0 stands for a
            // missing cursor, a closed cursor or an out-of-range position.
            if (valid && cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
                return cursor.getLong(idColumn);
            } else {
                return 0;
            }
        }

        final Cursor getCursorAt(int position) {
            if (valid && cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
                return cursor;
            } else {
                return null;
            }
        }

        final void setCursor(Cursor newCursor) {
            // Setting the same cursor again changes nothing and sends no notification. The
            // previous cursor is not closed here, so its owner must close it.
            if (newCursor != cursor) {
                cursor = newCursor;
                if (newCursor != null) {
                    idColumn = newCursor.getColumnIndex("_id");
                    valid = true;
                    // A new group cursor clears the position-keyed child groups. A child cursor uses
                    // false so that cached child groups, including the one holding it, survive.
                    notifyChanged(this == groupCursors);
                } else {
                    idColumn = -1;
                    valid = false;
                    // A null cursor invalidates the whole adapter. For a child cursor, this also
                    // drops every other group's cached child cursor.
                    notifyDataSetInvalidated();
                }
            }
        }

        final boolean isValid() {
            return valid && cursor != null;
        }
    }

    private Context context;

    ChildCursor groupCursors;
    /**
     * Keyed by group position, not group id, so entries must be cleared whenever the group rows
     * may have moved.
     */
    SparseArray<ChildCursor> childGroups;

    public CursorExpandableAdapter(Context context) {
        this.context = context;
        groupCursors = new ChildCursor();
        childGroups = new SparseArray<ChildCursor>();
    }

    /**
     * Called with the group cursor when a child group is created on lookup.
     * The returned cursor is not used.
     */
    protected abstract Cursor transformCursor(final Cursor cursor);

    /**
     * Creates a new group view.
     */
    protected abstract View newGroupView();

    /**
     * Binds the group cursor (may be null) to a group view.
     */
    protected abstract void bindGroupView(final View view, final Cursor cursor);

    /**
     * Creates a new child view.
     */
    protected abstract View newChildView();

    /**
     * Binds the child cursor (may be null) to a child view.
     */
    protected abstract void bindChildView(final View view, final Cursor cursor);


    /**
     * Get child item for the given group and child position.
     *
     * @param groupPosition the absolute group position
     * @param childPosition the position of the child
     * @return the child cursor moved to the child position, or null
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildGroup(groupPosition).getCursorAt(childPosition);
    }

    /**
     * Get child id for the given group and child position.
     *
     * @param groupPosition the position of the group the child is in
     * @param childPosition the position of the child
     * @return the child's "_id" value, or 0
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChildGroup(groupPosition).getItemId(childPosition);
    }

    /**
     * Get group item for the given group position.
     *
     * @param groupPosition the absolute group position
     * @return the group cursor moved to the group position, or null
     */
    @Override
    public Object getGroup(int groupPosition) {
        return getGroupCursor(groupPosition);
    }

    /**
     * Get number of children for the given group position.
     *
     * @param groupPosition the absolute group position
     * @return the number of children, or 0 if there is no valid cursor
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        ChildCursor childGroup = getChildGroup(groupPosition);
        // Also requires a usable group cursor, so no children are reported after the group cursor
        // is cleared.
        if (groupCursors.isValid() && childGroup != null) {
            return childGroup.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Get group view for the given group position.
     * Creates a view with newGroupView() if needed and binds it with bindGroupView().
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Cursor gCursor = groupCursors.getCursorAt(groupPosition);
        if (gCursor == null) {
            AppLog.logWarning("acmeapps");
        }
        // Reused views are bound again as they are. The bind methods must handle a null cursor,
        // since a missing row only logs a warning.
        if (convertView == null) {
            convertView = newGroupView();
        }
        bindGroupView(convertView, gCursor);
        return convertView;
    }

    /**
     * Get child view for the given group and child position.
     * Creates a view with newChildView() if needed and binds it with bindChildView().
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Cursor cCursor = getChildGroup(groupPosition).getCursorAt(childPosition);
        if (cCursor == null) {
            AppLog.logWarning("acmeapps");
        }
        if (convertView == null) {
            convertView = newChildView();
        }
        bindChildView(convertView, cCursor);
        return convertView;
    }

    /**
     * All children are selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStableIds() {
        // Ids come from the "_id" column of the group and child cursors.
        return true;
    }

    private synchronized ChildCursor getChildGroup(int groupPosition) {
        return getOrCreateChildGroup(groupPosition, true);
    }

    /**
     * Returns the cached child group for this position, creating an empty one only when the group
     * cursor has a row there. Otherwise it returns null and caches nothing.
     */
    private synchronized ChildCursor getOrCreateChildGroup(int groupPosition, boolean notifyChanged) {
        ChildCursor childGroup = childGroups.get(groupPosition);
        if (childGroup == null && groupCursors.getCursorAt(groupPosition) != null) {
            childGroup = new ChildCursor();
            childGroups.put(groupPosition, childGroup);
            if (notifyChanged) {
                // getCursorAt above has already moved the group cursor to groupPosition, so the
                // hook sees it on this group's row. The returned cursor is ignored.
                transformCursor(groupCursors.getCursor());
            }
        }
        return childGroup;
    }

    /**
     * Set the group cursor
     *
     * @param cursor The cursor to use
     */
    public void setGroupCursor(Cursor cursor) {
        groupCursors.setCursor(cursor);
    }

    /**
     * Set the child cursor for a specific group
     *
     * @param position The group it belongs to
     * @param cursor   The cursor to use
     */
    public void setChildCursor(int position, Cursor cursor) {
        // Passing false creates the slot without calling transformCursor. If the group cursor has
        // no row at this position, the cursor is dropped silently.
        ChildCursor myChildCursor = getOrCreateChildGroup(position, false);
        if (myChildCursor != null) {
            myChildCursor.setCursor(cursor);
        }
    }

    /**
     * Return the group cursor moved to the given group position.
     *
     * @return The cursor for group position, or null.
     */
    public final Cursor getGroupCursor(int groupPosition) {
        return groupCursors.getCursorAt(groupPosition);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getGroupCount() {
        return groupCursors.getCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupCursors.getItemId(groupPosition);
    }

    private synchronized void clearChildGroups() {
        for (int i = childGroups.size() - 1; i >= 0; i--) {
            ChildCursor childGroup = childGroups.valueAt(i);
        }
        childGroups.clear();
    }

    /**
     * Clears all child groups and notifies the observers.
     */
    @Override
    public void notifyDataSetChanged() {
        notifyChanged(true);
    }

    /**
     * Notifies the observers, clearing all child groups first if allChanged is true.
     */
    public final void notifyChanged(boolean allChanged) {
        // Clearing forces each child group to be recreated on the next lookup, which calls
        // transformCursor again.
        if (allChanged) {
            clearChildGroups();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Clears all child groups and notifies the observers that the data set is invalid.
     */
    @Override
    public void notifyDataSetInvalidated() {
        clearChildGroups();
        super.notifyDataSetInvalidated();
    }
}
