/*
 * Holds one audio track's title, artist and file path, with getters only. Because the constructor
 * is package-private, only code in app.media.audio can create one.
 */
package app.media.audio;

public class AudioInfo {

    private String title;
    private String artist;
    private String path;

    AudioInfo(String title, String artist, String path) {
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }
}
