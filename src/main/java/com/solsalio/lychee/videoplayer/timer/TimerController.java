/*
 * Starts and cancels the player's one-shot and repeating ticks, each paired with a message
 * callback.
 */
package com.solsalio.lychee.videoplayer.timer;

public interface TimerController {

    void scheduleDelayed(final TimerScheduler.TickCallback tick, final TimerScheduler.MessageCallback action);

    void stopDelayed();

    void scheduleRepeating(final TimerScheduler.TickCallback tick, final TimerScheduler.MessageCallback action);

    void stopRepeating();
    
}
