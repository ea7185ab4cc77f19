package ads.reward

/**
 * Where a consent form or a rewarded-ad gate is opened from. portalName goes into the analytics
 * events; isForceShow shows the form whatever the stored consent says (the user asked for it).
 */
enum class GateSource(val portalName: String, val isForceShow: Boolean) {
    FirstOpen("FirstOpen", false),
    ColdOpen("ColdOpen", false),
    HotOpen("HotOpen", false),
    Setting("Setting", true),
    PackDetail("PackDetail", false),
    StickerDetail("StickerDetail", false),
    StickerPreview("StickerPreview", false)
}
