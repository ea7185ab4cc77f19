/*
 * Menu action with key "SaveToPack" and title "Save to..."; perform runs the setAction callback if
 * present, so an unwired item simply does nothing.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class SaveToPackAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "SaveToPack";
    };

    @Override
    public String getTitle() {
        return "Save to...";
    }

    @Override public int getIcon() {return 2131231374;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
