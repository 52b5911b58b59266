// Stand-in for Firebase's event publisher (served only as an AAR), as EventBus implements it.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
