package com.velrivex.temstem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velrivex.temstem.taaltikker.TaalTikkerSingleton;
import com.velrivex.temstem.wordlink.WordLinkSingleton;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared set-up of the app's tests. The app keeps its data in static singletons, which outlive
 * Robolectric's application of one test, so each test starts without them, as a fresh process
 * does. Saves run at once on the calling thread, so a test can read the saved file right after.
 */
public abstract class AppTestBase {

    @Before
    public void startLikeAFreshProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {TaalTikkerSingleton.class, WordLinkSingleton.class,
                StatisticsSingleton.class, SharedPrefsSingleton.class, EncouragementProvider.class}) {
            dropInstance(singleton);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Drops the singletons' instances, as when the app's process ends; the saved files stay. */
    protected static void dropInstance(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the given time pass on the main thread: timers tick, animations and posts run. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(screen, intent).setup().get();
        idle(1000);
        return next;
    }
}
