/*
 * Holds one video's title, duration and file path, with getters only. Only code in app.media.video
 * can construct one, and each value is stored exactly as given, without parsing.
 */
package app.media.video;

public class DocumentInfo {

    private String title;
    private String duration;
    private String path;

    /**
     * The duration is already formatted as hh:mm:ss.
     */
    DocumentInfo(String title, String duration, String path) {
        this.title = title;
        this.duration = duration;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
