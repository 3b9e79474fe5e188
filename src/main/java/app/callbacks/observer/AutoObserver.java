/*
 * Base observer that adds itself to the shared registry on construction; dispatchChange, called
 * from Toggle, then notifies every registered observer, not only this one.
 */
package app.callbacks.observer;

public abstract class AutoObserver implements ChangeObserver {
    private ObserverRegistry registry;

    protected AutoObserver() {
        registry = ObserverRegistry.getInstance();
        register(this);
    }

    private void register(ChangeObserver observer) {
        registry.addObserver(observer);
    }

    private void notifyObservers() {
        registry.notifyChanged();
    }

    void dispatchChange() {
        notifyObservers();
    }
}
