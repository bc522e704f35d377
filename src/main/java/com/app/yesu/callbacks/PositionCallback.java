/*
 * Reports to a listener the list position where an item was removed or added.
 */
package com.app.yesu.callbacks;

public interface PositionCallback {
    public abstract void onItemRemoved(int position);
    public abstract void onItemAdded(int position);
}
