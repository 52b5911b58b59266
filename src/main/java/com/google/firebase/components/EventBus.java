/*
 * Holds published events in a queue until drainPendingEvents runs, then dispatches each event to
 * the handlers registered for its exact type, each handler on the executor it was registered with.
 * Registrations live in a per-type map guarded by the bus's monitor. Each type's handlers sit in a
 * ConcurrentHashMap, so publish can iterate them outside the lock while subscribe and unsubscribe
 * change them.
 */
package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Lookup uses event.getType() as the key with no walk of superclasses or interfaces, so a handler
 * subscribed to a supertype is not called for a subtype's events.
 */
class EventBus implements Publisher, Subscriber {

  /**
   * Default executor for handlers registered through the two-argument subscribe.
   */
  private final Executor executor;

  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>>
      subscribersByType = new HashMap<>();

  /**
   * While non-null, deliveries are held back. drainPendingEvents sets it to null, after which
   * publish dispatches directly.
   */
  @GuardedBy("this")
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  EventBus(Executor executor) {
    this.executor = executor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      // While the queue exists the event is only stored; it is delivered when drainPendingEvents
      // republishes it.
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // Dispatch happens after the synchronized block, so executors and handlers are not invoked
    // while the bus monitor is held.
    for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
    }
  }

  /**
   * Returns the live entry view of the type's ConcurrentHashMap, not a copy. Its iterator is
   * weakly consistent, so handlers added or removed during delivery cause no
   * ConcurrentModificationException and may or may not be seen. An unknown type yields an empty
   * set.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = subscribersByType.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    } else {
      return handlers.entrySet();
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!subscribersByType.containsKey(type)) {
      subscribersByType.put(type, new ConcurrentHashMap<>());
    }
    // The map is keyed by handler, so subscribing the same handler again for a type keeps one
    // entry and replaces its executor.
    subscribersByType.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, executor, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!subscribersByType.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = subscribersByType.get(type);
    handlers.remove(handler);
    // Dropping the emptied map lets getSubscribers return the empty set for that type. An unknown
    // type or handler leaves everything unchanged.
    if (handlers.isEmpty()) {
      subscribersByType.remove(type);
    }
  }

  /**
   * Enables the event bus, allowing it to deliver events. This method will also deliver any events
   * published while the event bus was disabled.
   */
  final void drainPendingEvents() {
    Queue<Event<?>> oldPendingEvents;
    // The queue is swapped out and nulled under the lock. A second call therefore finds null and
    // does nothing, and later publishes go straight to dispatch.
    synchronized (this) {
      if (this.pendingEvents != null) {
        oldPendingEvents = this.pendingEvents;
        this.pendingEvents = null;
      } else {
        oldPendingEvents = null;
      }
    }

    if (oldPendingEvents != null) {
      for (Event<?> event : oldPendingEvents) {
        // Republishing runs outside the lock and dispatches in queue order, because the queue is
        // now null. An event published by another thread meanwhile can be delivered before queued
        // events this loop has not reached yet.
        publish(event);
      }
    }
  }
}
