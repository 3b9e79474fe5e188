/*
 * Holds one image's file path and date-added text from MediaStore, both set only by the
 * package-private constructor.
 */
package app.media.image;

public class PhotoInfo {

    private String path;
    private String dateAdded;

    PhotoInfo(String path, String dateAdded) {
        this.path = path;
        this.dateAdded = dateAdded;
    }

    String getDateAdded() {
        return dateAdded;
    }

    public String getPath() {
        return path;
    }
}
