/*
 * Single callback the registry runs whenever any registered observer dispatches a change.
 */
package app.callbacks.observer;

public interface ChangeObserver {
    void onChanged();
}
