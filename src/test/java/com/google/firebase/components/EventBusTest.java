/*
 * Checks EventBus delivery. Events published before drainPendingEvents are held and then
 * delivered. Later events go straight to the handlers of their exact type, each on the executor it
 * subscribed with or otherwise the bus's. A type without handlers, or one whose handler was
 * removed, causes no delivery and no executor call.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class EventBusTest {

    /** Events wait until drained, then go to their type's handlers on their executors, until unsubscribed. */
    @Test
    public void deliversByTypeAfterDrain() {
        List<String> delivered = new ArrayList<>();
        List<String> executed = new ArrayList<>();
        // Each executor records its name before running the task, so executed shows which executor
        // carried each delivery.
        Executor busExecutor = task -> {
            executed.add("bus");
            task.run();
        };
        Executor ownExecutor = task -> {
            executed.add("own");
            task.run();
        };
        EventBus bus = new EventBus(busExecutor);
        EventHandler<String> strings = event -> delivered.add("string " + event.getPayload());
        bus.subscribe(String.class, strings);
        bus.subscribe(Integer.class, ownExecutor, event -> delivered.add("integer " + event.getPayload()));

        bus.publish(new Event<>(String.class, "early"));
        assertEquals(List.of(), delivered);
        bus.drainPendingEvents();
        assertEquals(List.of("string early"), delivered);

        bus.publish(new Event<>(Integer.class, 7));
        // Long has no subscriber, so nothing runs for it.
        bus.publish(new Event<>(Long.class, 8L));
        bus.unsubscribe(String.class, strings);
        bus.publish(new Event<>(String.class, "late"));
        assertEquals(List.of("string early", "integer 7"), delivered);
        // Only two executor calls: the String handler on the bus executor and the Integer handler
        // on its own. The Long event and the String event after unsubscribe reach no executor.
        assertEquals(List.of("bus", "own"), executed);
    }
}
