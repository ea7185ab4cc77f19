package com.bratelio.sticker.http;

import android.content.Context;

import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger2;

/**
 * Tells the server which tags a user met and how (for example "view" when a sticker detail with
 * those tags is shown), one log call per tag, the way SearchApi logs a searched keyword
 * ("/r/t/tag/{id}/searchLog"). Failures are only logged.
 */
public final class TagViewReporter {
    private static final String TAG = "Api.TagView";

    private TagViewReporter() {
    }

    public static void report(Context context, String action, List tags) {
        if (context == null || StringUtils.isEmpty(action) || tags == null) {
            return;
        }
        for (Object item : tags) {
            String name = item == null ? "" : StringUtils.trimOrEmpty(String.valueOf(item));
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            // The same id as a searched keyword, so both logs count against one tag.
            String id = DisplayUtils.hash(name.toLowerCase());
            Map<String, Object> body = new HashMap<>();
            body.put("id", id);
            body.put("name", name);
            Map<String, String> bindings = new HashMap<>();
            bindings.put("id", id);
            HttpApiHelper.post("/r/t/tag/{id}/" + action + "Log", null, body, bindings, false, 0L, new ResultCallback() {
                @Override
                public void onFailure(Result result) {
                    Logger2.debug(TAG, "fail: " + result.getMsg());
                }

                @Override
                public void onSuccess(Result result) {
                }
            });
        }
    }
}
