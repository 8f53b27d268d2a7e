/*
 * Keeps one process-wide registry from an event class to its subscribers. post looks up only the
 * exact runtime class of the event, so a subscriber registered for a superclass or interface gets
 * nothing, and a null event throws at getClass. Subscribers run on the posting thread in
 * registration order, and an exception from one stops the rest.
 */
package cn.zensaro.base.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the subscribers of its class.
 */
public final class EventCenter {
    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final EventCenter INSTANCE = new EventCenter();
    private final Map<Class<?>, List<Subscriber>> subscribers = new ConcurrentHashMap<Class<?>, List<Subscriber>>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void register(Class<?> eventType, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(eventType);
        if (list == null) {
            // A copy-on-write list lets a subscriber register during a post; the post already
            // running iterates its snapshot and does not reach the newcomer.
            list = new CopyOnWriteArrayList<Subscriber>();
            subscribers.put(eventType, list);
        }
        list.add(subscriber);
    }

    public boolean hasSubscriber(Class<?> eventType) {
        List<Subscriber> list = subscribers.get(eventType);
        return list != null && !list.isEmpty();
    }

    public void post(Object event) {
        List<Subscriber> list = subscribers.get(event.getClass());
        if (list != null) {
            for (Subscriber subscriber : list) {
                subscriber.onEvent(event);
            }
        }
    }
}
