package com.onegravity.sudoku.game;

import android.os.Handler;
import android.os.SystemClock;

import com.soltevik.engine.game.AbstractGameListener;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameState;

/**
 * A periodic task that calls {@link #onTick()} once per second on the given {@link Handler}
 * as long as the game isn't stopped. When the game listener callbacks fire, the ticks are
 * restarted immediately and realigned to the current time.
 */
public abstract class PeriodicTickTask extends AbstractGameListener {

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the game is stopped, the runnable no longer posts itself again; only a listener
            // callback starts it again.
            if (!timer.isStopped()) {
                final long start = SystemClock.uptimeMillis();
                PeriodicTickTask.this.onTick();
                // The next tick is a fixed period after the previous target, so that onTick's
                // running time doesn't cause drift. For example, a target of 5000 run at 5030
                // gives a next tick at 6000.
                nextTickTime += periodMillis;
                if (nextTickTime <= start) {
                    // fell behind: schedule the next tick one period from now
                    nextTickTime = start + periodMillis;
                }
                handler.postAtTime(this, nextTickTime);
            }
        }
    };

    private Handler handler;
    private GameState timer;
    private long periodMillis = 0;
    private long nextTickTime;

    public PeriodicTickTask(Handler handler, GameController controller) {
        this.handler = handler;
        this.timer = controller.getState();
        controller.addListener(this); // listen for game state changes
        if (!timer.isPaused()) {
            nextTickTime = SystemClock.uptimeMillis();
            handler.postAtTime(tickRunnable, nextTickTime);
        }
        // This must be set before the first posted tick runs, because that tick adds it to
        // nextTickTime.
        this.periodMillis = 1000;
    }

    @Override
    public final void onGameStopped() {
        super.onGameStopped();
        if (!timer.isStopped()) {
            handler.removeCallbacks(tickRunnable);
            nextTickTime = SystemClock.uptimeMillis();
            handler.postAtTime(tickRunnable, nextTickTime);
        }
    }

    @Override
    public final void onPauseResumed() {
        super.onPauseResumed();
        handler.removeCallbacks(tickRunnable);
        nextTickTime = SystemClock.uptimeMillis();
        // Restarts the ticks, aligned to the current time.
        handler.postAtTime(tickRunnable, nextTickTime);
    }

    protected abstract void onTick();
}
