/*
 * Net tally of foreground (+1) and background (-1) notices received before the SDK lifecycle
 * exists; a positive total reads as foreground, a negative one as background, and zero as nothing
 * pending.
 */
package com.melvovio.kaigaidpoint.aplfence;

public class AppFocusCounter {
    private Integer counter = 0;

    public void countForeground() {
        this.counter = this.counter + 1;
    }

    public void countBackground() {
        this.counter = this.counter - 1;
    }

    public Boolean isForeground() {
        return this.counter > 0;
    }

    public Boolean isBackground() {
        return this.counter < 0;
    }

    public Boolean isDirty() {
        return this.counter != 0;
    }

    public void clear() {
        this.counter = 0;
    }
}
