/*
 * Menu action with key "CopyCode" and title "Copy code"; perform invokes the setAction callback if
 * one is set and otherwise returns without doing anything.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class CopyCodeAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "CopyCode";
    };

    @Override
    public String getTitle() {
        return "Copy code";
    }

    @Override public int getIcon() {return 2131231367;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
