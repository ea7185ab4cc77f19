package files;

import java.nio.charset.StandardCharsets;

/** Text from the bytes of a cached API response (as FileUtils.writeBytes stored it). */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String asString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
