/*
 * Pulls preview placement and a thumbnail switch from a features JSON string using text search
 * rather than a JSON parser. The sticker_preview object is cut out by brace depth, and its first
 * start and interval integers are found by regex and written back as compact JSON. The thumbnail
 * switch is read from the whole string.
 */
package app.config2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 贴纸预览的起始位置和间隔，从 features JSON 中解析。
 */
public abstract class StickerPreviewConfig {

    private static final Pattern START_PATTERN = Pattern.compile("\"start\"\\s*:\\s*(\\d+)");
    private static final Pattern INTERVAL_PATTERN = Pattern.compile("\"interval\"\\s*:\\s*(\\d+)");

    /**
     * 从 features JSON 中提取 sticker_preview 段并解析，
     * 成功时返回规范化 JSON（含 start 与 interval），失败或无数据时返回 fallback。
     */
    public static String resolvePreviewConfig(String featuresJson, String fallback) {
        if (featuresJson == null || featuresJson.isEmpty()) {
            return fallback;
        }
        String section = extractObject(featuresJson, "sticker_preview");
        if (section == null) {
            return fallback;
        }
        // Each pattern takes the first match anywhere in the section, nested objects included, and
        // accepts only unsigned digits, so "start":-1 returns the fallback.
        Integer start = findInt(section, START_PATTERN);
        Integer interval = findInt(section, INTERVAL_PATTERN);
        if (start != null && interval != null) {
            // For example, {"sticker_preview":{"interval": 4, "start":2}} becomes
            // {"start":2,"interval":4}, always in this key order.
            return "{\"start\":" + start + ",\"interval\":" + interval + "}";
        }
        return fallback;
    }

    private static Integer findInt(String json, Pattern pattern) {
        Matcher m = pattern.matcher(json);
        if (m.find()) {
            // Digit runs beyond int range make parseInt throw NumberFormatException, which is not
            // caught here.
            return Integer.parseInt(m.group(1));
        }
        return null;
    }

    private static String extractObject(String json, String key) {
        int keyPos = json.indexOf("\"" + key + "\"");
        if (keyPos < 0) return null;
        int objStart = json.indexOf('{', keyPos);
        if (objStart < 0) return null;
        int depth = 0;
        for (int i = objStart; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{') depth++;
            else if (c == '}') {
                depth--;
                if (depth == 0) return json.substring(objStart, i + 1);
            }
        }
        return null;
    }

    private static String extractValue(String json, String key) {
        int keyPos = json.indexOf("\"" + key + "\"");
        if (keyPos < 0) return null;
        int colon = json.indexOf(':', keyPos);
        if (colon < 0) return null;
        int vs = colon + 1;
        while (vs < json.length() && Character.isWhitespace(json.charAt(vs))) vs++;
        boolean inStr = false;
        int ve = vs;
        while (ve < json.length()) {
            char c = json.charAt(ve);
            if (c == '"' && (ve == vs || json.charAt(ve - 1) != '\\')) {
                inStr = !inStr;
            } else if (!inStr && (c == ',' || c == '}')) {
                break;
            }
            ve++;
        }
        return json.substring(vs, ve);
    }

    /**
     * 判断 features JSON 中是否启用缩略图预览。
     * 默认为 true（未指定或值为空时显示缩略图）。
     */
    public static boolean isThumbnailShown(String featuresJson) {
        if (featuresJson == null || featuresJson.isEmpty()) return true;
        // The key is searched across the whole features string, not inside a section.
        String value = extractValue(featuresJson, "show_thumbnail");
        if (value == null || value.isEmpty()) return true;
        value = value.trim();
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
        }
        // Only 0 or false, in any case and optionally quoted, hide the thumbnail; "no" or null
        // still show it.
        return !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }
}
