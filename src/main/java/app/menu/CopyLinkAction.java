/*
 * Menu action with key "CopyLink" and title "Copy link"; perform calls the stored Kotlin callback
 * when present, so it can be shown before setAction wires it.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class CopyLinkAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "CopyLink";
    };

    @Override
    public String getTitle() {
        return "Copy link";
    }

    @Override public int getIcon() {return 2131231368;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
