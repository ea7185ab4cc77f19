/*
 * Builds animated WebP preset files that join the frames of a shared "pre" asset with the frames
 * of one brand's asset, and adds those presets to sticker packs or removes them. Each asset is
 * copied out of the app assets into filesDir/brand and split into a frame directory by libwebp,
 * with marker files recording finished steps. buildPresetFile then sorts the frame paths, encodes
 * them as brand_preset_<name>.webp and reuses that file on later calls. The first successful
 * encoding is also kept as brand_preset_standard.webp, which isSameAsStandardPreset reads for its
 * comparison.
 */
package app.sticker2

import app.sticker5.ServiceLocator
import com.google.webp.libwebp
import com.bratelio.sticker.pojo.Sticker
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.BitmapUtils
import com.bratelio.sticker.utils.StringUtils
import core.AppContext
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import log.Logger2
import remoteconfig.AppConfig

object BrandHelper {
    /**
     * Read from AppConfig once, when the object is first used; preloadBrands builds one preset for
     * each entry.
     */
    @JvmField
    val brandList: Array<String> = ServiceLocator.getService(AppConfig::class.java).getDefaultBrandList()

    @JvmStatic
    fun preloadBrands(){
        // Runs on a background dispatcher and nobody waits for it. Because buildPresetFile is
        // synchronized, these builds and any build a caller starts run one at a time.
        GlobalScope.launch (Dispatchers.Default){
            brandList.forEach {
                buildPresetFile(it)
            }
        }
    }
    /**
     * Copies assets/brand/<assetName> to filesDir/brand/<assetName> and dumps its frames into a
     * directory named after the asset without .webp, so pre.webp goes to brand/pre. All work is
     * skipped when brand_preset_<assetName>.ok exists. Failures are logged and swallowed, so
     * callers notice them only as missing frames.
     */
    private fun extractBrandAsset(assetName: String) {
        try {
            Logger2.d("brandHelper", "extract: start")
            val brandPath = "${AppContext.getContext().filesDir}/brand"
            val brandDone = File(brandPath, "brand_preset_$assetName.ok")
            if (brandDone.exists()) {
                Logger2.d("brandHelper", "extract:$assetName already")
                return
            }
            val targetFile = File(brandPath, assetName)
            val dir = File(brandPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            if (!targetFile.exists()) {
                targetFile.createNewFile()
            }
            val stream = AppContext.getContext().assets.open("brand/$assetName")
            val bytes = ByteArray(stream.available())
            stream.use {
                it.read(bytes)
            }
            FileOutputStream(targetFile).use {
                it.write(bytes)
            }
            // Called before every libwebp call in this object.
            BitmapUtils.loadWebpLibrary()
            val targetPath = "$brandPath/${assetName.replace(".webp", "")}"
            val targetDir = File(targetPath)
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }
            // The done marker is created once all frames have been dumped
            libwebp.WebPDumpAnim(targetFile.absolutePath, "$targetPath/", DoneMarkerCallback(brandDone))
            Logger2.d("brandHelper", "extract:$assetName end")
        } catch (throwable: Throwable) {
            Logger2.e("brandHelper", throwable)
        }
    }

    /**
     * Returns the cached preset when it exists. Otherwise it extracts both assets when their
     * markers are absent, puts the sorted pre frames before the sorted brand frames and encodes
     * them as one animation. It returns null when encoding gives no bytes, and it deletes the
     * output and returns null when anything throws.
     */
    @Synchronized
    private fun buildPresetFile(name:String):File?{
        val brandPath = "${AppContext.getContext().filesDir}/brand"
        val outFile = File(AppContext.getContext().filesDir, "brand_preset_$name.webp")
        try {
            // An existing file is returned without its content being checked.
            if(outFile.exists()){
                return outFile
            }
            val preLoc = "$brandPath/pre"
            val cusLoc = "$brandPath/$name"
            val pres = File(preLoc)
            val cuss = File(cusLoc)
            val preDone = File(brandPath, "brand_extract_pre.ok")
            if (!preDone.exists()) {
                extractBrandAsset("pre.webp")
            }
            val cusDone = File(brandPath, "brand_extract_$name.ok")
            if (!cusDone.exists()) {
                extractBrandAsset("$name.webp")
            }
            val list = mutableListOf<String>()
            // listFiles gives null for a missing directory, for example after a failed extraction;
            // orEmpty turns that into no frames instead of an error.
            val sortedPreFiles = pres.listFiles()
                ?.map { it.absolutePath }
                ?.sortedWith(PathComparator()).orEmpty()
            val sortedBrandFiles = cuss.listFiles()
                ?.map { it.absolutePath }
                ?.sortedWith(FileNameComparator()).orEmpty()
            // This order sets the playback order: all pre frames come first, then the brand
            // frames.
            list.addAll(sortedPreFiles)
            list.addAll(sortedBrandFiles)
            BitmapUtils.loadWebpLibrary()
            val webpBytes = libwebp.WebPEncodeAnim(
                list.toTypedArray(), 7000,
                512, 512, 50f, NoOpWebpCallback()
            )
            if (webpBytes == null) {
                return null
            }
            FileOutputStream(outFile).use {
                it.write(webpBytes)
            }
            // Only the first successful encoding, for whichever brand came first, becomes the
            // standard copy. Later builds never overwrite it.
            val stand = File(AppContext.getContext().filesDir,"brand_preset_standard.webp")
            if(!stand.exists()){
                FileOutputStream(stand).use {
                    it.write(webpBytes)
                }

            }
            return outFile
        } catch (throwable: Throwable) {
            // A failed delete is ignored, so the method still returns null instead of throwing.
            try {
                outFile.delete()
            }catch (_: Throwable){

            }
            return null
        }
    }

    @JvmStatic
    fun getDefaultPresetFile():File?{
        val def = ServiceLocator.getService(AppConfig::class.java).getBrandName()
        return getPresetFileByName(def)
    }



    @JvmStatic
    fun getPresetFileByName(name:String):File?{
       return buildPresetFile(name)

    }

    // Compares 100 bytes at offset 1000 of the given file with the standard preset
    @JvmStatic
    fun isSameAsStandardPreset(targetPath:String):Boolean{
        return try {
            val stand = File(AppContext.getContext().filesDir,"brand_preset_standard.webp")
            if(!stand.exists()){
                return false
            }
            val offset = 1000L
            val length = 100
            val result = RandomAccessFile(stand,"r").use {
                it.seek(offset)
                val tar = ByteArray(length)
                // If the standard file ends before byte 1000, read returns -1. The method then
                // returns false without opening targetPath.
                if(it.read(tar) <= 0){
                    return@use false
                }
                RandomAccessFile(targetPath,"r").use {
                    it.seek(offset)
                    val sor = ByteArray(length)
                    val num = it.read(sor)
                    if(num> 0){
                        Arrays.equals(sor,tar)
                    }else{
                        false
                    }
                }
            }
            result
        }catch (throwable: Throwable){
            Logger2.e("brandHelper", throwable)
            false
        }
    }

    @JvmStatic
    fun addBrandPresetSticker(pack: StickerPack) {
        if (!pack.isAnimatedStickerPack) {
            return
        }
        val stickers = pack.stickers
        if (stickers.size > 29) {
            return
        }
        if (stickers.any { StringUtils.containsAny(it.imageFileName, "brand_preset") }) {
            return
        }
        // If the preset cannot be built, the pack stays unchanged.
        val file = getDefaultPresetFile() ?: return
        val sticker = Sticker(file.name, emptyList())
        sticker.size = 100
        stickers.add(sticker)
        pack.stickers = stickers
    }

    @JvmStatic
    fun removeBrandPresetStickers(stickerPack: StickerPack) {
        stickerPack.stickers?.removeAll { isBrandPresetSticker(it) }
    }

    private fun isBrandPresetSticker(sticker: Sticker): Boolean {
        // A sticker without a file name never counts as a preset.
        val imageFileName = sticker.imageFileName ?: return false
        return imageFileName.contains("brand_preset")
    }
}
