/*
 * Holds a mutable counter snapshot with a current count, a total, a limit and an active flag. All
 * of them are set and read through plain accessors.
 */
package com.app.yesu.model;

public class CounterState {
    int count;
    /**
     * active starts false, while count, total and limit start at 0 until their setters run.
     */
    boolean active = false;
    int total;
    int limit;

    public void setCount(int count) {
        this.count = count;
    }

    public void setActive(boolean enabled) {
        this.active = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public int getCount() {
        return count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
