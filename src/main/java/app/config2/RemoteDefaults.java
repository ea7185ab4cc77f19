/*
 * Supplies the built-in default values for the app's remote configuration, plus a few helpers that
 * read the device. getDefaultConfigMap builds a new key-to-value map on each call. The map mixes
 * numbers, booleans and JSON-encoded strings. It also pulls in the language-keyed sticker tags
 * from defaultStickerTags, the country-gated guide JSON from getSylaTiaConfig and the two mutable
 * static interval fields. getMoodStrings and getCountryCode read the device context and locale and
 * swallow every Throwable, returning an empty list or null instead. getWhatsappGroupLinks parses a
 * JSON array fetched through Firebase Remote Config and falls back to one built-in link when that
 * fails.
 */
package app.config2;

import core.AppContext;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import localized.DefaultValueHolder;
import localized.LanguageValue;
import org.json.JSONArray;
import org.json.JSONObject;
import superman.RemoteConfigBridge;

/**
 * Abstract and holding only static members, so it cannot be instantiated directly and is used
 * through the class name.
 */
public abstract class RemoteDefaults {

    // Loads the string-array resource that belongs to the given mood; unknown moods get the fallback array.
    static List getMoodStrings(String mood) {
        // Raw List; it stays empty if the lookup below throws, so callers get an empty list rather
        // than an exception.
        List moodData = new ArrayList();
        try{
            int resId;
            // A null mood makes the string switch throw NullPointerException, which the Throwable
            // catch absorbs, so null yields an empty list. Matching is exact and case-sensitive,
            // so "Love" falls to the default branch.
            switch (mood) {
                case "love":
                    resId = 2130903046;
                    break;
                case "happy":
                    resId = 2130903045;
                    break;
                case "angry":
                    resId = 2130903043;
                    break;
                case "sad":
                    resId = 2130903047;
                    break;
                default:
                    resId = 2130903044;
            }
            // Copies the resource array into moodData. If the context or the resource is
            // unavailable, the exception lands in the catch and the list is returned with nothing
            // added.
            moodData.addAll(Arrays.asList(AppContext.getContext().getResources().getStringArray(resId)));
        }catch (Throwable ignore){}

        return moodData;
    }

    /**
     * Per-language sticker tab definitions. The constructor takes the base JSON array, and each
     * chained addValue pairs a key (es, pt, hk, ko, ja, ar, de) with its own array. Every entry is
     * an object with a display title and a tag, and some carry a childTags array of sub-tags; for
     * example, the base Hello entry has three greetings. getDefaultConfigMap stores the result of
     * getValue under sticker_tab_tags.
     */
    public static final DefaultValueHolder defaultStickerTags =
            new LanguageValue("[{\"title\":\"LOVE❤️\",\"tag\":\"LOVE❤️\"},{\"title\":\"Animal🐱🐶 \",\"tag\":\"animal\"},{\"title\":\"Emoji🥰\",\"tag\":\"emoji\"},{\"title\":\"Flork\",\"tag\":\"flork\"},{\"title\":\"happy birthday\",\"tag\":\"happy birthday\"},{\"title\":\"Amen🙏\",\"tag\":\"amen\"},{\"title\":\"Hello\",\"tag\":\"hello\",\"childTags\":[\"good morning\",\"good afternoon\",\"good night\"]}]")
                .addValue("es", "[{\"title\":\"Flork\",\"tag\":\"flork espack\"},{\"title\":\"Animales🐱🐶\",\"tag\":\"动物西语\"},{\"title\":\"Personaje animado\",\"tag\":\"卡通西语\"},{\"title\":\"Te amo❤️\",\"tag\":\"te amo\"},{\"title\":\"Niños\",\"tag\":\"Niños\"},{\"title\":\"Meme\",\"tag\":\"meme es\"},{\"title\":\"Saludos\",\"tag\":\"Saludos\",\"childTags\":[\"buen día\",\"buenas tardes\",\"buenas noches\"]},{\"title\":\"jajajaja\",\"tag\":\"jajajaja\"}]")
                .addValue("pt", "[{\"title\":\"BOM DIA☀️\",\"tag\":\"bom dia\"},{\"title\":\"BOA NOITE🌛\",\"tag\":\"boa noite\"},{\"title\":\"AMOR💕\",\"tag\":\"Amor\",\"childTags\":[\"te amo\",\"coração\",\"beijos💋\"]},{\"title\":\"AMÉM🌻\",\"tag\":\"Amém\",\"childTags\":[\"Deus te proteja🙏\",\"Deus abençoe🤲\"]},{\"title\":\"FUTEBOL⚽️\",\"tag\":\"futebol\",\"childTags\":[\"palmeiras\",\"flamengo\",\"corinthians\"]},{\"title\":\"ENGRAÇADO🤣\",\"tag\":\"engraçado\"},{\"title\":\"EMOJI🥰\",\"tag\":\"emoji pt\"},{\"title\":\"MEME🤪\",\"tag\":\"meme pt\"},{\"title\":\"OBRIGADO🙏\",\"tag\":\"obrigado\",\"childTags\":[\"obrigado👦\",\"obrigada👧\"]},{\"title\":\"ANIMAÇÃO🤩\",\"tag\":\"desenho animado\",\"childTags\":[\"flork\",\"stich\",\"super pocoyo\"]}]")
                .addValue("hk", "[{\"title\":\"我愛你❤️\",\"tag\":\"我愛你❤️\"},{\"title\":\"搞笑😆\",\"tag\":\"搞笑\"},{\"title\":\"卡通\",\"tag\":\"卡通\",\"childTags\":[\"白爛貓\",\"麥兜\",\"柴狗君\",\"口水仔\"]},{\"title\":\"明星\",\"tag\":\"明星\"},{\"title\":\"金句\",\"tag\":\"金句\"},{\"title\":\"生日快乐\",\"tag\":\"生日快乐\"}]")
                .addValue("ko", "[{\"title\":\"인사말🙇\",\"tag\":\"인사말\",\"childTags\":[\"굿모닝\",\"굿나잇\",\"좋은 하루\",\"수고했어요\"]},{\"title\":\"일상톡🥰\",\"tag\":\"일상 톡\",\"childTags\":[\"고마워요\",\"화이팅\",\"사과\",\"오케이\"]},{\"title\":\"동물🤩\",\"tag\":\"동물들\",\"childTags\":[\"강아지\",\"곰\",\"토 끼\",\"개구리\",\"고양이\"]},{\"title\":\"축하🥳\",\"tag\":\"축하\",\"childTags\":[\"생일 축하\",\"명절 촉하\",\"특정 축하\"]},{\"title\":\"사랑❤️\",\"tag\":\"사랑❤️\",\"childTags\":[\"사랑해요\",\"하트\",\"뽀뽀\"]},{\"title\":\"운동💪\",\"tag\":\"스포츠/운동\"},{\"title\":\"꽃🌹\",\"tag\":\"꽃\"},{\"title\":\"기도🙏\",\"tag\":\"기도\"},{\"title\":\"커플👩❤️👨\",\"tag\":\"커플\"}]")
                .addValue("ja", "[{\"title\":\"デカ文字🔥\",\"tag\":\"デカ文字\"},{\"title\":\"やさしい猫🐱\",\"tag\":\"やさしい猫日常\"},{\"title\":\"ぶた🐷\",\"tag\":\"ぶた🐷\"},{\"title\":\"動物🐱🐶\",\"tag\":\"動物\"},{\"title\":\"人間👨👩\",\"tag\":\"人間\"},{\"title\":\"鬼滅の刃\",\"tag\":\"鬼滅の刃\"},{\"title\":\"ドラゴンボール\",\"tag\":\"ドラゴンボール\"},{\"title\":\"ワンピース🏴‍☠️\",\"tag\":\"ワンピース🏴‍☠️\"},{\"title\":\"ポケモン\",\"tag\":\"ポケモン\"},{\"title\":\"ちびまる子ちゃん\",\"tag\":\"ちびまる子ちゃん\"},{\"title\":\"がんばってね💪\",\"tag\":\"がんばってね\"},{\"title\":\"ごめんなさい🥺\",\"tag\":\"ごめんなさい\"},{\"title\":\"お誕生日おめでとう🍰\",\"tag\":\"お誕生日おめでとう\"}]")
                .addValue("ar", "[{\"title\":\"الحب❤️\",\"tag\":\"الحب\"},{\"title\":\"تحية\",\"tag\":\"تحية\"},{\"title\":\"الحمد لله\",\"tag\":\"الحمد لله\"},{\"title\":\"ورود🌹\",\"tag\":\"ورود\"}]")
                .addValue("de", "[{\"title\":\"Guten Morgen☕️\",\"tag\":\"Guten Morgen\"},{\"title\":\"Gute Nacht🌙\",\"tag\":\"Gute Nacht\"},{\"title\":\"Liebe❤️\",\"tag\":\"Ich liebe dich\",\"childTags\":[\"Liebe\",\"Herz\",\"Freundschaft\"]},{\"title\":\"Beliebt🔥\",\"tag\":\"beliebt\"},{\"title\":\"Cartoon\",\"tag\":\"Cartoon de\",\"childTags\":[\"Bugs Bunny\",\"Olaf\",\"SpongeBob auf Deutsch\",\"Snoopy\"]},{\"title\":\"danke👍\",\"tag\":\"danke\"},{\"title\":\"Grüß🌹\",\"tag\":\"Wochenende\",\"childTags\":[\"Gute Besserung\",\"Guten Nachmittag\"]},{\"title\":\"Geburtstag🎂\",\"tag\":\"Geburtstag\"}]");

    /**
     * Returns the gesture guide JSON only when the default locale's country is JP or KR. Every
     * other country, including an empty country code, gets an empty string. The locale is read on
     * each call, so a locale change shows up the next time getDefaultConfigMap is built.
     */
    private static String getSylaTiaConfig() {
        String country = Locale.getDefault().getCountry();
        String gestureConfig = "";
        // Locale.getCountry returns an empty string rather than null when no country is set, so
        // these equals calls cannot throw. The comparison is against upper-case codes only.
        if (country.equals("JP") || country.equals("KR")) {
            gestureConfig = "{\"sd_click_here_guide\":1,\"pd_click_here_guide\":0," +
                    "\"pd_click_here_guide_v2\":0,\"pd_tap_sticker_guide\":0," +
                    "\"sp_click_here_guide\":0,\"pd_guide_timeout_seconds\":8," +
                    "\"sp_guide_timeout_seconds\":6,\"swipe_up_guide\":1,\"see_detail_guide\":" +
                    "1,\"pl_click_here_guide\":1,\"sl_click_here_guide\":1}";
        }
        return gestureConfig;
    }

    // Numeric code for the device's country, or null when the country is not listed.
    static Long getCountryCode() {
        try {
            // The table is reparsed on each call. Several countries share a code: many map to 7,
            // and BY and RU both map to 22.
            String countryCodeStr = "{\"BR\": 3, \"ID\": 4, \"IN\": 5, \"PK\": 6, \"AE\": 7, \"SA\": 7, \"UZ\": 7, \"EG\": 7, \"IC\": 7, \"CF\": 7, \"DJ\": 7, \"DZ\": 7, \"ER\": 7, \"ET\": 7, \"KE\": 7, \"LY\": 7, \"MA\": 7, \"SC\": 7, \"SO\": 7, \"SS\": 7, \"TZ\": 7, \"TN\": 7, \"UG\": 7, \"US\": 9, \"ZA\": 10, \"TH\": 11, \"MX\": 12, \"NG\": 13, \"TW\": 14, \"SG\": 15, \"MY\": 16, \"CO\": 17, \"HK\": 18, \"TR\": 19, \"JP\": 20, \"AR\": 21, \"BY\": 22, \"RU\": 22, \"PT\": 23, \"ES\": 24, \"FR\": 25, \"DE\": 26, \"GB\": 27, \"SN\": 28, \"GH\": 29, \"IT\": 30, \"CL\": 31, \"PH\": 32, \"CA\": 33, \"KR\": 34, \"AU\": 35, \"NZ\": 36, \"UY\": 37, \"HR\": 38, \"PL\": 39, \"AT\": 40, \"NL\": 41, \"BE\": 42, \"IE\": 43, \"FI\": 44, \"IL\": 45, \"CH\": 46}";
            JSONObject countryCodeObj = new JSONObject(countryCodeStr);
            String locale = Locale.getDefault().getCountry();
            // getLong throws JSONException when the country is absent from the table, for example
            // CN or an empty country; the catch then lets the method fall through to null. For BR
            // the result is 3, boxed into the Long return type.
            return countryCodeObj.getLong(locale);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads the join_to_whatsapp_group key as text through RemoteConfigBridge, then turns each
     * array element into a string in array order.
     */
    static List<String> getWhatsappGroupLinks(FirebaseRemoteConfig config) {
        List<String> groupLinks = new ArrayList<>();

        try {
            String json = RemoteConfigBridge.getString(config, "join_to_whatsapp_group");
            // An empty array "[]" parses without error and returns an empty list with no fallback;
            // only an exception triggers the fallback.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                groupLinks.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            // The fallback is appended after any entries already added, so a failure partway
            // through the loop leaves those entries followed by it. Only Exception is caught here,
            // while the other helpers in this class catch Throwable.
            groupLinks.add("https://chat.whatsapp.com/YOUR_GROUP_INVITE_CODE");
        }
        return groupLinks;
    }

    /**
     * Builds a new HashMap on every call, so a caller can modify the result without affecting
     * later calls. Values keep their boxed Java type: a literal 0 is stored as Integer, 0L as Long
     * and true as Boolean. JSON structures are plain strings that readers must parse themselves.
     */
    static Map<String, Object> getDefaultConfigMap() {
        Map<String, Object> defaultValue = new HashMap<>();
        defaultValue.put("detail_back_navigation_enabled", 0);
        defaultValue.put("sp_adaptive_height_enabled", 0);
        // This call is not wrapped in a try. If AppContext.getContext returns null here, a
        // NullPointerException propagates out of the method and no map is returned.
        defaultValue.put("android_package", AppContext.getContext().getPackageName());
        defaultValue.put("fcm_delivery_enable", 1);
        // A one-element JSON array in the format getWhatsappGroupLinks parses, holding the same
        // link that method appends on failure.
        defaultValue.put("join_to_whatsapp_group", "[\"https://chat.whatsapp.com/YOUR_GROUP_INVITE_CODE\"]");
        defaultValue.put("join_to_whatsapp_group_pro", "[\"https://chat.whatsapp.com/YOUR_PRO_GROUP_INVITE_CODE\"]");
        defaultValue.put("gpa_url", "https://play.google.com/store/apps/details?id=com.dratetia.personal");
        defaultValue.put("join_toast", "{\"interval\":{\"join\":604800000,\"cancel\":86400000},\"cancelable\":true}");
        defaultValue.put("share_link", "https://share.example");
        defaultValue.put("share_conf", "{\"link\":\"https://share.example\",\"desc\":\"Make your own " +
                "stickers for WhatsApp\",\"android_id\":\"com.dratetia.textsticker\",\"ios_id\":\"com" +
                ".imoolu.personalsticker\",\"img\":" +
                "\"https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot" +
                ".com/o/stickers%2FTextSticker.png?alt=media&token" +
                "=YOUR_DOWNLOAD_TOKEN\"}");
        defaultValue.put("main_search_interaction_conf", "{\"ai_short\":false,\"direct_button\":false," +
                "\"freeze_cursor\":false,\"ellipsis\":false}");
        // Stored as Long, while the neighbouring search_result_tab_style is Integer. A reader that
        // casts the boxed value must match each key's type.
        defaultValue.put("search_you_may_like_style", 0L);
        defaultValue.put("search_result_tab_style", 0);
        defaultValue.put("search_secondary_position", "[1,2]");
        defaultValue.put("you_may_like_conf", "{\"row_count\":1,\"interval_sec\":3}");
        // Each id in this list (2, 107, 4, 110, 7) has its own start and interval entry under
        // pack_online in ad_feed_conf, which also lists 8.
        defaultValue.put("pack_list_tabs", "[2,107,4,110,7]");
        defaultValue.put("sticker_choose_index", 1);
        defaultValue.put("pack_share_min", true);
        defaultValue.put("the_little_boy", "{\"rate\":1,\"self\":true,\"installed\":true,\"version\":0}");
        defaultValue.put("sticker_style_family", "{\"android\":{\"com.memeandsticker.textsticker\":1,\"com" +
                ".memeandsticker.personal\":2},\"ios\":{\"1630343674\":1}}");
        defaultValue.put("app_family", "[\"com.dratetia.textsticker\",\"com.dratetia" +
                ".personal\"]");
        defaultValue.put("content_lang", 0);
        defaultValue.put("detail_dialog_banner_refresh_config", "{\"sticker\":{\"enable\":false," +
                "\"min_refresh_interval_ms\":0},\"pack\":{\"enable\":false," +
                "\"min_refresh_interval_ms\":0}}");
        // Long, like api_expire_time and the two interval fields read further down; most other
        // numeric defaults here are Integer.
        defaultValue.put("flash_time", 8000L);
        defaultValue.put("ad_common_conf", "{\"cache_time\":3600000,\"flash_skip\":{\"min\":4000," +
                "\"max\":7000},\"timeout\":10000,\"pdd1\":{\"enable\":true,\"style\":0},\"sdd1\":{" +
                "\"enable\":true,\"style\":0},\"open_ad_interval\":0,\"refresh_interval\":12000," +
                "\"sl_chain_preload_enable\":false,\"pl_chain_preload_enable\":false" +
                "}");
        defaultValue.put("max_pack_download_count", 15);
        defaultValue.put("combine_main_quit_ad_pos", false);
        // Keyed by short position codes, each mapping to an ordered array of entries with id,
        // preload and timeout, some also with a w field. The positions mi1, pdn2, qdlg, pac1,
        // pcbi1 and csi1 hold empty arrays.
        defaultValue.put("ad_pos_conf", "{\"fn1\":[{\"id\":\"A:O:ca-app-pub-0000000000000000/0000000000\"," +
                "\"preload\":true,\"timeout\":20000}],\"sdd1\":[{\"id\":\"A:N:ca-app-pub" +
                "-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:N:ca" +
                "-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:N:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}],\"mi1\":[]," +
                "\"pdb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":false,\"w\":\"X\",\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"M\",\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"H\",\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"H\",\"timeout\":8000}]," +
                "\"pdr1\":[{\"id\":\"A:R:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"sdb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":false,\"w\":\"X\",\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"L\",\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"M\",\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"H\",\"timeout\":8000}]," +
                "\"pl1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:N_LI:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"pl2\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:N_LI:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"pl3\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"sl1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":false,\"timeout\":20000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"L\",\"timeout\":20000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"M\",\"timeout\":20000}]," +
                "\"sl2\":[{\"id\":\"A:N_LI:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000},{\"id\":\"A:N_LI:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"sl3\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"spb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":8000},{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":8000}]," +
                "\"pdn2\":[],\"qdlg\":[]," +
                "\"stb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"pdd1\":[{\"id\":\"A:B_MB:ca-app-pub-0000000000000000/0000000000\",\"preload\":false,\"w\":\"X\",\"timeout\":20000},{\"id\":\"A:B_MB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"X\",\"timeout\":20000},{\"id\":\"A:N:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"w\":\"M\",\"timeout\":20000}]," +
                "\"pci1\":[{\"id\":\"A:I:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"pac1\":[]," +
                "\"pmb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"srb1\":[{\"id\":\"A:B_MB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"sdhr1\":[{\"id\":\"A:R:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"spdhr1\":[{\"id\":\"A:R:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"sb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"bl1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"bdb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"pcbi1\":[],\"csi1\":[]," +
                "\"ml1\":[{\"id\":\"A:B_MB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"ml2\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"ml3\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"mpb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"msb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"tmb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"eeb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"meb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"esb1\":[{\"id\":\"A:B_SB:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"mmci1\":[{\"id\":\"A:I:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"esci1\":[{\"id\":\"A:I:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]," +
                "\"smr1\":[{\"id\":\"A:R:ca-app-pub-0000000000000000/0000000000\",\"preload\":true,\"timeout\":20000}]}");
        // Each feed section gives a start and an interval. pack_online, sticker_online and
        // group_online are further keyed by numeric string ids, while sl_gp_group and
        // sticker_preview hold a single pair.
        defaultValue.put("ad_feed_conf", "{\"sl_gp_group\":{\"start\":1," +
                "\"interval\":3},\"pack_online\":{\"2\":{\"start\":2,\"interval\":4},\"4\":{" +
                "\"start\":2,\"interval\":4},\"7\":{\"start\":2,\"interval\":4},\"8\":{" +
                "\"start\":2,\"interval\":4},\"107\":{\"start\":2,\"interval\":4},\"110\":{" +
                "\"start\":2,\"interval\":4}},\"sticker_online\":{\"1\":{\"start\":2,\"interval\":6}," +
                "\"2\":{\"start\":2,\"interval\":6},\"3\":{\"start\":2,\"interval\":" +
                "6},\"4\":{\"start\":2,\"interval\":6},\"5\":{\"start\":2,\"interval\":" +
                "6},\"7\":{\"start\":2,\"interval\":6}},\"group_online\":{\"1\":{\"start\":2," +
                "\"interval\":3}},\"sticker_preview\":{\"start\":3," +
                "\"interval\":4}}");
        // Five thresholds rising from 0.1 for top50Threshold to 0.8 for top10Threshold.
        defaultValue.put("ad_ltv_threshold", "{\"top50Threshold\":0.1,\"top40Threshold\":0.2," +
                "\"top30Threshold\":0.5,\"top20Threshold\":0.6,\"top10Threshold\":0.8}");
        defaultValue.put("ad_user_group_conf", "{}");
        defaultValue.put("main_style_ad_type", 0);
        defaultValue.put("sticker_preview_style", 1);
        defaultValue.put("page_change_ad_rate", 0);
        defaultValue.put("play_integrity_api_config", "{\"enable\":false," +
                "\"cloud_project_number\":\"YOUR_CLOUD_PROJECT_NUMBER\",\"rollout\":0.3}");
        defaultValue.put("office_contact",
                "{\"email\":\"info@company.example\",\"whatsapp\":\"10000000000\",\"facebook\":\"example_page\",\"instagram\":\"example_account\"}");
        // Defaults to false, matching the empty pdn2 array in ad_pos_conf.
        defaultValue.put("ad_pdn2_enable", false);
        defaultValue.put("ad_main_quit_reverse", false);
        defaultValue.put("ad_qd1_style", 0);
        defaultValue.put("search_keyword_normalize", 0);
        // getValue is called each time the map is built, so the stored string is whatever
        // LanguageValue returns at that moment rather than a value fixed at class load.
        defaultValue.put("sticker_tab_tags", defaultStickerTags.getValue());
        defaultValue.put("pd_column_count", 3);
        defaultValue.put("sticker_with_bg", false);

        defaultValue.put("tos_checked", true);
        defaultValue.put("pack_details_switch", 2);
        defaultValue.put("api_bucket", "YOUR_API_BUCKET");
        // Long, so a reader casting this value must use Long, not Integer.
        defaultValue.put("api_expire_time", 300000L);
        defaultValue.put("meme_text", "[\"Hello Guys\",\"YOU ARE THE BEST\",\"Correct!\",\"I HEAR U\",\"MUCH LOVE\",\"I LOVE YOU\",\"Excuse ME?\",\"LET ME SEE\",\"WHO IS TALKING\",\"I WON'T SAY ANYTHING!\",\"EXCELENTE\",\"THANK YOU\",\"LAST WARNING\",\"PLESS YOU\",\"HOAX!!\",\"PLEASE\",\"PAUSE\",\"GIVE ME FIVE!\",\"Good Morning everyone\",\"Sorry\",\"NO\",\"ONE LOVE!\",\"FOR REAL？\",\"be careful\",\"YOU ARE MY BROTHER\",\"YOU'RE SWEET!\"]");
        defaultValue.put("http_apis", "{\"host\":\"https://api.company.example\",\"version\":\"v1\"," +
                "\"audit\":1,\"timeout\":20000,\"retry\":2}");
        defaultValue.put("wss_apis", "{\"host\":\"https://chat.company.example\"," +
                "\"reconnection_attempts\":0,\"reconnection_delay\":1000," +
                "\"reconnection_delay_max\":5000}");
        // The first and common branches hold identical values, each setting main to sticker and
        // pack and sticker to new.
        defaultValue.put("app_entrance", "{\"first\":{\"main\":\"sticker\",\"pack\":\"new\",\"sticker\"" +
                ":\"new\"},\"common\":{\"main\":\"sticker\",\"pack\":\"new\",\"sticker\":" +
                "\"new\"}}");
        defaultValue.put("group", "{\"id\":\"YOUR_GROUP_ID\"," +
                "\"waLink\":\"https://chat.whatsapp.com/YOUR_GROUP_INVITE_CODE\"," +
                "\"fbLink\":\"https://www.facebook.com/groups/YOUR_FACEBOOK_GROUP_ID\"}");
        defaultValue.put("hd_tab_show_enable", false);
        defaultValue.put("sticker_tag_more_enable", true);
        defaultValue.put("allow_reward", false);
        defaultValue.put("support_anim", false);
        defaultValue.put("pop_banner_enable", false);
        // Every boolean switch defaults to false, and wa_load_flag is the only numeric field, set
        // to 1.
        defaultValue.put("feature_switch", "{\"wa_pack\":false,\"wa_sticker\":false,\"show\":false," +
                "\"group\":false,\"search\":false,\"pop_banner\":false,\"wa_load_flag\":1}");
        defaultValue.put("brand_type", 0);
        defaultValue.put("pkg_install_detect", "{\"com.whatsapp\":\"Official\",\"com.gbwhatsapp\":\"GB\"," +
                "\"com.whatsapp.w4b\":\"W4b\"}");
        defaultValue.put("wa_to_download", true);
        defaultValue.put("user_lifetime_dimension", 24);
        defaultValue.put("app_rate_control", 0);
        defaultValue.put("branch_support", true);
        defaultValue.put("af_conversion_message_event", false);
        defaultValue.put("pr_related_headPic", 0);
        // This key and several that follow default to an empty string rather than JSON, so a
        // reader must handle "" before parsing.
        defaultValue.put("sd_spread", "");
        defaultValue.put("sd_spread_diy", "");
        defaultValue.put("sd_send_queue", "");
        defaultValue.put("spd_send_queue", "");
        defaultValue.put("search_tab_index", 0);
        defaultValue.put("daily_top_config", "");
        defaultValue.put("maker_result_send_queue", "");
        // Three sections (Pack, Sticker and LB) each map package names to small integers and set
        // skip_install_app to true; only LB also carries an ios entry.
        defaultValue.put("app_derivative_v4", "{\"Pack\":{\"android\":{\"com.memeandsticker.textsticker\":1," +
                "\"com.style.sticker\":2,\"com.lokiai.facetoon\":1,\"com.stickerstudio.text\":1," +
                "\"com.style.personal\":1,\"com.stickerstudio.sticktok\":1," +
                "\"com.stickermobi.avatarmaker\":1,\"com.telegramsticker.tgsticker\":1" +
                "},\"skip_install_app\":true},\"Sticker\":{\"android\":{\"com.memeandsticker" +
                ".textsticker\":2,\"com.style.sticker\":2,\"com.lokiai.facetoon\":1," +
                "\"com.stickerstudio.text\":1,\"com.style.personal\":1," +
                "\"com.stickerstudio.sticktok\":1,\"com.stickermobi.avatarmaker\":1," +
                "\"com.wastickerkit.stickerkit\":1},\"skip_install_app\":true},\"LB\":{" +
                "\"android\":{\"com.memeandsticker.textsticker\":2,\"com.style.sticker\":1," +
                "\"com.lokiai.facetoon\":1,\"com.stickerstudio.text\":1,\"com.style.personal\":1," +
                "\"com.stickerstudio.sticktok\":1,\"com.stickermobi.avatarmaker\":1," +
                "\"com.telegramsticker.tgsticker\":1,\"com.wastickerkit.stickerkit\":1}," +
                "\"ios\":{\"1630343674\":1},\"skip_install_app\":true}}");
        defaultValue.put("feedback_email", "reviews@feedback.example");
        // Empty outside JP and KR; see getSylaTiaConfig.
        defaultValue.put("gesture_guide_config", getSylaTiaConfig());
        defaultValue.put("key_is_open_collection_in_pd", 0);
        defaultValue.put("key_pd_collection_style", 0);
        defaultValue.put("collection_in_big_image", "{\"sp\":false,\"sd\":false}");
        defaultValue.put("key_is_open_content_callback", "{\"isOpen\":false,\"time\":10000}");
        defaultValue.put("ngallery_config", "{\"sticker_scan_percent_min\":\"1.3\",\"sticker_scan_percent_max\":\"0.7\"}");
        defaultValue.put("maker_tool_config", "{\"text_tool_auto\":false}");
        defaultValue.put("key_pd_header_style", 0);
        defaultValue.put("sp_ui_config", "");
        defaultValue.put("cmp", "{}");
        defaultValue.put("wa_session_push", "{\"enable\":false,\"interval\":60}");
        defaultValue.put("wa_session_push_apps",
                "[\"com.dratetia.textsticker\"," +
                        "\"com.style.sticker\"," +
                        "\"com.stickerstudio.text\"," +
                        "\"com.dratetia.personal\"," +
                        "\"com.style.personal\"," +
                        "\"com.telegramsticker.tgsticker\"," +
                        "\"com.stickerstudio.sticktok\"," +
                        "\"com.wastickerkit.stickerkit\"]");
        // Reads the public static field at call time and boxes it into a Long. Changing
        // waSessionPushAppsInterval after the map is built does not alter the stored value. The
        // field is declared below but initialized during class initialization, before any static
        // method runs.
        defaultValue.put("wa_session_push_apps_interval", waSessionPushAppsInterval);
        defaultValue.put("wa_session_push_dismiss", waSessionPushDismiss);
        defaultValue.put("tool_personal_path_filter","");
        defaultValue.put("push_prefetch_enable",false);
        defaultValue.put("cmp", "{}");
        defaultValue.put("maker_emoji_meme_list",
                "[{\"tab\":\"EMOJI\",\"select\":true},{\"tab\":\"MEME\",\"select\":false}]");
        defaultValue.put("open_share_from_other",false);
        defaultValue.put("user_eraseuser_config",true);
        // A comma-separated list, not JSON, unlike most other list-like values here.
        defaultValue.put("app_share_config", "WA,LINE,KAKAO,INS,FB,MORE");
        // Stored as the string "1", not a number, so readers must parse it.
        defaultValue.put("flash_noti_request_count", "1");
        defaultValue.put("hdsticker_recommend_enable", false);
        defaultValue.put("event_conf", "{\"exclude\":[]}");
        // Maps six open and download-click event names, each to 1.
        defaultValue.put("event_reach_conf", "{\"StickerDetail_Open\":1," +
                "\"StickerDetail_Download_Click\":1,\"PackDetail_Open\":1," +
                "\"PackDetail_Download_Click\":1,\"StickerPreview_Open\":1," +
                "\"StickerPreview_Download_Click\":1}");
        defaultValue.put("main_quit_config", 0);
        defaultValue.put("emoji_maker_url", "https://emoji-service.example/");
        defaultValue.put("ucrop_text_editor_style", 0);
        defaultValue.put("is_open_main_make_create_pack", false);
        defaultValue.put("hdsticker_recommend_type", "");
        defaultValue.put("pd_slotmachine_config", "");
        // Disabled by default, with ad_position and trigger_count both 3 and daily_show_limit 0.
        defaultValue.put("pd_retain_config", "{\"enable\":false,\"ad_position\":3," +
                "\"trigger_count\":3,\"daily_show_limit\":0}");
        return defaultValue;
    }

    /**
     * Public and mutable. getDefaultConfigMap copies its current value, 120 by default, into
     * wa_session_push_apps_interval each time it runs.
     */
    public static long waSessionPushAppsInterval = 120L;
    /**
     * Read the same way for wa_session_push_dismiss, with a default of 60.
     */
    public static long waSessionPushDismiss = 60L;
}
