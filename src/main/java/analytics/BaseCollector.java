/*
 * Shared base for the analytics collectors that decides which event names may be sent and where
 * the sending work runs. A name is allowed when the remote event config does not list it under
 * "exclude" and it matches an entry in eventNames. The answer is computed once per name and kept
 * in decisionCache for every subclass. Subclasses wrap each send in a NamedTask passed to runTask,
 * then call isAllowedCached inside the task before calling their SDK.
 */
package analytics;

import app.config2.RemoteConfigLoader;

import android.content.Context;

import collector.StatsCollector;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class BaseCollector extends StatsCollector {
    /**
     * Known event-name entries checked in list order by isAllowed, where a name passes on the
     * first entry accepted by StringUtils.startsWithText. Entries that appear more than once do
     * not change the outcome, since the scan stops at the first match.
     */
    static final List eventNames = new ArrayList();
    /**
     * Per-name allow decisions shared by all collector instances and never cleared, so a later
     * change to the remote exclude list does not affect names already decided in this process.
     */
    static HashMap<String, Boolean> decisionCache = new HashMap<>();

    static {
        eventNames.add("User");
        eventNames.add("WAPack");
        eventNames.add("StickerPop");
        eventNames.add("Search");
        eventNames.add("TextMaker");
        eventNames.add("PackEdit");
        eventNames.add("Mine");
        eventNames.add("Main");
        eventNames.add("Market");
        eventNames.add("Detail");
        eventNames.add("WhatsApp");
        eventNames.add("Stickers");
        eventNames.add("Ad");
        eventNames.add("AD");
        eventNames.add("ad");
        eventNames.add("Packs");
        eventNames.add("Browse");
        eventNames.add("Install");
        eventNames.add("Rate");
        eventNames.add("PackDetail");
        eventNames.add("Pack");
        eventNames.add("GOGP");
        eventNames.add("Flash");
        eventNames.add("Report");
        eventNames.add("Text");
        eventNames.add("Scanner");
        eventNames.add("Base");
        eventNames.add("StickerList");
        eventNames.add("StickerDetail");
        eventNames.add("StickerTagList");
        eventNames.add("Share");
        eventNames.add("Login");
        eventNames.add("Noti");
        eventNames.add("StickerChoose");
        eventNames.add("StickerMaker");
        eventNames.add("StickerPreview");
        eventNames.add("LB");
        eventNames.add("PackInfoSupply");
        eventNames.add("Subject");
        eventNames.add("SubjectMaker");
        eventNames.add("Preset");
        eventNames.add("Share");
        eventNames.add("Designer");
        eventNames.add("StatusList");
        eventNames.add("StatusDetail");
        eventNames.add("SFloat");
        eventNames.add("STag");
        eventNames.add("StickerMixList");
        eventNames.add("StickerTagList");
        eventNames.add("Style");
        eventNames.add("MainPop");
        eventNames.add("PhotoCut");
        eventNames.add("PhotoEdit");
        eventNames.add("PhotoSave");
        eventNames.add("PhotoPack");
        eventNames.add("MemeEditor");
        eventNames.add("MemeSave");
        eventNames.add("Game");
        eventNames.add("Explore");
        eventNames.add("Api");
        eventNames.add("MainMenu");
        eventNames.add("PackMixList");
        eventNames.add("Http");
        eventNames.add("HttpApi");
        eventNames.add("Group");
        eventNames.add("Page");
        eventNames.add("RemoteConfig");
        eventNames.add("ImagePicker");
        eventNames.add("StickerGallery");
        eventNames.add("ChatGroup");
        eventNames.add("AnimMaker");
        eventNames.add("AnimTemplate");
        eventNames.add("MainHover");
        eventNames.add("MainShrink");
        eventNames.add("EmotionText");
        eventNames.add("EmotionEditor");
        eventNames.add("EmotionTemplate");
        eventNames.add("EditorSave");
        eventNames.add("EmotionChoose");
        eventNames.add("ChatMessage");
        eventNames.add("TenorTrend");
        eventNames.add("TenorSearch");
        eventNames.add("TenorSugg");
        eventNames.add("KlipySugg");
        eventNames.add("Guide");
        eventNames.add("Taichi");
        eventNames.add("DownloadTips");
        eventNames.add("JoinGroup");
        eventNames.add("DownloadTips");
        eventNames.add("HowfindDlg");
        eventNames.add("HowuseDlg");
        eventNames.add("DownloadDlg");
        eventNames.add("AddDlg");
        eventNames.add("Social");
        eventNames.add("Settings");
        eventNames.add("Notice");
        eventNames.add("fb");
        eventNames.add("Recombine");
        eventNames.add("BookmarkDetail");
        eventNames.add("Bookmarks");
        eventNames.add("Bookmark");
        eventNames.add("diversion");
        eventNames.add("Footer");
        eventNames.add("Permission");
        eventNames.add("MEME");
        eventNames.add("Mask");
        eventNames.add("NGallery");
        eventNames.add("TextChoose");
        eventNames.add("DIYMaker");
        eventNames.add("BookmarkPicker");
        eventNames.add("PackList");
        eventNames.add("MakePack");
        eventNames.add("CMP");
        eventNames.add("WA");
        eventNames.add("Wa");
        eventNames.add("App");
        eventNames.add("NewPack");
        eventNames.add("MixSticker");
        eventNames.add("Sticker");
        eventNames.add("Text");
        eventNames.add("DeleteUser");
        eventNames.add("More");
        eventNames.add("FromGallery");
        eventNames.add("GalleryChoose");
        eventNames.add("Gallery");
        eventNames.add("TagStickers");
        eventNames.add("TagList");
        eventNames.add("Tag");
        eventNames.add("Dev");
        eventNames.add("ToolPush");
        eventNames.add("External");
        eventNames.add("TagChoose");
        eventNames.add("NewUser");
        eventNames.add("HDSticker");
        eventNames.add("Retain");
        eventNames.add("Camera");
        eventNames.add("Obtenia");
        eventNames.add("Make");
        eventNames.add("StickerPop");
        eventNames.add("SimpleMaker");
        eventNames.add("Emoji");
        eventNames.add("MixEmoji");
        eventNames.add("Tool");
        eventNames.add("Quit");
        eventNames.add("Emoji");
        eventNames.add("Avatar");
        eventNames.add("DeepLink");
        eventNames.add("Open");
        eventNames.add("SmartPack");
        eventNames.add("PI");
    }

    /**
     * Facebook, Firebase and Flurry collectors do not override this, so errors sent through
     * Stats.onError reach them as a no-op.
     */
    @Override
    public void onError(Context ctx, Throwable er) {
    }

    BaseCollector(boolean enabled, boolean debugEnabled) {
        super(enabled, debugEnabled);
    }

    // Events excluded by the remote config are dropped; the rest must match one of the known names
    boolean isAllowed(String s) {
        try {
            // Any failure here is swallowed by the catch, such as empty or malformed config text
            // or a missing "exclude" array, and the check falls through to the name list, so a bad
            // config excludes nothing.
            JSONArray jSONArray = new JSONObject(RemoteConfigLoader.getInstance().getEventConf()).getJSONArray("exclude");
            for (int i = 0; i < jSONArray.length(); i++) {
                // Exclusion needs an exact, case-sensitive match of the whole name: excluding
                // "Share" blocks "Share" but not "Share_Click".
                if (jSONArray.getString(i).equals(s)) {
                    return false;
                }
            }
        } catch (Exception unused) {
        }
        // Reached when the name is not excluded; if no entry matches, the loop ends and the name
        // is rejected, so such an event is sent by no collector.
        Iterator it = eventNames.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            if (StringUtils.startsWithText(s, (String) it.next())) {
                return true;
            }
        }
    }

    // Keeps the work off the main thread
    void runTask(ThreadUtils.NamedTask task) {
        // On the main thread the task is handed to ThreadUtils.runOffMainThread and this returns
        // without waiting; on any other thread it runs synchronously before runTask returns.
        if (DisplayUtils.isMainThread()) {
            ThreadUtils.runOffMainThread(task);
        } else {
            task.execute();
        }
    }

    /**
     * Both true and false results are cached, so an excluded name stays blocked and the remote
     * config is parsed only on the first check of each name.
     */
    boolean isAllowedCached(String eventName) {
        Boolean bool = decisionCache.get(eventName);
        if (bool != null) {
            return bool;
        }
        boolean isAllowed = isAllowed(eventName);
        decisionCache.put(eventName, Boolean.valueOf(isAllowed));
        return isAllowed;
    }
}
