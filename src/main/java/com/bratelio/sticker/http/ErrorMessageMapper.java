/*
 * Turns a numeric error code into a user-facing message by picking an Android string resource for
 * each known code and reading it through the application context. The default message is resolved
 * first and then replaced when the code matches a listed case, so unknown codes fall back to the
 * default text. Result.getMsg delegates here, so the message a caller sees depends only on the
 * code and not on the text the server sent.
 */
package com.bratelio.sticker.http;

import core.AppContext;
import com.calrolin.libs.network.R;

// "1. 错误码和 提示文本的映射
//2. 需要一个从错误码转换到展示文本的映射关系，这个映射关系是写在代码中的"
public abstract class ErrorMessageMapper {

    public static String getMessageForCode(int code) {
        // The default is resolved on every call, even when a case below replaces it, so each
        // lookup reads at least one resource.
        final String defaultValue = resolveString(R.string.error_msg_default);
        String msg = defaultValue;
        // Codes not listed, such as 0 or 10007, leave msg at the default; 10000 also has its own
        // message even though Result treats it as success.
        switch (code) {
            case 10000:
                msg = resolveString(R.string.error_msg_10000);
                break;
            case 10001:
                msg = resolveString(R.string.error_msg_10001);
                break;
            case 10002:
                msg = resolveString(R.string.error_msg_10002);
                break;
            case 10003:
                msg = resolveString(R.string.error_msg_10003);
                break;
            case 10004:
                msg = resolveString(R.string.error_msg_10004);
                break;
            case 10005:
                msg = resolveString(R.string.error_msg_10005);
                break;
            case 10006:
                msg = resolveString(R.string.error_msg_10006);
                break;
            case 20001:
                msg = resolveString(R.string.error_msg_20001);
                break;
            case 20002:
                msg = resolveString(R.string.error_msg_20002);
                break;
            case 20003:
                msg = resolveString(R.string.error_msg_20003);
                break;
            case 20004:
                msg = resolveString(R.string.error_msg_20004);
                break;
            case 20005:
                msg = resolveString(R.string.error_msg_20005);
                break;
            case 20006:
                msg = resolveString(R.string.error_msg_20006);
                break;
            case 11001:
                msg = resolveString(R.string.error_msg_11001);
                break;
            case 11002:
                msg = resolveString(R.string.error_msg_11002);
                break;
            case 30001:
                msg = resolveString(R.string.error_msg_30001);
                break;
            case 30002:
                msg = resolveString(R.string.error_msg_30002);
                break;
            case 30003:
                msg = resolveString(R.string.error_msg_30003);
                break;
        }
        return msg;
    }

    /**
     * Reads through whatever context AppContext.get() returns, so it needs that context to be
     * available when a message is requested.
     */
    private static String resolveString(int stringRes) {
        return AppContext.get().getString(stringRes);
    }
}
