package app.callbacks;

/**
 * Callback for path changes, boolean state changes and resets.
 */
public interface StatusListener {
    public void onPathChanged(String path);

    public void onStateChanged(boolean state);

    public void onReset();
}
