/*
 * Implements the player's timers with java.util.Timer: a one-shot task after 2000 ms and a
 * repeating task every 1000 ms. Each task calls tick.dispatch on the Timer's background thread
 * with a Handler, and messages sent to that handler run action.onMessage on the thread that
 * created it. Scheduling either kind cancels the earlier timer of that kind first, so at most one
 * of each exists.
 */
package com.solsalio.lychee.videoplayer.timer;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler implements TimerController {

    private Timer repeatTimer;
    private Timer delayTimer;

    private Timer getDelayTimer(){
        return delayTimer;
    }

    private Timer getRepeatTimer(){
        return repeatTimer;
    }

    @Override
    public void scheduleDelayed(final TimerScheduler.TickCallback tick, final TimerScheduler.MessageCallback action){
        stopDelayed();
        delayTimer = new Timer();
        delayTimer.schedule(createDelayedTask(tick, createHandler(action)), 2000);
    }

    @Override
    public void stopDelayed(){
        if(getDelayTimer() != null) {
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next
            // schedule call builds a new Timer.
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    private TimerTask createDelayedTask(final TimerScheduler.TickCallback tick, final Handler handler){
       return  new TimerTask() {
           @Override
           public void run() {
               // Runs on the Timer thread; the handler is what carries work back to its own
               // thread.
               tick.dispatch(handler);
           }
       };
    }

    @Override
    public void scheduleRepeating(final TimerScheduler.TickCallback tick, final TimerScheduler.MessageCallback action){
        // Any earlier repeating task is cancelled first, so only one repeating timer runs.
        stopRepeating();
        repeatTimer = new Timer();
        // Fixed-delay scheduling: the first run comes at 0 ms, then each run about 1000 ms after
        // the previous one.
        repeatTimer.schedule(createRepeatingTask(tick, createHandler(action)), 0, 1000);
    }

    @Override
    public void stopRepeating(){
        if(getRepeatTimer() != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    private TimerTask createRepeatingTask(final TimerScheduler.TickCallback tick, final Handler handler){
        return  new TimerTask() {
            @Override
            public void run() {
                tick.dispatch(handler);
            }
        };
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper and throws without one, so both
     * schedule methods must be called on a Looper thread.
     */
    private Handler createHandler(final TimerScheduler.MessageCallback action){
        return new Handler(){
            @Override
            public void handleMessage(Message message) {
                // Exceptions from the callback are printed and swallowed, so they do not propagate
                // into the handler's thread.
                try {
                    action.onMessage(message);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    public interface TickCallback{
        void dispatch(Handler handler);
    }

    public interface MessageCallback{
        void onMessage(Message message);
    }
}
