/*
 * Menu action with key "SelectFav" and title "Select Fav"; perform invokes the Kotlin no-argument
 * callback from setAction when it is not null.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class SelectFavAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "SelectFav";
    };

    @Override
    public String getTitle() {
        return "Select Fav";
    }

    @Override public int getIcon() {return 2131231375;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
