/*
 * Menu action keyed and titled "Edit"; perform runs the Kotlin no-argument callback from
 * setAction, discarding its result, and does nothing if none was set.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class EditAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "Edit";
    };

    @Override
    public String getTitle() {
        return "Edit";
    }

    @Override public int getIcon() {return 2131231370;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
