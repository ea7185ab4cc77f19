/*
 * Loads tag lists page by page using cursors and keeps per-key state in three synchronized
 * collections: the next cursor or the marker "end", a page count, and the keys with a load in
 * flight. loadTagList claims the key in loadingKeys, reads the cursor, then either loads bundled
 * default tags after a delay or requests /r/t/tags. The path that removes the key from loadingKeys
 * reports to the listener and advances the state; a path that finds the key already gone does
 * nothing. Bundled tags from an asset file are used when delayed loading is on or when a reset
 * request fails.
 */
package tenor;

import remoteconfig.AppConfig;

import android.util.Pair;

import app.analytics2.Analytics;
import core.AppContext;
import app.listener.ItemListener;
import app.sticker5.ServiceLocator;

import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pojo.OnlineTag;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import log.Logger2;

public abstract class TagListApi {
    private static final String TAG = "Api.Http.Tag";

    /**
     * Maps each key to the id after which the next page starts, or to "end" once no more pages are
     * expected.
     */
    private static Map<String, String> cursorMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Maps each key to the page number of the next request; it advances only after a successful
     * page.
     */
    private static final Map<String, Integer> pageCounts = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Keys with a load in flight. add refuses a second load for the same key, and each path that
     * finishes a load removes the key before reporting.
     */
    private static Set<String> loadingKeys = Collections.synchronizedSet(new HashSet<String>());

    static Map<String, Integer> getPageCounts() {
        return pageCounts;
    }

    static Map<String, String> getCursors() {
        return cursorMap;
    }

    static Set<String> getLoadingKeys() {
        return loadingKeys;
    }

    static List<OnlineTag> parseTagsFrom(final String json) {
        return parseTags(json);
    }

    static List<OnlineTag> getDefaultTags() {
        return loadDefaultTags();
    }

    private static Map<String, Object> buildParams(String cursor) {
        Map<String, Object> paramsWithCursor = new LinkedHashMap<>();

        // Each request asks for 30 tags, which is also the threshold onSuccess uses to decide
        // whether more pages exist. The after cursor is sent only when one is stored.
        paramsWithCursor.put("limit", 30);
        if (!StringUtils.isEmpty(cursor)) {
            paramsWithCursor.put("after", cursor);
        }
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            AppConfig config = ServiceLocator.getService(AppConfig.class);
            paramsWithCursor.put("client_ver", config.getClientVersion());
        }
        return paramsWithCursor;
    }

    private static List<OnlineTag> parseTags(String json) {
        return ModelParser.createModels(json, OnlineTag.class);
    }

    private static boolean tryDelayedLoad(String key, boolean reset, ItemListener itemListener) {
        // When delayed loading is configured, posts a load of the bundled tags 200 ms later and
        // returns true so the network request is skipped. The posted task runs only if it still
        // holds the key. It reports the tags with hasMore true, then marks the key ended, so the
        // next non-reset call gets an empty page.
        if (ServiceLocator.getService(AppConfig.class).isDelayedLoad()) {
            ThreadUtils.postDelayed(() -> {
                if (loadingKeys.remove(key)) {
                    try {
                        List<OnlineTag> result = loadDefaultTags();
                        itemListener.onItemsChanged(reset, true, result);
                        // put end to cache
                        cursorMap.put(key, "end");
                    } catch (Throwable e) {
                        itemListener.onItemsFailed(Collections.<OnlineTag>emptyList(), e.getMessage());
                    }
                }
            }, 200L);
            return true;
        }
        return false;
    }

    /**
     * first String => cursor
     * second Integer => pageCount
     */
    private static Pair<String, Integer> getCursorPair(String key, boolean reset) {
        String cursor = "";
        int pageNo = 1;
        // The stored cursor is used when it exists and reset is false, with the stored page when
        // one exists. Otherwise loading starts at page 1 with no cursor.
        if (cursorMap.get(key) != null && !reset) {
            cursor = cursorMap.get(key);
            Integer storedPage = pageCounts.get(key);
            pageNo = storedPage != null ? storedPage.intValue() : 1;
        }

        return new Pair<>(cursor, pageNo);
    }

    private static List<OnlineTag> loadDefaultTags() {
        // Reads the whole default_hd_tag.json asset into a byte array sized by available() and
        // parses it; any read or parse failure yields an empty list.
        List<OnlineTag> tags = new ArrayList<>();
        try (InputStream stream = AppContext.get().getAssets().open("default_hd_tag.json")) {
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            tags.addAll(parseTags(new String(bytes)));
        } catch (Throwable e) {
            // ignore
        }
        return tags;
    }

    public static void loadTagList(final String key, final boolean reset, boolean remoteFirst, final ItemListener listener) {
        // A second call for a key that is already loading returns at once without notifying the
        // listener.
        if (!loadingKeys.add(key)) {
            return;
        }

        final Pair<String, Integer> cursorPair = getCursorPair(key, reset);

        // An ended key gets an empty page with hasMore false and releases the key without a
        // request. A reset skips this check because getCursorPair then returns no cursor.
        if (!reset && StringUtils.equalsText(cursorPair.first, "end")) {
            if (listener != null) {
                listener.onItemsChanged(reset, false, Collections.<OnlineTag>emptyList());
            }
            loadingKeys.remove(key);
            return;
        }

        final Map<String, Object> paramsWithCursor = buildParams(cursorPair.first);
        Logger2.debug(TAG, "loadTagList: /r/t/tags; param=" + paramsWithCursor);

        try {
            Analytics.logEvent("Api_Tag_Request");
            // The delayed path keeps the key claimed; its posted task releases it.
            if(tryDelayedLoad(key, reset, listener)){
                return;
            }
            HttpApiHelper.get("/r/t/tags", paramsWithCursor, null,
                    true, 0L, new ResultCallback() {
                        @Override
                        public void onSuccess(Result helperResult) {
                            // Ignores the reply when another path has already released the key.
                            if (!getLoadingKeys().remove(key)) {
                                return;
                            }

                            try {
                                List<OnlineTag> results = parseTagsFrom(helperResult.getContent());
                                // A page of 30 or more tags means more may follow. Example: 30
                                // tags whose last id is 812 store cursor "812", which becomes the
                                // next after parameter; 12 tags store "end". The page count then
                                // moves one past the page just loaded.
                                final boolean hasMore = CollectionUtils.sizeOf(results) >= 30;
                                if (listener != null) {
                                    listener.onItemsChanged(reset, hasMore, results);
                                }

                                getCursors().put(key, hasMore ? String.valueOf(results.get(CollectionUtils.sizeOf(results) - 1).getId()) : "end");

                                // 写入缓存
                                getPageCounts().put(key, cursorPair.second + 1);
                            } catch (Throwable e) {
                                Logger2.warn(TAG, "loadTagList 0: ", e);
                                // A parse failure reports an error but leaves the cursor and page
                                // unchanged, so the next call retries the same page.
                                if (listener != null) {
                                    listener.onItemsFailed(Collections.<OnlineTag>emptyList(), helperResult.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Result helperResult) {
                            if (!getLoadingKeys().remove(key)) {
                                return;
                            }

                            // A failed reset falls back to the bundled tags and marks the key
                            // ended. A failed next page reports an error and keeps the cursor, so
                            // a later call retries it.
                            if (reset) {
                                getCursors().put(key, "end");
                                if (listener != null) {
                                    listener.onItemsChanged(true, false, getDefaultTags());
                                }
                            } else {
                                Logger2.debug(TAG, "loadTagList 0: " + helperResult.getMsg());
                                if (listener != null) {
                                    listener.onItemsFailed(Collections.<OnlineTag>emptyList(), helperResult.getMsg());
                                }
                            }
                        }
                    });
        } catch (Throwable e) {
            Logger2.error(TAG, "loadTagList: ", e);
            // Exceptions thrown while starting the load release the key here, so later loads for
            // it are not refused.
            loadingKeys.remove(key);
            if (listener != null) {
                listener.onItemsFailed(Collections.<OnlineTag>emptyList(), e.getMessage());
            }
        }
    }
}
