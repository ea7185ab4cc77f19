package app.wheel;

/**
 * The range of item indices a wheel keeps as views: count indices from first on.
 */
public class ItemVisibility {
    private final int first;
    private final int count;

    public ItemVisibility(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public boolean contains(int index) {
        return index >= first && index < first + count;
    }
}
