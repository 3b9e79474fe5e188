/*
 * Switch that starts enabled; each toggle flips it and, if a listener is set, has that listener
 * notify every registered observer.
 */
package app.callbacks.observer;

public class Toggle {
    private boolean enabled;
    private AutoObserver listener;

    public Toggle() {
        enabled = true;
        listener = null;
    }

    public void toggle() {
        enabled = !enabled;
        if (listener != null) {
            listener.dispatchChange();
        }
    }

    public void setListener(AutoObserver listener) {
        this.listener = listener;
    }
}
