/*
 * Mutable holder pairing an on/off switch with a counter; they start as false and 0 and change
 * only through the setters.
 */
package com.elvotor.runforyourline.core;

/*
 * Game flag class
 */
public class Flag {

    private boolean enabled;
    private int count;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
