/*
 * Starts the AppsFlyer SDK once per process and ties its attribution to a customer user id. init
 * keeps the application context, registers conversionListener, and then does one of two things: it
 * applies a stored user_pseudo_id, or it makes the SDK wait while fetchCustomerUserId asks
 * Firebase for the app instance id. The fetch callbacks release that wait through
 * setCustomerIdAndLogSession and store the id. Conversion data passes through
 * AppsFlyerConversionDataResolver into ChannelManager and ConversionDataReporter, and the resolved
 * channel becomes a Firebase user property once init has set appContext.
 */
package com.bratelio.sticker.utils

import android.content.Context
import app.analytics2.Analytics
import app.storage.PreferenceStore
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.bratelio.sticker.R
import installchannel.ChannelManager
import log.Logger2
import superman.SuperManConfig
import java.util.concurrent.atomic.AtomicBoolean

object AppsFlyerConnector {
    /**
     * Holds the application context, not the caller's context, and stays null until init runs, so
     * getContext returns null before then.
     */
    private var appContext: Context? = null
    /**
     * Lets only the first init call through; getAndSet means any later or concurrent caller sees
     * true and returns early.
     */
    private val initialized = AtomicBoolean(false)

    @JvmStatic
    fun getContext(): Context? {
        return appContext
    }

    private val conversionListener = object : AppsFlyerConversionListener {

        override fun onAppOpenAttribution(data: Map<String, String>?) {
            Logger2.info("AFConnector", "onAppOpenAttribution")
        }

        override fun onAttributionFailure(message: String?) {
            Logger2.warn("AFConnector", "onAttributionFailure: $message")
        }

        override fun onConversionDataFail(message: String?) {
            Logger2.warn("AFConnector", "onConversionDataFail: $message")
        }

        override fun onConversionDataSuccess(data: Map<String, Any>?) {
            Logger2.info("AFConnector", "onConversionDataSuccess")
            data?.let {
                for ((key, value) in it) {
                    Logger2.info("AFConnector", "Conversion attribute: $key=$value")
                }
            }

            // A null data map leaves resolved, mediaSource and campaign null, yet resolveChannel
            // and reportConversion still run with those nulls.
            val resolved = data?.let { AppsFlyerConversionDataResolver.resolve(it) }
            resolved?.let {
                for ((key, value) in it) {
                    Logger2.info("AFConnector", "Resolved Conversion attribute: $key=$value")
                }
            }
            val mediaSource = resolved?.get("media_source")?.toString()
            val campaign = resolved?.get("campaign")?.toString()
            ChannelManager.resolveChannel(mediaSource, campaign)
            ConversionDataReporter.reportConversion(resolved)

            // appContext is set only by init, so the channel user property is written only after
            // init.
            appContext?.let {
                Firebase.analytics.setUserProperty("install_channel", ChannelManager.currentValue())
            }
        }
    }

    @JvmStatic
    fun init(context: Context) {
        if (initialized.getAndSet(true)) {
            Logger2.info("AFConnector", "AF has already connected")
            return
        }
        Logger2.info("AFConnector", "Connecting AF...")
        // Only the application context is stored, so this singleton keeps no reference to the
        // passed Activity or Service.
        val applicationContext = context.applicationContext
        val devKey = applicationContext.getString(R.string.appsflyer_dev_key)
        appContext = applicationContext

        // init
        AppsFlyerLib.getInstance().setDebugLog(SuperManConfig.isTestMode())
        // The listener is registered here, before start, and the customer id handling in between
        // runs after init and before start.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, applicationContext)

        // 从预先配置的数据准备 customerUserId
        val customerUserId =
            PreferenceStore.getInstance().getString("user_pseudo_id")
        Logger2.info("AFConnector", "customerUserId: $customerUserId")
        // A stored non-empty id is applied at once, so start proceeds without waiting; a missing
        // or empty id makes the SDK hold its launch until one of the Firebase fetch callbacks
        // supplies an id.
        if (!customerUserId.isNullOrEmpty()) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(false)
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId)
        } else {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true)
            fetchCustomerUserId(applicationContext)
        }

        // start AF
        Logger2.info("AFConnector", "Starting AF...")
        AppsFlyerLib.getInstance().start(applicationContext, devKey, object :
            AppsFlyerRequestListener {
            override fun onError(code: Int, message: String) {
                Logger2.warn("AFConnector", "AF started error. code: $code, message: $message")
            }

            override fun onSuccess() {
                Logger2.info("AFConnector", "AF was started successfully")
            }
        })
    }

    private fun fetchCustomerUserId(context: Context) {
        Logger2.info("AFConnector", "Fetching customerUserId...")
        Analytics.logEvent("Install_UPID_Start")
        Firebase.analytics.appInstanceId
            .addOnSuccessListener { onCustomerUserIdFetched(context, it) }
            .addOnFailureListener { onCustomerUserIdError(context, it) }
    }

    private fun onCustomerUserIdFetched(context: Context, customerUserId: String?) {
        // A null instance id becomes an empty string and is still stored, and since init treats an
        // empty value as missing, the next launch fetches again.
        val realUserId = customerUserId ?: ""
        Logger2.info("AFConnector", "customerUserId was fetched: $realUserId")
        AppsFlyerLib.getInstance()
            .setCustomerIdAndLogSession(realUserId, context)
        PreferenceStore.getInstance()
            .putString("user_pseudo_id", realUserId)
        if (realUserId.isEmpty()) {
            Analytics.logEvent("Install_UPID_Empty")
        } else {
            Analytics.logEvent("Install_UPID_Success")
        }
    }

    private fun onCustomerUserIdError(context: Context, error: Exception) {
        Logger2.error("AFConnector", "Failed to fetch customerUserId", error)
        // An empty id is still passed here so the session held by waitForCustomerUserId(true) is
        // released instead of staying blocked.
        AppsFlyerLib.getInstance()
            .setCustomerIdAndLogSession("", context)
        Analytics.logEvent("Install_UPID_Error")
    }
}
