package app.mediafile;

import F2.V_2;

public abstract class ReadyState extends V_2 {

    /**
     * Subclasses inherit b() returning true unconditionally.
     */
    @Override
    public boolean b() {
        return true;
    }
}
