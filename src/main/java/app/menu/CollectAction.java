/*
 * Menu action keyed and titled "Collect"; perform invokes the callback installed by setAction, and
 * is a no-op until a non-null callback has been set.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class CollectAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "Collect";
    };

    @Override
    public String getTitle() {
        return "Collect";
    }

    @Override public int getIcon() {return 2131231366;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
