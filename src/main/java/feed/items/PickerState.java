/*
 * Row item whose view type is the integer it was built with; it tracks a numeric state, the state
 * before the last accepted change, and an enabled flag.
 */
package feed.items;

public class PickerState extends FeedItem {

    private int state = 0;
    private int previousState = 0;
    private boolean enabled = true;

    public PickerState(Integer data) {
        super(data);
    }

    @Override
    public int getViewType() {
        // Unboxes the payload, so it must be the Integer given to the constructor.
        return (int) data;
    }

    public int getPreviousState() {
        return previousState;
    }

    public int getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(int itemState) {
        // From the initial state only states 1, 4 and 5 are accepted
        if (state == 0) {
            if (itemState != 1 && itemState != 4 && itemState != 5) {
                return;
            }
        }
        // Only an accepted change reaches here, so a rejected one leaves both state fields
        // untouched.
        previousState = state;
        this.state = itemState;
    }

    public void resetPreviousState() {
        previousState = state;
    }
}
