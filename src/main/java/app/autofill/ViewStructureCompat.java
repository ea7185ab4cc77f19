/*
 * Forwards ViewStructure child and layout calls to the platform through one shared instance built
 * in the static initializer. Callers add child slots with addChildCount, then fill each slot
 * through newChild, and set id and dimensions on the resulting structures.
 */
package app.autofill;

import android.view.ViewStructure;

import org.jetbrains.annotations.NotNull;

public final class ViewStructureCompat {

    public static final ViewStructureCompat instance;

    private ViewStructureCompat() {
    }


    /**
     * The platform returns the index of the first newly added slot; pass that index and the
     * following ones to newChild.
     */
    public final int addChildCount(@NotNull ViewStructure structure, int num) {
        return structure.addChildCount(num);
    }

    public final ViewStructure newChild(@NotNull ViewStructure structure, int index) {
        return structure.newChild(index);
    }

    /**
     * left and top are relative to the parent, and scrollX and scrollY are the view's own scroll
     * offsets.
     */
    public final void setDimens(@NotNull ViewStructure structure,
                                int left, int top, int scrollX, int scrollY, int width, int height) {
        structure.setDimens(left, top, scrollX, scrollY, width, height);
    }

    public final void setId(@NotNull ViewStructure structure, int id, String packageName, String typeName, String entryName) {
        structure.setId(id, packageName, typeName, entryName);
    }

    static {
        instance = new ViewStructureCompat();
    }
}
