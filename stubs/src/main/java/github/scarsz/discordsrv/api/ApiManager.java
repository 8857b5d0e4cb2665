// Stand-in for DiscordSRV's API: hands events to the @Subscribe methods of subscribed listeners.
package github.scarsz.discordsrv.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApiManager {

    private final List<Object> apiListeners = new ArrayList<>();

    public void subscribe(Object listener) { apiListeners.add(listener); }

    public boolean unsubscribe(Object listener) { return apiListeners.remove(listener); }

    /** The way a Discord message arrives, from a test or a host. */
    public <E> E callEvent(E event) {
        for (Object listener : new ArrayList<>(apiListeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
        return event;
    }
}
