/*
 * Handles search: local keyword history in PreferenceStore, server logging of keywords, pack and
 * sticker search passed to other APIs, and search suggestions. History is a string array under one
 * key, newest first and capped at ten entries. recordKeyword updates it and then logs the keyword
 * to the server. fetchSuggestions first delivers a history-only entry with flag 1, then requests
 * suggestions and turns each tag into an entry with flag 0. It puts a history entry with flag 2 in
 * front, or flag 3 when no tags came back or the request failed.
 */
package tenor;

import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.DisplayUtils;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pojo.OnlineTag;
import com.bratelio.sticker.pojo.SearchSuggest;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.listener.ItemListener;
import app.storage.PreferenceStore;
import app.flavor.FlavorFlags;
import remoteconfig.AppConfig;
import app.sticker5.ServiceLocator;
import log.Logger2;

public abstract class SearchApi {
    private static final String TAG = "Api.Search";
    private static final String KEY_EXTRA_HISTORY = "history";
    private static final String SEARCH_HISTORY_KEY = "SearchHistory";
    private static final int MAX_HISTORY_SIZE = 10;

    /**
     * 读取 search suggestions 需要 @see {@link #fetchSuggestions(boolean, ItemListener)}
     */
    static List<SearchSuggest> parseSuggestions(final String json, boolean withHistory) {
        return buildResults(json, withHistory);
    }

    /**
     * 不同flag, 有不同作用
     */
    static SearchSuggest createSuggestWithFlag(int flag) {
        return createHistorySuggest(flag);
    }

    private static List<SearchSuggest> buildResults(String json, boolean withHistory) {
        // Each tag becomes a suggestion with flag 0, its name as key, its counts, and its image
        // URL when present. With history, a history entry goes at index 0: flag 2 when tags were
        // parsed, flag 3 when none were. For example, zero parsed tags give a single entry with
        // flag 3.
        Logger2.debug(TAG, "buildResults:OnlineTag " + json);
        List<OnlineTag> tags = new LinkedList<>(ModelParser.createModels(json, OnlineTag.class));
        List<SearchSuggest> results = new ArrayList<>();
        for (OnlineTag tag : tags) {
            SearchSuggest suggest = new SearchSuggest();
            suggest.setFlag(0);
            suggest.setKey(tag.getName());
            suggest.setSearchCount(tag.getSearchCount());
            suggest.setSearchCountText(tag.getSearchCountText());
            results.add(suggest);

            if (!StringUtils.isEmpty(tag.getImageUrl())) {
                suggest.setImageUrl(tag.getImageUrl());
            }
        }
        if (withHistory) {
            results.add(0, createHistorySuggest(CollectionUtils.isEmptyCollection(results) ? 3 : 2));
        }
        return results;
    }

    /**
     * 清空历史
     */
    public static void clearHistory() {
        PreferenceStore.getInstance().remove(SEARCH_HISTORY_KEY);
    }

    public static List<String> loadHistory() {
        // Returns a mutable copy, so callers can change the list without touching the stored
        // array.
        String[] array = PreferenceStore.getInstance().getStringArray(SEARCH_HISTORY_KEY);
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * 返回最近搜索历史
     */
    private static SearchSuggest createHistorySuggest(int flag) {
        List<String> history = loadHistory();
        // Besides the flag, the only content is the history list, stored under the history extra
        // key.
        SearchSuggest search = new SearchSuggest();
        search.setFlag(flag);
        search.getExtras().putExtra(KEY_EXTRA_HISTORY, history);
        return search;
    }

    /**
     * 写入搜索历史
     */
    public static void recordKeyword(String keywords) {
        // Moves the keyword to the front, removing an earlier copy, and keeps the newest ten.
        // Example: [a, b, c] with b gives [b, a, c]; ten entries plus a new one make eleven, and
        // the list is cut to the first ten, so the oldest is dropped. Failures are swallowed so
        // the server log below still runs.
        try {
            String[] array = PreferenceStore.getInstance().getStringArray(SEARCH_HISTORY_KEY);
            List<String> histories = new ArrayList<>(Arrays.asList(array));
            histories.remove(keywords);
            histories.add(0, keywords);
            histories = CollectionUtils.sizeOf(histories) > MAX_HISTORY_SIZE
                    ? histories.subList(0, MAX_HISTORY_SIZE)
                    : histories;
            PreferenceStore.getInstance().putArray(SEARCH_HISTORY_KEY, histories.toArray());
        } catch (Throwable e) {
            // ignore exception
        }

        // The history above stores the keyword as passed; trimming and the empty check apply only
        // to the server log.
        keywords = StringUtils.trimOrEmpty(keywords);
        if (StringUtils.isEmpty(keywords)) {
            return;
        }

        // The id is a hash of the lowercased keyword, so keywords that differ only in case share
        // one id. It fills the {id} placeholder in the path and is also sent in the body.
        final String id = DisplayUtils.hash(keywords.toLowerCase());
        Logger2.debug(TAG, "recordSearchKeywords: keywords=" + keywords + "; id=" + id);

        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("flag", 3);
        body.put("group", 97);
        body.put("name", keywords);

        Map<String, String> bindings = new HashMap<>();
        bindings.put("id", id);

        Map<String, Object> headers = new LinkedHashMap<>();
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            AppConfig config = ServiceLocator.getService(AppConfig.class);
            headers.put("client_ver", config.getClientVersion());
        }

        // The outcome is only logged; nothing is reported back to the caller.
        HttpApiHelper.post("/r/t/tag/{id}/searchLog", headers, body, bindings, false, 0L, new ResultCallback() {
            @Override
            public void onFailure(Result result) {
                Logger2.debug(TAG, "fail:" + result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger2.debug(TAG, "success");
            }
        });
    }

    public static void searchPacks(String keywords, String siteId, boolean hideLoadingView, boolean cacheOnly,
                                   final String extra, boolean ascRank, ItemListener listener) {
        // Passes the pack search path to RalmeLorApi, which delivers results to the listener.
        RalmeLorApi.loadRalmeLorList(keywords, siteId,
                hideLoadingView, cacheOnly,
                "/r/p/packs/list/search", extra,
                null, 0L, ascRank, listener);
    }

    public static void searchStickers(final String keywords, boolean keepOrder,
                                      final String extra, boolean hideLoadingView,
                                      final ItemListener listener) {
        // Passes the sticker search path to OnlineStickerApi, which delivers results to the
        // listener.
        OnlineStickerApi.loadStickerList(keywords, null,
                "/r/s/stickers/list/search",
                false, "", extra,
                1,
                hideLoadingView, keepOrder,
                false, listener);
    }

    /**
     * 读取搜索建议, 包含本地搜索历史记录
     */
    public static void loadSuggestions(ItemListener listener) {
        fetchSuggestions(true, listener);
    }

    /**
     * 获取热门标签（或搜索建议）列表
     *
     * @param withHistory 加载时是否包含历史记录
     */
    public static void fetchSuggestions(final boolean withHistory, final ItemListener listener) {
        // The history entry is sent first with reset and hasMore set to true, so history shows
        // before the network replies. The later success call resets the list again with the full
        // result.
        if (withHistory && listener != null) {
            listener.onItemsChanged(true, true,
                    Collections.singletonList(createHistorySuggest(1)));
        }
        try {
            Map<String, Object> param = new LinkedHashMap<>();
            // The meme-text flavor requests page 0 and every other flavor requests page 1.
            if(FlavorFlags.isMemeText()){
                param.put("page", 0);
            }else{
                param.put("page",1);
            }

            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                AppConfig config = ServiceLocator.getService(AppConfig.class);
                param.put("client_ver", config.getClientVersion());
            }

            HttpApiHelper.get("/r/t/tags/searchSuggest", param, null, true, 0L, new ResultCallback() {
                @Override
                public void onSuccess(Result result) {
                    List<SearchSuggest> suggests = parseSuggestions(result.getContent(), withHistory);
                    if (listener != null) {
                        listener.onItemsChanged(true, false, suggests);
                    }
                }

                @Override
                public void onFailure(Result result) {
                    Logger2.info(TAG, "suggest 0: " + result.getMsg());

                    if (listener != null) {
                        // When history was requested, a failure still hands the listener the
                        // history, with flag 3.
                        List<SearchSuggest> suggestList = withHistory
                                ? Collections.singletonList(createSuggestWithFlag(3))
                                : Collections.<SearchSuggest>emptyList();
                        listener.onItemsFailed(suggestList, result.getMsg());
                    }
                }
            });
        } catch (Throwable e) {
            // Errors while building or sending the request are reported the same way as a failed
            // response.
            if (listener != null) {
                List<SearchSuggest> suggestList = withHistory
                        ? Collections.singletonList(createHistorySuggest(3))
                        : Collections.<SearchSuggest>emptyList();
                listener.onItemsFailed(suggestList, e.getMessage());
            }
        }
    }
}
