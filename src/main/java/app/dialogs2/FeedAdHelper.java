/*
 * Inserts ad items into a new page of feed items at positions taken from a per-portal remote JSON
 * config of start and interval. insertFeedAd reads the config through getConfig and passes it to
 * insertAds. insertAds walks the page, counting wide items as span cells, and at each due position
 * asks AdConfig2 for an ad keyed by a portal slot id from getSlotId plus the absolute feed index.
 * Items already loaded (the source list) set the phase, so spacing carries on across pages.
 */
package app.dialogs2;

import app.ads2.AdConfig2;
import app.config2.RemoteConfigLoader;
import app.sticker.item.AdItem;
import app.sticker.item.WideItem;

import ads.model.AdInfo;

import com.bratelio.sticker.utils.StringUtils;

import feed.items.FeedItem;

import java.util.ArrayList;
import java.util.List;

import log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedAdHelper {

    /**
     * Maps a portal and the count of ads already placed (0-based) to a slot id. Each portal has
     * its own ids, and any count past the last id reuses it: sticker_online with 0, 1, 2, 5 gives
     * sl1, sl2, sl3, sl3. pack_online reaches pl3 only when AdConfig2.isPackFeedSupportPl3 is
     * true. An unknown portal gets sl2.
     */
    private static String getSlotId(String portal, int adImideCount) {
        if (StringUtils.equalsText(portal, "sl_gp_group")) {
            if (adImideCount == 0) {
                return "sl1";
            } else if (adImideCount == 1) {
                return "sl2";
            } else {
                return "sl3";
            }
        }else if(StringUtils.equalsText(portal, "pack_online")) {
            if(AdConfig2.isPackFeedSupportPl3()) {
                if (adImideCount == 0) {
                    return "pl1";
                } else if (adImideCount == 1) {
                    return "pl2";
                }else {
                    return "pl3";
                }
            }else {
                if (adImideCount == 0) {
                    return "pl1";
                } else {
                    return "pl2";
                }
            }
        }else if(StringUtils.equalsText(portal, "sticker_online")) {
            if (adImideCount == 0) {
                return "sl1";
            } else if (adImideCount == 1) {
                return "sl2";
            }else {
                return "sl3";
            }
        }else if(StringUtils.equalsText(portal, "bookmark_online")) {
            return "bl1";
        }else if(StringUtils.equalsText(portal, "home_card")) {
            if(adImideCount== 0) {
                return "hl1";
            }else {
                return "hl2";
            }
        }else if(StringUtils.equalsText(portal, "pack_related")) {
            if(adImideCount== 0) {
                return "prb1";
            }else if(adImideCount == 1) {
                return "prb2";
            }else {
                return "prb3";
            }
        }else if(StringUtils.equalsText(portal, "sticker_related")) {
            if(adImideCount== 0) {
                return "srb1";
            }else if(adImideCount == 1) {
                return "srb2";
            }else {
                return "srb3";
            }
        }else if(StringUtils.equalsText(portal, "make_page")) {
            if (adImideCount == 0) {
                return "ml1";
            } else if (adImideCount == 1) {
                return "ml2";
            }else {
                return "ml3";
            }
        }
        return "sl2";
    }


    public static FeedAdConfig getConfig(String portal){
        try {
            String ignoreFBAdShow = RemoteConfigLoader.getInstance().getAdFeedConf();
            JSONObject jsonObject = new JSONObject(ignoreFBAdShow);
            // A portal with no entry gets null, which turns insertion off, except sl_gp_group,
            // which falls back to start 1 and interval 3.
            JSONObject object = jsonObject.optJSONObject(portal);
            if(object == null) {
                if(StringUtils.equalsText(portal, "sl_gp_group")) {
                    return new FeedAdConfig(1, 3);
                }
                return null;
            }
            // A missing or non-integer start or interval, or malformed JSON, throws JSONException
            // and also yields null.
            int start = object.getInt("start");
            int interval = object.getInt("interval");
            return new FeedAdConfig(start, interval);
        } catch (JSONException e) {

        }
        return null;
    }

    private static int insertAds(String portal, FeedAdConfig posConf, List<FeedItem> srcList, List<FeedItem> targetList, int span) {
        // A negative start or an interval below 1 disables ads; the interval guard also keeps the
        // modulo below from dividing by zero.
        if(posConf == null || posConf.start < 0 || posConf.interval < 1) return 0;

        // Config values are in logical rows and are scaled to grid cells: start 1 and interval 3
        // with span 2 become start 2 and interval 6.
        int start = posConf.start * span;
        int interval = posConf.interval * span;
        if(!srcList.isEmpty()) {
            start = 0;
        }
        // After the loop this equals the number of ads in srcList minus one, so adImideCount + 1
        // is the index of the next slot id.
        int adImideCount = -1;
        if(!srcList.isEmpty()) {
            // count the span taken since the last ad already in the source list
            int count = 0;
            for(FeedItem item : srcList) {
                if(item instanceof AdItem) {
                    adImideCount++;
                    count = 0;
                }else if(item instanceof WideItem) {
                    count+= span;
                }else {
                    count++;
                }
            }
            // The cells still owed before the next ad. With interval 6 and 4 cells since the last
            // ad, start is 2, so the first ad goes at page index 2 when there are no wide items.
            start = interval - count;
        }

        int inserted = 0;
        // Iterates over a copy because targetList grows as ads go in; i indexes the original
        // items, and i + inserted is the live position.
        List<FeedItem> targetCopy = new ArrayList<>(targetList);
        int widthOffset = 0;
        for(int i=0; i< targetCopy.size(); i++) {
            // The test uses the offset from earlier items only, since the current wide item adds
            // its extra cells after the test. Trace with span 2, start 0, interval 4 and a wide
            // item at 0: i=0 is a hit, the offset becomes 1, i=1 and i=2 miss, and i=3 hits.
            boolean insertPos = (i -start + widthOffset) % interval == 0;
            if(targetCopy.get(i) instanceof WideItem) {
                widthOffset += (span - 1);
            }
            // Items before start still add to widthOffset above, so wide items there shift later
            // positions.
            if((i - start) < 0) {
                continue;
            }
            if(!insertPos) continue;
            // An ad is never placed right in front of an existing ad item.
            if(targetCopy.get(i) instanceof AdItem) continue;

            String slotId = getSlotId(portal, adImideCount + 1);
            // Builds the key from the slot id and the absolute feed position. With 20 loaded
            // items, i=3 and one ad already inserted, this gives "sl2#24".
            String key = slotId + "#" + (srcList.size() + i + inserted);
            AdInfo adInfo = AdConfig2.getAdInfo(key);

            // If there is no valid ad, the position is skipped and the next chance comes a whole
            // interval later; adImideCount does not advance, so the same slot id is asked for
            // again.
            if(adInfo != null && adInfo.isValid()) {
                targetList.add(i + inserted, new AdItem(adInfo));
                inserted++;
                adImideCount++;
            }
        }
        return inserted;
    }

    /**
     * Mutates targetList in place and returns how many ads were added; inputList is only read and
     * measured.
     */
    public static int insertFeedAd(String portal, List<FeedItem> inputList, List<FeedItem> targetList, int span) {
        FeedAdConfig posConf = getConfig(portal);
        Logger2.info("FeedAdHelper", "insertFeedAd: portal=" + portal + "; posConf=" + posConf + "; srcList=" + inputList.size() + "; newList=" + targetList.size());
        return insertAds(portal, posConf,inputList,targetList, span);
    }

    /**
     * start and interval are in logical rows, before insertAds scales them by span.
     */
    public static class FeedAdConfig {

        public int start;

        public int interval;

        FeedAdConfig(int start, int interval) {
            this.start = start;
            this.interval = interval;
        }

        @Override
        public String toString() {
            return "FeedAdConfig{" +
                    "start=" + start +
                    ", interval=" + interval +
                    '}';
        }
    }
}
