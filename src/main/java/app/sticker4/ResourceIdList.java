/*
 * Interface holding one shared constant array of four resource ids.
 */
package app.sticker4;

public interface ResourceIdList {
    public static final int[] resourceIds = {2131886187, 2131887453, 2131887601, 2131886187};
}
