/*
 * Menu action with key "PrivateLink" and title "Private Link"; perform calls the Kotlin callback
 * given to setAction, and silently skips the call while it is null.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class PrivateLinkAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "PrivateLink";
    };

    @Override
    public String getTitle() {
        return "Private Link";
    }

    @Override public int getIcon() {return 2131231372;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
