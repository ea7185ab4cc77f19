/*
 * Parses four boolean input switches from an options JSON string into an immutable value, falling
 * back to the all-false DEFAULT.
 */
package app.config2;

import org.json.JSONObject;

/**
 * 从 options JSON 解析的输入选项，为空或解析失败时使用 DEFAULT
 */
public final class InputOptions {
    public static final InputOptions DEFAULT = new InputOptions(false, false, false, false);

    private final boolean aiShort;
    private final boolean directButton;
    private final boolean freezeCursor;
    private final boolean ellipsis;

    public InputOptions(boolean aiShort, boolean directButton, boolean freezeCursor, boolean ellipsis) {
        this.aiShort = aiShort;
        this.directButton = directButton;
        this.freezeCursor = freezeCursor;
        this.ellipsis = ellipsis;
    }

    public static InputOptions fromJson(String json) {
        // Null, empty or whitespace-only input returns the shared DEFAULT instance rather than a
        // new one.
        if (json == null || json.trim().isEmpty()) return DEFAULT;
        try {
            JSONObject obj = new JSONObject(json);
            // Missing keys read as false, so {"ellipsis":true} turns on only ellipsis.
            return new InputOptions(
                obj.optBoolean("ai_short", false),
                obj.optBoolean("direct_button", false),
                obj.optBoolean("freeze_cursor", false),
                obj.optBoolean("ellipsis", false)
            );
        } catch (Exception e) {
            // Any parse failure, such as malformed JSON, also yields DEFAULT instead of throwing.
            return DEFAULT;
        }
    }

    public boolean isAiShort() { return aiShort; }

    public boolean isDirectButton() { return directButton; }

    /** freeze_cursor 直接控制，direct_button 为可控层隐含冻结 cursor */
    public boolean shouldFreezeCursor() { return freezeCursor || directButton; }

    public boolean isEllipsis() { return ellipsis; }
}
