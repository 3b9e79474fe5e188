package app.callbacks;

/**
 * Callback for error messages, the end of a run with its success, and cancellation.
 */
public interface StatusListener {
    public void onError(String message);

    public void onStateChanged(boolean state);

    public void onReset();
}
