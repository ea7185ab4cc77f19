/*
 * Reads feature sections out of a features JSON string by scanning its text. A section object is
 * cut out by brace depth, then its enable flag, refresh interval or scene list is read from that
 * slice. The public queries return a neutral result (0 or false) on blank input, a missing or
 * disabled section, or an unparsable number.
 */
package app.config2;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 不依赖 JSON 库，按字符扫描的简易特性配置解析。
 */
public abstract class RefreshConfigParser {

    private static final Pattern QUOTED_STRING_PATTERN = Pattern.compile("\"([^\"]+)\"");

    // 返回 key 对应数组方括号内的内容（不含括号）
    private static String extractArray(String json, String key) {
        // The key is found at its first quoted occurrence anywhere in the text, and the first '['
        // after it is taken as the array start. Depth counting then returns the text up to the
        // matching ']', or null when the brackets never balance.
        int keyPosition = json.indexOf("\"" + key + "\"");
        if (keyPosition < 0) return null;
        int arrayStart = json.indexOf('[', keyPosition);
        if (arrayStart < 0) return null;
        int depth = 0;
        for (int i = arrayStart; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
                if (depth == 0) return json.substring(arrayStart + 1, i);
            }
        }
        return null;
    }

    // 返回 key 对应的对象（含花括号）
    private static String extractObject(String json, String key) {
        // Uses the same scan as extractArray but on braces, and keeps the braces so the result can
        // be searched again as a section.
        int keyPosition = json.indexOf("\"" + key + "\"");
        if (keyPosition < 0) return null;
        int objectStart = json.indexOf('{', keyPosition);
        if (objectStart < 0) return null;
        int depth = 0;
        for (int i = objectStart; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) return json.substring(objectStart, i + 1);
            }
        }
        return null;
    }

    // 返回 key 对应的原始值文本，直到字符串外的 ',' 或 '}'
    private static String extractValue(String json, String key) {
        int keyPosition = json.indexOf("\"" + key + "\"");
        if (keyPosition < 0) return null;
        int colon = json.indexOf(':', keyPosition);
        if (colon < 0) return null;

        // Leading whitespace after the colon is skipped, but trailing whitespace before the stop
        // character is kept, so callers trim.
        int start = colon + 1;
        while (start < json.length() && Character.isWhitespace(json.charAt(start))) {
            start++;
        }

        boolean inString = false;
        int end = start;
        while (end < json.length()) {
            char c = json.charAt(end);
            // A quote toggles string mode unless a backslash precedes it, so commas and braces
            // inside quoted text do not end the value; for `: "a,b" ,` the result is `"a,b" `.
            if (c == '"' && (end == start || json.charAt(end - 1) != '\\')) {
                inString = !inString;
            } else if (!inString && (c == ',' || c == '}')) {
                break;
            }
            end++;
        }
        return json.substring(start, end);
    }

    public static long getMinRefreshIntervalMs(String featuresJson, String featureName) {
        if (isBlank(featuresJson) || isBlank(featureName)) return 0L;
        String daily = extractObject(featuresJson, featureName);
        if (daily == null || !isEnabled(daily)) return 0L;
        String value = extractValue(daily, "min_refresh_interval_ms");
        if (value == null) return 0L;
        try {
            // Negative numbers clamp to 0. For example,
            // {"daily":{"enable":true,"min_refresh_interval_ms":60000}} returns 60000, because the
            // value scan stops at the closing brace.
            return Math.max(0L, Long.parseLong(value.trim()));
        } catch (Exception ignored) {
            return 0L;
        }
    }

    public static boolean isEnabledForScene(String featuresJson, String featureName, String scene) {
        if (isBlank(featuresJson) || isBlank(featureName) || isBlank(scene)) return false;
        String section = extractObject(featuresJson, featureName);
        if (section == null || !isEnabled(section)) return false;

        String targetScene = normalizeScene(scene);
        if (targetScene == null) return false;

        String scenes = extractArray(section, "scene");
        // A missing or empty scene array means the section applies to every scene.
        if (scenes == null || scenes.trim().isEmpty()) return true;
        // Only non-empty quoted entries are compared, after trimming and lower-casing, so scene "
        // HOME " matches ["home"].
        Matcher matcher = QUOTED_STRING_PATTERN.matcher(scenes);
        while (matcher.find()) {
            if (targetScene.equals(normalizeScene(matcher.group(1)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEnabled(String section) {
        String value = extractValue(section, "enable");
        if (value == null) return false;
        value = unquote(value.trim());
        // Accepts true in any case or 1, with or without quotes; anything else, including a
        // missing key, counts as off.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String normalizeScene(String scene) {
        if (isBlank(scene)) return null;
        return scene.trim().toLowerCase(Locale.US);
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }
}
