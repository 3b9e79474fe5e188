/*
 * Lazily created singleton holding every observer registered through AutoObserver, in registration
 * order. notifyChanged calls each one in that order; the loop rereads the size, so an observer
 * added during notification is also called in that pass.
 */
package app.callbacks.observer;

import java.util.ArrayList;
import java.util.List;

class ObserverRegistry {
    private List<ChangeObserver> observers;
    private static ObserverRegistry instance;

    private ObserverRegistry() {
        observers = new ArrayList<>();
    }

    static ObserverRegistry getInstance() {
        if (instance == null)
            instance = new ObserverRegistry();

        return instance;
    }

    void notifyChanged() {
        for (int i = 0; i < observers.size(); i++) {
            ChangeObserver observer = observers.get(i);
            observer.onChanged();
        }
    }

    void addObserver(ChangeObserver observer) {
        observers.add(observer);
    }

}
