/*
 * Menu action with key "NoWater" and title "Download"; perform invokes the setAction callback when
 * one is present and otherwise does nothing.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class NoWaterAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "NoWater";
    };

    @Override
    public String getTitle() {
        return "Download";
    }

    @Override public int getIcon() {return 2131231371;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
