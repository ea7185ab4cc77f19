/*
 * Menu action keyed and titled "Download"; perform invokes the callback supplied by setAction, and
 * a null callback turns it into a silent no-op.
 */
package app.menu;

import app.share2.ActionItem;

import kotlin.jvm.functions.Function0;

public final class DownloadAction implements ActionItem {
    private Function0 action;

    @Override
    public String getKey(){
        return "Download";
    };

    @Override
    public String getTitle() {
        return "Download";
    }

    @Override public int getIcon() {return 2131231369;};

    @Override public void perform() {
        if(action!=null){
            action.invoke();
        }
    }

    public final void setAction(Function0 action) {this.action = action;}

}
