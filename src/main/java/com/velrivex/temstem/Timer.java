package com.velrivex.temstem;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.velrivex.temstem.utils.LogUtils;

/**
 * Count-up timer that calls onTick every mCallbackInterval ms. Ticks run on the Looper of the
 * thread that created the Timer, because the Handler is built in a field initializer.
 */
public abstract class Timer
{
	private static final String TAG = "Timer";
	
	/**
	 * Message codes: 1 ticks, 2 kills and 3 pauses. Codes 2 and 3 are used as raw numbers below.
	 */
	private static final int MSG = 1;

    private long mElapsedTime;
	private long mStartElapsedTime;
	private long mResumeTime;
	private final long mCallbackInterval;
	private boolean paused;

	// handles timing (ticking, pausing, killing)
	private final TimerHandler mHandler = new TimerHandler();

	private class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Uses the same monitor as the synchronized public methods, so ticks never interleave
			// with start, stop or reset.
			synchronized (Timer.this) {
				
				// handle the killing the timer
				if( msg.what == 2 )
				{
					LogUtils.d( TAG, "JESUS!!!! REMOVING IT!!");
					paused = true;
					mElapsedTime = 0;
					removeMessages(MSG);
					return;
				}
				
				// handle pausing message
				if( msg.what == 3 )
				{
					LogUtils.d(TAG, "JESUS!!!! PAUSING IT!!" );
					paused = true;
					removeMessages( MSG );
					return;
				}
				
				// A tick that waited while the timer was stopped neither counts nor reschedules.
				if (paused) {
					return;
				}

				// calculate how long has elapsed since the timer was resumed
				final long curTime = SystemClock.elapsedRealtime();
				// For example, if resumed at 10000 ms with 5000 ms already banked, a tick at 12300
				// ms gives elapsed 7300.
				final long diff = curTime - mResumeTime;
				
				// update elapsed time
				mElapsedTime = mStartElapsedTime + diff;

				final long startTime = SystemClock.elapsedRealtime();
                onTick(mElapsedTime);
                // Schedules from the tick's start, not its end, so a slow onTick does not drift
                // the schedule.
                long delay = startTime + mCallbackInterval - SystemClock.elapsedRealtime();
                // If the callback took so long we still have to be at least as
                // large as the interval, skip needed ticks until regular schedule can pick up again
                while (delay < 0) delay += mCallbackInterval;
                
              //send message with the amount of delay until the next one
                sendMessageDelayed(obtainMessage(MSG), delay);
			}
		}
	}

	/**
	 * Sends a message that pauses the timer
	 */
	public final synchronized Timer sendPauseKillTimerMessage()
	{
        // Sent through the queue, so the pause only takes effect after messages already queued
        // ahead of it.
        mHandler.sendMessage(mHandler.obtainMessage(3));
        return this;
	}
	
	// send message to remove the timer
    public final synchronized Timer sendKillTimerMessage() {
        mHandler.sendMessage(mHandler.obtainMessage(2));
        return this;
    }


    protected Timer() {
        this(0, 1000);
    }

    /**
     * Initialize the timer with a past elapsed time and a callback interval.
     */
    protected Timer( long pastElapsedTime, long callbackInterval ) {
        mCallbackInterval = callbackInterval;
        paused = true;
        mResumeTime = 0;
        mStartElapsedTime = 0;
        mElapsedTime = pastElapsedTime;
    }

    protected Timer(long pastElapsedTime) {
        this(pastElapsedTime, 1000);

    }

    /**
    *
    * Callback fired on regular interval.
    * @param elapsedTime The time that has elapsed from the start
    */
    public abstract void onTick(long elapsedTime);

    /**
    *
    * Start the timer
    */
    public final synchronized Timer start() {
        if (paused) {
            paused = false;
            mResumeTime = SystemClock.elapsedRealtime();
            // stop() has counted the time up to the pause, so the count goes on from there.
            mStartElapsedTime = mElapsedTime;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }

        return this;
    }

    /**
    *
    * Pause the timer.
    */
    public final synchronized Timer stop() {
        if (!paused) {
            paused = true;
            // Counts the time since the last tick too.
            mElapsedTime = mStartElapsedTime + SystemClock.elapsedRealtime() - mResumeTime;
            mHandler.removeMessages(MSG);
        }

        return this;
    }

    /**
    *
    * Reset the timer to start from
    * beginning (elapsed time = 0)
    */
    public final synchronized Timer reset() {
        // mStartElapsedTime is left as is; start() overwrites it from mElapsedTime.
        paused = true;

        // reset counters
        mElapsedTime = 0;

        // remove all handler messages
        mHandler.removeMessages(MSG);

        return this;
    }

	public long getmElapsedTime()
	{
		return mElapsedTime;
	}

}
