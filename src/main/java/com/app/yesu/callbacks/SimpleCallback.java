/*
 * A single no-argument hook that a caller invokes to signal an event.
 */
package com.app.yesu.callbacks;

public interface SimpleCallback {
     public abstract void onTriggered();
}
