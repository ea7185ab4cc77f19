/*
 * Holds the state of one maker run: an OR-ed bit set of flags, a source label and a Bundle of
 * extras. It launches maker screens, attaching itself as an extra for those that take a process.
 * Most public methods are aliases that forward to a handful of launchers. Each launcher returns
 * without doing anything when its context, activity or fragment manager is null. The companion
 * creates fresh processes and maps a key or a deep link to a maker.
 */
package com.bratelio.sticker.moudle.maker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.mediafile.GalleryContentFragment
import com.bratelio.sticker.moudle.maker.anim.AnimMakerActivity
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity
import com.bratelio.sticker.moudle.maker.anim.crop.FreeHandCroppingActivity
import com.bratelio.sticker.moudle.maker.emojiMaker.MixEmojiMakerActivity
import com.bratelio.sticker.moudle.maker.emotion.EmotionEditorActivity
import com.bratelio.sticker.moudle.maker.kit.KitCenterActivity
import com.bratelio.sticker.moudle.maker.meme.MEMEActivity
import com.bratelio.sticker.moudle.maker.obtenia.ObteniaListActivity
import com.bratelio.sticker.moudle.maker.result.EditorSaveActivity
import com.bratelio.sticker.moudle.maker.text.TextMakerActivity
import com.bratelio.sticker.moudle.search.SearchActivity
import com.bratelio.sticker.pojo.DalveRo
import com.bratelio.sticker.pojo.MixSticker
import com.bratelio.sticker.pojo.OnlineSticker

/**
 * One run through the makers: where it started (source), what it is for (flags: 1 make pack,
 * 2 from the gallery, 4 add to pack, 8 finish the host, 64 template, 128 create, 256 AI crop,
 * 512 suspend), and the screen each step opens next. Travels between screens as the "process" /
 * "bundle_process" extra.
 */
class ToolsMakerProcess() : Parcelable {

    /**
     * Bit set built up by addFlags; the shown code only ever adds bits and never clears them.
     */
    private var flags: Int = 0
    /**
     * Reported as the "source" of Maker_Finish; a null source is reported as "Unknown".
     */
    private var source: String? = null

    /** Values a step hands on to the next ones (e.g. "meme_tag"). */
    var extras: Bundle = Bundle()
        private set

    /**
     * Rebuilds a process from a Parcel, reading in the order writeToParcel writes (flags, source,
     * extras). A null bundle becomes an empty one, so extras is never null.
     */
    private constructor(parcel: Parcel) : this() {
        flags = parcel.readInt()
        source = parcel.readString()
        extras = parcel.readBundle(javaClass.classLoader) ?: Bundle()
    }

    /**
     * ORs the bits in and returns this so calls chain. For example,
     * create().addFlags(1).addFlags(4) leaves flags at 5.
     */
    fun addFlags(flag: Int): ToolsMakerProcess {
        flags = flags or flag
        return this
    }

    /**
     * addFlag and withFlags make exactly the same call as addFlags.
     */
    fun addFlag(flag: Int): ToolsMakerProcess = addFlags(flag)

    fun withFlags(flag: Int): ToolsMakerProcess = addFlags(flag)

    /**
     * Infix `and` binds tighter than `==`, so this is true only when every bit of flag is set.
     * With flags 5, hasFlag(4) is true, hasFlag(6) is false, and hasFlag(0) is always true.
     */
    fun hasFlag(flag: Int): Boolean = flags and flag == flag

    fun isFrom(flag: Int): Boolean = hasFlag(flag)

    fun setSource(source: String?) {
        this.source = source
    }

    /**
     * Logs one Maker_Finish event tagged with the maker's name and this run's source.
     */
    fun reportFinish(maker: String) {
        Analytics.logEvent("Maker_Finish", hashMapOf("maker" to maker, "source" to (source ?: "Unknown")))
    }

    // ---- makers without an input image ----

    fun openText(context: Context?, text: String?, portal: String) {
        // `context ?: return` leaves the method before any launch when context is null. The other
        // launchers guard their context the same way.
        TextMakerActivity.start(context ?: return, text, portal, this)
    }

    fun openTextMaker(context: Context?, text: String?, portal: String) = openText(context, text, portal)

    fun openMeme(context: Context?, portal: String) {
        MEMEActivity.start(context ?: return, portal, this)
    }

    /** The mask editor starts from the sticker/photo chooser (type 1). */
    fun openMask(context: Context?, portal: String) {
        StickerGalleryActivity.startChooser(context ?: return, 1, portal, this)
    }

    fun openEmotion(context: Context?, portal: String) {
        EmotionEditorActivity.start(context ?: return, portal, this)
    }

    fun openMixEmoji(context: Context?, portal: String) {
        val ctx = context ?: return
        // The maker page is the remotely configured emoji-maker URL (the one the app serves from its bundled page).
        ctx.startActivity(Intent(ctx, MixEmojiMakerActivity::class.java).putExtra("portal", portal)
            .putExtra("page", app.config2.RemoteConfigLoader.getInstance().emojiMakerUrl).newTaskIfNeeded(ctx))
    }

    fun openObtenia(context: Context?, portal: String) {
        val ctx = context ?: return
        // Passes this process as the "process" extra. newTaskIfNeeded adds the new-task flag when
        // ctx is not an Activity.
        ctx.startActivity(
            Intent(ctx, ObteniaListActivity::class.java).putExtra("portal", portal).putExtra("process", this).newTaskIfNeeded(ctx)
        )
    }

    fun openSearch(context: Context?, portal: String, text: String?) {
        // Unlike most launchers here, no process is handed to the search screen; its last argument
        // is the fixed string "template".
        SearchActivity.launch(context ?: return, portal, text, "template")
    }

    // ---- the gallery sheet and the kit center ----

    fun showGallery(fragmentManager: FragmentManager?, portal: String) {
        val fm = fragmentManager ?: return
        // Showing a DialogFragment after its fragment manager has saved state throws
        // IllegalStateException, so the call is dropped instead.
        if (fm.isStateSaved) return
        GalleryContentFragment().apply {
            arguments = android.os.Bundle().apply {
                putString("portal", portal)
                // Inside apply, `this` is the Bundle, so the label is needed to put the process
                // itself.
                putParcelable("process", this@ToolsMakerProcess)
            }
        }.show(fm, "GalleryContentFragment")
    }

    fun startCreate(fragmentManager: FragmentManager?, portal: String) = showGallery(fragmentManager, portal)

    fun openGalleryFromActivity(activity: FragmentActivity?, portal: String) =
        showGallery(activity?.supportFragmentManager, portal)

    fun start(activity: Activity?, portal: String?) {
        // Opens the kit center with the portal; this process is not passed to it.
        KitCenterActivity.start(activity ?: return, portal)
    }

    /**
     * This alias and the three after it all end in start with the same activity and portal.
     */
    fun startMaker(activity: Activity?, portal: String?) = start(activity, portal)

    fun startMakerWithSave(activity: Activity?, portal: String?) = start(activity, portal)

    fun startMakerWithPanel(activity: Activity?, portal: String?) = start(activity, portal)

    fun startMakerWithDraft(activity: Activity?, draft: String?, portal: String?) = start(activity, portal)

    /**
     * Goes to the gallery sheet, not the kit center, through the activity's support fragment
     * manager.
     */
    fun startMakerForActivity(activity: FragmentActivity?, portal: String) = openGalleryFromActivity(activity, portal)

    // ---- an image into the maker ----

    /** The DIY maker on one image (a file, content or http uri). */
    @JvmOverloads
    fun openPath(
        context: Context?, from: Any?, uri: String, classification: String, portal: String,
        tags: List<String>? = null
    ) {
        // Hands the uri as a string to the DIY maker, together with this process, the
        // classification and the portal.
        AnimMakerActivity.start(context ?: return, uri, this, classification, portal)
    }

    @JvmOverloads
    fun startWithUri(context: Context?, from: Any?, uri: String, classification: String, portal: String, tags: List<String>? = null) =
        openPath(context, from, uri, classification, portal, tags)

    fun openFromGallery(context: Context?, from: Any?, uri: String, classification: String, portal: String) =
        openPath(context, from, uri, classification, portal)

    fun launchMaker(context: Context?, from: Any?, uri: String, classification: String, portal: String) =
        openPath(context, from, uri, classification, portal)

    fun openEditor(context: Context?, from: Any?, uri: String, classification: String, portal: String) =
        openPath(context, from, uri, classification, portal)

    /** material: the text style picked with the photo (moudle.maker.Material), not used by the DIY maker. */
    fun openMaker(context: Context?, from: Any?, uri: String, material: Any?, classification: String, portal: String) =
        openPath(context, from, uri, classification, portal)

    fun openMaker(context: Context?, from: Any?, sticker: Any?, classification: String, portal: String, tags: List<String>?) =
        startWithItem(context, from, sticker, classification, portal, tags)

    fun openStickerEditor(context: Context?, from: Any?, sticker: Any?, classification: String, portal: String, tags: List<String>?) =
        startWithItem(context, from, sticker, classification, portal, tags)

    fun openDiyMaker(context: Context?, from: Any?, sticker: Any?, classification: String, portal: String) =
        startWithItem(context, from, sticker, classification, portal, null)

    /** A sticker item (online, mix or local) opens the DIY maker on its image. */
    fun startWithItem(context: Context?, from: Any?, item: Any?, classification: String, portal: String, tags: List<String>?) {
        // The when yields a Uri or null, and the elvis covers the whole expression. A null item,
        // an item of any other type, or a null uri from generateStickerUri opens nothing.
        val uri: Uri = when (item) {
            is OnlineSticker -> item.generateStickerUri()
            is MixSticker -> item.generateStickerUri()
            is DalveRo -> item.generateStickerUri()
            else -> null
        } ?: return
        openPath(context, from, uri.toString(), classification, portal, tags)
    }

    /** The simple maker: AI subject crop and free-hand crop on the photo. */
    fun openSimpleGallery(context: Context?, uri: Uri?, classification: String, portal: String) {
        // Either a null context or a null uri ends the call before the crop screen starts.
        FreeHandCroppingActivity.launch(context ?: return, uri ?: return, this, classification, portal)
    }

    // ---- made stickers to the save screen ----

    /** stickers: the made sticker files (names in filesDir, or paths). */
    fun launchEditor(
        context: Context?, stickers: List<String>, tags: List<String>, templateIds: List<String?>,
        classification: String, portal: String, bgId: String?, bgPath: String?, styleTid: String?
    ) {
        // Copies each list into an ArrayList and turns null template ids into empty strings,
        // keeping length and order. For example, templateIds [null, "t1"] becomes ["", "t1"].
        EditorSaveActivity.start(
            context ?: return, ArrayList(stickers), ArrayList(tags), ArrayList(templateIds.map { it ?: "" }),
            classification, portal, bgId, bgPath, styleTid, this
        )
    }

    fun makeStickers(
        context: Context?, stickers: List<String>, tags: List<String>, templateIds: List<String?>,
        classification: String, portal: String, bgId: String?, bgPath: String?, styleTid: String?
    ) = launchEditor(context, stickers, tags, templateIds, classification, portal, bgId, bgPath, styleTid)

    /**
     * This overload and the two that follow send no background id, background path or style id.
     */
    fun openTextMaker(
        context: Context?, stickers: List<String>, tags: List<String>, templateIds: List<String?>,
        classification: String, portal: String
    ) = launchEditor(context, stickers, tags, templateIds, classification, portal, null, null, null)

    fun openEmotionSelection(
        context: Context?, stickers: List<String>, tags: List<String>, templateIds: List<String?>,
        classification: String, portal: String
    ) = launchEditor(context, stickers, tags, templateIds, classification, portal, null, null, null)

    fun openProcess(
        context: Context?, stickers: List<String>, tags: List<String>, templateIds: List<String?>,
        classification: String, portal: String
    ) = launchEditor(context, stickers, tags, templateIds, classification, portal, null, null, null)

    /**
     * The parameter named flags shadows the field, hence this.flags. The write order must stay
     * flags, source, extras to match the private Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.flags)
        parcel.writeString(source)
        parcel.writeBundle(extras)
    }

    override fun describeContents(): Int = 0

    /**
     * Only flags and source appear in the text; extras are left out.
     */
    override fun toString(): String = "ToolsMakerProcess(flags=$flags, source=$source)"

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; from an
     * Activity the intent is left as it is.
     */
    private fun Intent.newTaskIfNeeded(context: Context): Intent =
        if (context is Activity) this else addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Naming the companion CREATOR makes it the static CREATOR field Android looks for on a
     * Parcelable, so Parcels and Bundles can rebuild a process.
     */
    companion object CREATOR : Parcelable.Creator<ToolsMakerProcess> {

        override fun createFromParcel(parcel: Parcel): ToolsMakerProcess = ToolsMakerProcess(parcel)

        override fun newArray(size: Int): Array<ToolsMakerProcess?> = arrayOfNulls(size)

        // create, getInstance and createDefaultProcess each return a new, empty process; no
        // instance is shared between calls.
        @JvmStatic
        fun create(): ToolsMakerProcess = ToolsMakerProcess()

        @JvmStatic
        fun getInstance(): ToolsMakerProcess = ToolsMakerProcess()

        @JvmStatic
        fun createDefaultProcess(): ToolsMakerProcess = ToolsMakerProcess()

        /**
         * Opens the maker a key names ("text", "meme", "mask", "emotion", "mixemoji", "obtenia",
         * "gallery" / "make"); false when the key names none.
         */
        @JvmStatic
        fun tryOpenFromHost(context: Context?, key: String?, portal: String): Boolean {
            val ctx = context ?: return false
            val process = create()
            // The key loses one leading underscore and is lowercased, so "_Meme" and "MEME" both
            // pick the meme maker. A null key falls to the else branch and returns false.
            when (key?.removePrefix("_")?.lowercase()) {
                "text" -> process.openText(ctx, null, portal)
                "meme" -> process.openMeme(ctx, portal)
                "mask" -> process.openMask(ctx, portal)
                "emotion" -> process.openEmotion(ctx, portal)
                "mixemoji", "emojimaker" -> process.openMixEmoji(ctx, portal)
                "obtenia", "animtext" -> process.openObtenia(ctx, portal)
                "gallery", "make", "maker" -> {
                    // The kit center needs an Activity, so from any other context this key counts
                    // as not handled.
                    if (ctx is Activity) process.start(ctx, portal) else return false
                }
                else -> return false
            }
            // Reached only after one of the branches has launched its maker.
            return true
        }

        /** A maker deep link: its host or first path segment names the maker. */
        @JvmStatic
        fun openUri(context: Context?, uri: Uri?, referrer: String?) {
            val u = uri ?: return
            // The portal comes from the link's "portal" query parameter, then the referrer, then
            // "DeepLink".
            val portal = u.getQueryParameter("portal") ?: referrer ?: "DeepLink"
            if (!tryOpenFromHost(context, u.host, portal)) {
                // A tool link (DeepLinkRouter "t/{tool}", also what "m/make?action=X" becomes) names the tool after "t".
                val segments = u.pathSegments
                // Trace: when the host names no maker and the path is /t/meme, segments are [t,
                // meme] and the meme maker opens. A link with no path segments falls back to
                // "make", which is the kit center.
                tryOpenFromHost(context, (if (segments.firstOrNull() == "t") segments.getOrNull(1) else segments.firstOrNull()) ?: "make", portal)
            }
        }
    }
}
