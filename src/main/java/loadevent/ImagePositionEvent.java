package loadevent;

/**
 * Posted on the app EventBus once the preview image at an adapter position has finished loading.
 */
public class ImagePositionEvent {
    private final int position;

    public ImagePositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
