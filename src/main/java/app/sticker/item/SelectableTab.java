/*
 * Fragment base for pager pages that the host fragment switches on and off with setActive.
 */
package app.sticker.item;

import base.BaseFragment;
public abstract class SelectableTab extends BaseFragment {

    public abstract void setActive(boolean active);

}
