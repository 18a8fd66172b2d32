package com.onegravity.sudoku;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The host's part at the start of each test, before its app is made: the services started by the
 * last test's app are forgotten. And Robolectric drops the main looper's messages when a test ends,
 * which Android never does: an EventBus delivery handed to the main thread then is lost and EventBus
 * waits for it for good, so that no event from a background thread reaches the main thread any
 * more; here the lost delivery is let go. Registered in META-INF/services.
 */
public final class HostReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowHostContext.started.clear();
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            if (instance.get(null) == null) return;
            Field field = EventBus.class.getDeclaredField("mainThreadPoster");
            field.setAccessible(true);
            Object poster = field.get(instance.get(null));
            field = poster.getClass().getDeclaredField("queue");
            field.setAccessible(true);
            Object queue = field.get(poster);
            Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue) != null) {
                // the events of the test that ended
            }
            field = poster.getClass().getDeclaredField("handlerActive");
            field.setAccessible(true);
            field.set(poster, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
