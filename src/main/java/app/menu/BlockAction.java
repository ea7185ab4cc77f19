/*
 * Menu action keyed and titled "Block"; perform runs the Kotlin no-argument callback given through
 * setAction, and does nothing while that callback is still null.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class BlockAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "Block";
    };

    @Override
    public String getTitle() {
        return "Block";
    }

    @Override public int getIcon() {return 2131231365;};

    @Override
    public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
