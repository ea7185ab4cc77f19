package feature;

/** The short name a share target is logged under ("WA", "FaceBook", ...). */
public interface StickerFeature {
    String getShortName();
}
