package com.melmeren.empowernetworking.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the time left as "2d 03:04:05", updated every second until it reaches zero.
 */
public class TimerView extends TextView {

    /**
     * The end on the elapsed-time clock, so a change of the wall clock does not move it.
     */
    protected long endElapsed;

    protected Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, endElapsed - SystemClock.elapsedRealtime()) / 1000;
            setText(String.format("%dd %02d:%02d:%02d", left / 86400, left / 3600 % 24, left / 60 % 60, left % 60));
            if (left > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The countdown ends the given time after setTime (a System.currentTimeMillis value, such as
     * when the server's values were received). Null parts count as 0. A new call replaces the
     * running countdown.
     */
    public void setFinalDate(Integer days, Integer hours, Integer minutes, Integer seconds, long setTime) {
        long duration = ((part(days) * 24 + part(hours)) * 60 + part(minutes)) * 60 + part(seconds);
        endElapsed = SystemClock.elapsedRealtime() + setTime + duration * 1000 - System.currentTimeMillis();
        removeCallbacks(tick);
        tick.run();
    }

    private static long part(Integer value) {
        return value != null ? value : 0;
    }

}
