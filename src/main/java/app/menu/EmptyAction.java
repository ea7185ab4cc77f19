/*
 * Placeholder menu action keyed "Nothing" whose perform does nothing; it has no callback to set.
 */
package app.menu;

import app.share2.ActionItem;

public final class EmptyAction implements ActionItem {

    @Override
    public String getKey(){
        return "Nothing";
    }

    @Override
    public String getTitle() {
        return "EmptyFunction";
    }

    @Override public int getIcon() {return 2131231365;}

    @Override public void perform() { }
}
