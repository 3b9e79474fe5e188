/*
 * Copies a list of files into a destination directory on a background thread and reports through a
 * StatusListener. doInBackground first checks that external storage is mounted and writable,
 * creates the directory if needed, then copies each source to its paired target name, numbering
 * the name when it is taken. Each progress message goes to onError, the final boolean to
 * onStateChanged, and a cancellation to onReset.
 */
package app.export;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import app.callbacks.StatusListener;
import util.io.FileCopier;

public class FileExportTask extends AsyncTask<Void, String, Boolean> {
  private String[] sourcePaths;
  private String[] targetNames;
  private StatusListener callback;
  private final String destDirectory;

  public FileExportTask(String[] sourcePaths, String[] targetNames,
                        String dest, StatusListener callback) {
    super();
    this.sourcePaths = sourcePaths;
    this.targetNames = targetNames;
    this.callback = callback;
    this.destDirectory = dest;
  }

  @Override
  protected void onPreExecute() {
  }

  @Override
  protected Boolean doInBackground(Void... arg0) {
    boolean allSaved = true;
    String state = Environment.getExternalStorageState();

    // The read-only test must come first, since a read-only state also fails the MEDIA_MOUNTED
    // test below and would otherwise be reported as absent storage.
    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      publishProgress("ERROR! External storage mounted read only");
      return false;
    }
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      publishProgress("ERROR! External storage absent");
      return false;
    }
    File directory = new File(destDirectory);

    if (!directory.exists()) {
      if (!directory.mkdirs()) {
        publishProgress("ERROR! Directory to save files in not created");
        return false;
      }
    }
    // Sources and target names are paired by index, so targetNames needs at least as many entries;
    // a cancel stops before the next file, and files already copied stay.
    for (int i = 0; i < sourcePaths.length && !isCancelled(); i++) {
      File source = new File(sourcePaths[i]);
      File dest = new File(directory + "/" + targetNames[i]);
      int counter = 1;
      // Adds a numbered suffix until the name is free.
      while (dest.exists()) {
        // Example: if "clip.mp4" exists, "clip_1.mp4" is tried, then "clip_2.mp4", until one is
        // free. A name with no dot gets the bare suffix: "notes" becomes "notes_1".
        String[] parts = targetNames[i].split("\\.(?=[^.]*$)");
        dest = new File(directory + "/" + parts[0] + "_" + (counter++) + (parts.length > 1 ? "." + parts[1] : ""));
      }
      try {
        FileCopier.copyFile(source, dest);
      } catch (IOException e) {
        e.printStackTrace();
        // A failed copy does not end the loop; later files are still tried, but the task then
        // returns false.
        allSaved = false;
        publishProgress("ERROR! A file has not been saved");
      }
    }
    return allSaved;
  }

  @Override
  protected void onCancelled(Boolean b) {
    callback.onReset();
  }

  @Override
  protected void onPostExecute(final Boolean success) {
    callback.onStateChanged(success);
  }

  @Override
  protected void onProgressUpdate(String... values) {
    // Only the first value is read; each publishProgress call above passes one message.
    callback.onError(values[0]);
  }
}
