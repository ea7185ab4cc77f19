/*
 * Downloads locale-specific font modules through Play Feature Delivery and hands their fonts to
 * TextStyle once they are installed. loadFont compares the system locale's country and language
 * with the fixed configs and builds one install request for the matching modules. It then listens
 * only for updates from the session id that startInstall returns. Fonts are registered on status
 * 5, or straight away when startInstall succeeds with session id 0. loadingFont, read and set
 * inside the synchronized loadFont, lets only one load run at a time.
 * installOnApplicationOnAttachBaseContext calls SplitCompat.install, which lets the app reach the
 * code and resources of installed splits.
 */
package com.bratelio.sticker.feature

import com.google.android.play.core.splitcompat.SplitCompat
import core.AppContext
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import android.content.Context
import android.content.res.Resources
import androidx.annotation.Keep
import androidx.core.content.res.ResourcesCompat
import app.analytics2.Analytics
import com.bratelio.sticker.moudle.maker.TextStyle
import kotlin.reflect.full.createInstance
import log.Logger2

@Keep
object FontManager {
    private const val TAG = "FontFeatureDelivery"

    /**
     * Pairs one locale with its module and the class name that exposes its fonts; added turns true
     * after a successful registration, so later calls skip the reflection.
     */
    private data class FontConfig(
        private val country: String,
        private val language: String,
        private val moduleName: String,
        private val dynamicClassName: String,
        private var added: Boolean = false,
    ) {

        fun getCountry() = country

        fun getLanguage() = language

        fun getModuleName() = moduleName

        /**
         * Leaves added false if the class cannot be loaded or no font can be loaded, so a later
         * loadFont tries this config again.
         */
        fun registerFonts() {
            if (added) {
                return
            }

            try {
                val data = mutableMapOf<Int, Pair<String, String>>()
                val kClass = Class.forName(dynamicClassName).kotlin
                Logger2.log(TAG, "Class.forName(dynamicClassName) : $kClass")
                // Uses the Kotlin object instance when the class is an object; otherwise it builds
                // one through the no-argument constructor. If there is none, createInstance
                // throws, and the outer catch logs it.
                val instance = kClass.objectInstance
                    ?: kClass.createInstance().also {
                        Logger2.log(TAG, "kClass. createInstance : $it")
                    }
                val map = (instance as DynamicFont).getDynamicResource()
                // Each key is a font resource id. A key whose font fails to load is logged and
                // left out, so only loadable fonts reach data. For example, if ids A and B are
                // present and B throws, only A is added.
                map.keys.forEach {
                    try {
                        val font = ResourcesCompat.getFont(AppContext.get(), it)
                        val pair = map[it]
                        pair?.also { value -> data[it] = value }
                        Logger2.log(TAG, "addToStyleText SUCCE -> getFont $it : $font")
                    } catch (e: Throwable) {
                        Logger2.log(TAG, "addToStyleText ERROR -> getFont $it : $e")
                    }
                }
                // An empty result is not recorded as added, so registration is attempted again
                // next time.
                if (data.isNotEmpty()) {
                    TextStyle.addFontMap(data)
                    added = true
                }
            } catch (e: Throwable) {
                Logger2.log(TAG, "addToStyleText Exception : $e")
            }
        }

        override fun toString(): String {
            return "Config(country=$country, language=$language, moduleName=$moduleName, dynamicClassName=$dynamicClassName, added=$added)"
        }

    }

    /**
     * Matched case-insensitively against the system locale, where either field is enough. A ja-KR
     * device therefore selects both modules, and a JP device set to English still selects font_jp.
     */
    private val configs = mutableListOf(
        FontConfig(country = "JP", language = "ja", moduleName = "font_jp", dynamicClassName = "com.bratelio.sticker.font.dynamic.JPFontImpl"),
        FontConfig(country = "KR", language = "ko", moduleName = "font_kr", dynamicClassName = "com.bratelio.sticker.font.dynamic.KRFontImpl")
    )

    private var loadingFont = false

    @JvmStatic
    fun installOnApplicationOnAttachBaseContext(context: Context) {
        SplitCompat.install(context);
    }

    @Keep
    fun interface DynamicFont {
        fun getDynamicResource(): Map<Int, Pair<String, String>>
    }

    @JvmStatic
    @Synchronized
    fun loadFont() {
        // Re-entry guard; the flag is cleared when no config matches, when the install request
        // fails or completes without a session, or when the session reports status 5, 6 or 7.
        if (loadingFont) {
            Logger2.log(TAG, "in loading Font, skip")
            return
        }
        loadingFont = true
        Logger2.log(TAG, "start load Font")
        val locale = Resources.getSystem().configuration.locale ?: return
        val country = locale.country
        val language = locale.language
        val manager = SplitInstallManagerFactory.create(AppContext.get())
        val installedModules = manager.installedModules
        installedModules.forEach { Logger2.log(TAG, "install module -> $it") }

        val requestBuilder = SplitInstallRequest.newBuilder()
        var shouldFontManager = false
        val addConfigs = mutableListOf<FontConfig>()
        configs.forEach {
            // Every matching config joins both the request and addConfigs, so the fonts registered
            // later are exactly the modules requested.
            if (it.getCountry().lowercase() == country.lowercase() || it.getLanguage().lowercase() == language.lowercase()) {
                addConfigs.add(it)
                requestBuilder.addModule(it.getModuleName())
                shouldFontManager = true
            }
        }
        val modules = addConfigs.map { it.getModuleName() }
        // False when every matched module is already installed. It only decides whether the
        // analytics events fire; the install request is sent either way.
        val needRequest = modules.isNotEmpty() && !modules.all { manager.installedModules.contains(it) }

        if (!shouldFontManager) {
            Logger2.log(TAG, "end loadFont : filter empty")
            loadingFont = false
            return
        }

        // Stays 0 until the success callback assigns the real id. Until then the listener ignores
        // updates for any nonzero session.
        var sessionId = 0
        lateinit var listener: SplitInstallStateUpdatedListener
        // Ends this load: the listener is removed and loadFont may run again.
        val finish = {
            manager.unregisterListener(listener)
            loadingFont = false
        }
        listener = SplitInstallStateUpdatedListener { state ->
            if (state.sessionId() != sessionId) {
                return@SplitInstallStateUpdatedListener
            }
            // Status codes of the install session
            when (state.status()) {
                0 -> Logger2.log(TAG, "Update : UNKNOWN")
                1 -> Logger2.log(TAG, "Update : PENDING")
                2 -> Logger2.log(TAG, "Update : DOWNLOADING")
                3 -> Logger2.log(TAG, "Update : DOWNLOADED")
                4 -> Logger2.log(TAG, "Update : INSTALLING")
                // Fonts are registered only once the modules are installed (status 5, or session
                // id 0 when already installed), since registerFonts loads each dynamicClassName
                // by reflection.
                5 -> {
                    Logger2.log(TAG, "Update : INSTALLED")
                    if (needRequest) {
                        Analytics.event("Text_Load_Succ");
                    }
                    logAssets(addConfigs)
                    finish()
                }
                6 -> {
                    Logger2.log(TAG, "Update : FAILED")
                    if (needRequest) {
                        Analytics.event("Text_Load_Fail")
                    }
                    finish()
                }
                7 -> {
                    Logger2.log(TAG, "Update : CANCELED")
                    finish()
                }
                8 -> Logger2.log(
                    TAG,
                    "Update : REQUIRES_USER_CONFIRMATION"
                )
                9 -> Logger2.log(TAG, "Update : CANCELING")
            }
        }
        manager.registerListener(listener)
        if (needRequest) {
            Analytics.event("Text_Load_Start");
        }
        // The request is sent even when needRequest is false, and completion is then handled by
        // the session id 0 path below.
        val task = manager.startInstall(requestBuilder.build())
        task.addOnSuccessListener {
            sessionId = it
            Logger2.log(TAG, "startInstall onSuccess : $it")
            // Session id 0 gets no status updates to wait for, so fonts are registered here and
            // the listener is removed at once.
            if (it == 0) {
                logAssets(addConfigs)
                finish()
            }
        }.addOnFailureListener {
            Logger2.log(TAG, "startInstall OnFailure : ${it.message}")
            finish()
        }
    }

    /**
     * Shares the FontManager lock with loadFont, so registration from the listener or task
     * callbacks cannot overlap a load that is starting.
     */
    @Synchronized
    private fun logAssets(addConfigs: MutableList<FontConfig>) {
        addConfigs.forEach { config-> config.registerFonts() }
    }

}
