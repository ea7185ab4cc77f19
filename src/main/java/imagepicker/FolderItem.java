/*
 * Plain holder for one folder entry: its item count, a display name, a thumbnail file path and the
 * folder path reported on click.
 */
package imagepicker;

public class FolderItem {
    private int count;
    private String thumbPath;
    private String folderPath;
    private String displayName;

    /**
     * The display name comes before the thumbnail path here, unlike the field order.
     */
    public FolderItem(int count, String displayName, String thumbPath, String folderPath) {
        this.count = count;
        this.displayName = displayName;
        this.thumbPath = thumbPath;
        this.folderPath = folderPath;
    }

    public int getCount() {
        return count;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getDisplayName() {
        return displayName;
    }
}
