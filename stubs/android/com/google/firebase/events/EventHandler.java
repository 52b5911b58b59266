// Stand-in for Firebase's event handler (served only as an AAR), as EventBus uses it.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
