/*
 * A small reflective event bus. Subscribers are kept in a copy-on-write list, and post walks each
 * one's public methods to find those marked Subscribe.
 */
package com.miterex.sdk.internal.eventbus;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event, on the caller's thread, to every method annotated with Subscribe of
 * the registered objects whose one parameter accepts the event.
 */
public class Bus {
    /**
     * Copy-on-write lets a subscriber register or unregister while a post is running; the running
     * post keeps the snapshot it started with.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        // Registering the same object twice has no effect, so each handler is called once per
        // post.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            // getMethods gives only public methods, inherited ones included, so a private or
            // protected handler is never called.
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception exp) {
                        MiteRexSDKDebug.error(this, "Could not deliver " + event.getClass().getSimpleName() + ": " + exp);
                    }
                }
            }
        }
    }
}
