/*
 * Callback receiving elapsed milliseconds and whether the timer finished.
 */
package com.galrorix.and.util;

public interface ITimerCompleteListener {
    void onTimerComplete(long timeElapsedMillis, boolean isComplete);
}
