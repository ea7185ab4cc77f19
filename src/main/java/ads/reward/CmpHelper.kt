/*
 * Drives the ad consent flow through the UMP SDK: it requests a consent info update, loads a
 * consent form, shows it, and then pushes the user's TCF choices to Firebase Analytics and the ad
 * manager. Each instance is tied to one activity and holds its own form. The companion keeps
 * process-wide state behind a lock: a preloaded form keyed by consent state, the one helper
 * allowed to preload it, and the callbacks waiting on that preload. requestConsent preloads
 * silently and showConsentFormWithResult later takes that form, while updateConsent or
 * startConsentFlow load a form into the instance for showConsentForm; destroy makes late SDK
 * callbacks and timeouts no-ops.
 */
package ads.reward

import core.AppContext
import app.config2.RemoteConfigLoader
import superman.SuperManConfig
import app.dialog2.LoadingDialog
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.squareup.moshi.Moshi
import com.bratelio.sticker.R
import com.bratelio.sticker.ads.cmp.CMPConfig
import com.bratelio.sticker.ads.cmp.CMPConfigJsonAdapter
import com.bratelio.sticker.utils.ToastUtils
import ads.manager.AdManager
import app.analytics2.Analytics
import log.Logger2
import android.app.Activity
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import java.util.EnumMap
import java.util.Locale

class CmpHelper(private val activity: Activity) {
	/**
	 * Looked up on first use; init only touches it when CMP is enabled.
	 */
	private val consentInfoLazy = lazy {
		UserMessagingPlatform.getConsentInformation(activity)
	}

	private val consentInformation: ConsentInformation
		get() = consentInfoLazy.value

	/**
	 * Holds a form loaded by a non-silent update or placed by showConsentFormWithResult;
	 * showConsentForm clears it before showing, so each loaded form is shown at most once.
	 */
	private var consentForm: ConsentForm? = null
	/**
	 * Set only by destroy; SDK callbacks in requestConsentUpdate and the form listeners check it
	 * and stop once it is set.
	 */
	private var destroyed = false
	/**
	 * Timeout runnables posted on the shared main handler, kept so destroy can remove them;
	 * entries leave this set only in destroy.
	 */
	private val pendingRunnables = mutableSetOf<Runnable>()

	init {
		if (isCmpEnabled()) {
			// Seeds the process-wide status from the SDK's cached value so shouldShowForm has an
			// answer before any update finishes.
			sharedConsentStatus = consentInformation.consentStatus
		}
	}

	/**
	 * Buckets elapsed wall-clock time for analytics, e.g. 750 ms gives "0.5-1s", exactly 60000 ms
	 * gives ">1min", and a negative duration from a clock change falls into "0-0.3s".
	 */
	private fun elapsedBucket(startTime: Long): String {
		val duration = System.currentTimeMillis() - startTime
		return when {
			duration < 300L -> "0-0.3s"
			duration < 500L -> "0.3-0.5s"
			duration < 1000L -> "0.5-1s"
			duration < 2000L -> "1-2s"
			duration < 3000L -> "2-3s"
			duration < 4000L -> "3-4s"
			duration < 5000L -> "4-5s"
			duration < 8000L -> "5-8s"
			duration < 10000L -> "8-10s"
			duration < 20000L -> "10-20s"
			duration < 30000L -> "20-30s"
			duration < 40000L -> "30-40s"
			duration < 50000L -> "40-50s"
			duration < 60000L -> "50-60s"
			else -> ">1min"
		}
	}

	private fun notifyFormClosed(
		callback: ShowCallback?,
		agreed: Boolean,
		success: Boolean
	) {
		callback?.onFormClosed(agreed, success)
	}

	/**
	 * Preloads a form silently into the shared cache and reports whether consent is settled or a
	 * form is ready. It returns true at once when RewardedAdGate.isConsentGranted() is false or
	 * consent is not required. Otherwise requestOwnership decides: READY means a form matching the
	 * current consent key is cached, WAIT means another helper is loading and the callback was
	 * queued for its result, START makes this helper the loader. A null callback in the WAIT case
	 * is simply dropped.
	 */
	fun requestConsent(callback: ((Boolean) -> Unit)? = null) {
		if (destroyed) {
			return
		}
		if (!RewardedAdGate.isConsentGranted()) {
			callback?.invoke(true)
			return
		}
		updateStatusLabel()
		if (!isConsentRequired()) {
			callback?.invoke(true)
			return
		}
		when (requestOwnership(this, callback)) {
			FormState.READY -> callback?.invoke(true)
			FormState.WAIT -> Unit
			FormState.START -> {
				try {
					// ignoreConfig true skips the shouldShowForm gate; silent true routes the
					// loaded form into the shared cache and ignores SDK callbacks that arrive
					// after a timeout.
					requestConsentUpdate(
						true,
						object : UpdateCallback {
							override fun onResult(result: Boolean) {
								if (destroyed) {
									// Destroyed before the result: ownership is released and other
									// helpers' waiters get false instead of this result.
									cancelOwner(this@CmpHelper)
								} else {
									notifyCallbacks(this@CmpHelper, result)
								}
							}
						},
						true
					)
				} catch (e: Exception) {
					// A synchronous throw still releases ownership and fails every queued
					// callback, so no caller waits on a load that never runs.
					notifyCallbacks(this, false)
				}
			}
		}
	}

	/**
	 * Shows this instance's form if the consent state still warrants it: the source forces it, the
	 * live status is REQUIRED, or consent is OBTAINED with getConsentLevel 0 or 1. Otherwise, or
	 * with no form, the callback gets agreed=false and success=false immediately.
	 */
	fun showConsentForm(
		showType: GateSource,
		callback: ShowCallback? = null
	) {
		val form = consentForm
		if (form == null) {
			Logger2.debug(TAG, "consentForm null")
			notifyFormClosed(callback, false, false)
			return
		}
		val shouldShowForm = showType.isForceShow ||
			consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED || (
			consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED &&
				(getConsentLevel() == 0 || getConsentLevel() == 1)
			)
		if (shouldShowForm) {
			val startTime = System.currentTimeMillis()
			Analytics.logEvent(
				"CMP_Show_Consent",
				hashMapOf<String, Any?>("portal" to showType.portalName)
			)
			// Open-type sources mark the process as having shown the form, which makes
			// getInitialShowType return HotOpen and stops retries when retry_mode is 1.
			if (showType == GateSource.FirstOpen ||
				showType == GateSource.ColdOpen ||
				showType == GateSource.HotOpen
			) {
				hasShownOpen = true
			}
			// Cleared before show so a second call cannot reuse the same form object.
			val formToShow = consentForm!!
			consentForm = null
			formToShow.show(
				activity,
				{ formError ->
					onConsentFormDismissed(
						startTime,
						showType,
						callback,
						formError
					)
				}
			)
		} else {
			Logger2.debug(TAG, "ConsentForm NotNeed -> " + consentInformation.consentStatus)
			notifyFormClosed(callback, false, false)
		}
	}

	/**
	 * Runs after the form closes or fails to show. It refreshes the shared status and label, logs
	 * the outcome by consent level, syncs Firebase consent and the cookie flag, and asks the ad
	 * manager to reload config only when no error came back. The callback reports agreed for
	 * levels 2 and 3.
	 */
	private fun onConsentFormDismissed(
		startTime: Long,
		showType: GateSource,
		callback: ShowCallback?,
		formError: FormError?
	) {
		if (destroyed) {
			return
		}
		// Re-read because the user's answer changes the SDK status.
		sharedConsentStatus = consentInformation.consentStatus
		updateStatusLabel()
		if (formError != null) {
			Analytics.logEvent(
				"CMP_Show_Consent_Fail",
				hashMapOf<String, Any?>("portal" to showType.portalName)
			)
		}
		Analytics.logEvent(
			"CMP_Dismissed",
			hashMapOf<String, Any?>("portal" to elapsedBucket(startTime))
		)
		// A failed form on the detail screens is only reported back, stored consent is left untouched
		if (formError != null && listOf(
				GateSource.PackDetail,
				GateSource.StickerDetail,
				GateSource.StickerPreview
			).contains(showType)
		) {
			callback?.onFormClosed(false, false)
			return
		}
		Logger2.debug(TAG, "ConsentForm Dismissed -> " + consentInformation.consentStatus)
		val preferences: SharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(AppContext.context)
		// The level comes from IABTCF_PurposeConsents, which the form has just written; see
		// getConsentLevel for the mapping.
		when (getConsentLevel()) {
			0 -> Analytics.logEvent(
				"CMP_Result_RefuseAll",
				hashMapOf<String, Any?>("portal" to showType.portalName)
			)
			1 -> Analytics.logEvent(
				"CMP_Result_RefuseImportant",
				hashMapOf<String, Any?>("portal" to showType.portalName)
			)
			2 -> Analytics.logEvent(
				"CMP_Result_AgreeImportant",
				hashMapOf<String, Any?>("portal" to showType.portalName)
			)
			3 -> Analytics.logEvent(
				"CMP_Result_AgreeAll",
				hashMapOf<String, Any?>("portal" to showType.portalName)
			)
		}
		sendFirebaseConsent()
		// Levels 0 and 1 force the flag to 0; levels 2 and 3 only remove a stored 0 and leave an
		// absent key or any other value untouched, e.g. stored 0 with level 3 removes the key.
		if (getConsentLevel() != 3 && getConsentLevel() != 2) {
			preferences.edit().putInt("gad_has_consent_for_cookies", 0).apply()
		} else if (preferences.contains("gad_has_consent_for_cookies") &&
			preferences.getInt("gad_has_consent_for_cookies", 0) == 0
		) {
			preferences.edit().remove("gad_has_consent_for_cookies").apply()
		}
		// Skipped when the form reported an error.
		if (formError == null && RewardedAdGate.isConsentGranted()) {
			AdManager.getInstance().onConfigChanged()
		}
		notifyFormClosed(callback, getConsentLevel() == 3 || getConsentLevel() == 2, true)
	}

	/**
	 * Takes the preloaded shared form, shows it, and maps the outcome to a ConsentResult.
	 * NOT_REQUIRED when the gate is off or consent is not required; FAILED when no matching form
	 * is cached, showing throws, or the form closes without success. After a successful close the
	 * state is re-read: no longer required gives AGREED, still OBTAINED (levels 0 or 1) gives
	 * REFUSED.
	 */
	fun showConsentFormWithResult(
		type: GateSource,
		listener: (ConsentResult) -> Unit
	) {
		if (destroyed) {
			return
		}
		if (RewardedAdGate.isConsentGranted() && isConsentRequired()) {
			// takeForm empties the cache even on a key mismatch, so a stale form is dropped and a
			// new requestConsent is needed before another try.
			val form = takeForm()
			if (form == null) {
				listener(ConsentResult.FAILED)
				return
			}
			// Put in the instance field because showConsentForm only reads consentForm.
			consentForm = form
			try {
				showConsentForm(
					type,
					object : ShowCallback {
						override fun onFormClosed(agreed: Boolean, success: Boolean) {
							if (destroyed) {
								return
							}
							val result = when {
								!RewardedAdGate.isConsentGranted() -> ConsentResult.NOT_REQUIRED
								!success -> ConsentResult.FAILED
								!isConsentRequired() -> ConsentResult.AGREED
								consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED ->
									ConsentResult.REFUSED
								else -> ConsentResult.FAILED
							}
							listener(result)
						}
					}
				)
			} catch (e: Exception) {
				// Dropped so a form that failed to show is not shown again through
				// showConsentForm.
				consentForm = null
				listener(ConsentResult.FAILED)
			}
		} else {
			listener(ConsentResult.NOT_REQUIRED)
		}
	}

	/**
	 * Non-silent update gated by shouldShowForm; true means a form was loaded into consentForm or
	 * none was needed, false means not wanted, timed out, or failed.
	 */
	fun updateConsent(callback: UpdateCallback?) {
		requestConsentUpdate(false, callback, false)
	}

	/**
	 * Runs requestConsentInfoUpdate, then loadConsentForm when needed, both raced against
	 * update_timeout from remote config. OnceUpdateCallback passes the caller at most one result,
	 * from whichever of timeout, success or error comes first. ignoreConfig skips the
	 * shouldShowForm check. silent selects shared-cache mode: the application context is used, the
	 * form goes to saveForm keyed by the consent state at load start, and callbacks after a
	 * delivered result return early.
	 */
	private fun requestConsentUpdate(
		ignoreConfig: Boolean,
		callback: UpdateCallback?,
		silent: Boolean = false
	) {
		val wrapped = OnceUpdateCallback(callback)
		if (!ignoreConfig && !shouldShowForm()) {
			wrapped.onResult(false)
			return
		}
		val startTime = System.currentTimeMillis()
		val requestBuilder = ConsentRequestParameters.Builder()
		// Test mode forces EEA geography and registers debug devices so the form appears outside
		// the EEA.
		if (SuperManConfig.isTestMode()) {
			requestBuilder.setConsentDebugSettings(
				ConsentDebugSettings.Builder(activity)
					.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
					.addTestDeviceHashedId("3A47DC13AB9D2867994E9F810BF451C2")
					.addTestDeviceHashedId("65CA110B89AC3E2AD912AAF38148EB36")
					.addTestDeviceHashedId("D92AC8E0CBAB2A6C5260303E178FF09A")
					.addTestDeviceHashedId("DAF0B9A4BF040C27C2DFA10238C1129E")
					.setForceTesting(true)
					.build()
			)
		}
		// The under-age tag is always sent as false.
		val params = requestBuilder.setTagForUnderAgeOfConsent(false).build()
		Analytics.logEvent("CMP_Update")
		val timeoutMs = getCmpConfig().update_timeout
		// Fires only if no result arrived yet; later SDK callbacks then end in a no-op onResult,
		// and in silent mode return early.
		val timeoutRunnable = Runnable {
			if (!destroyed && !wrapped.isDone) {
				Analytics.logEvent("CMP_Update_OutTime")
				wrapped.onResult(false)
			}
		}
		pendingRunnables.add(timeoutRunnable)
		mainHandler.postDelayed(timeoutRunnable, timeoutMs)
		consentInformation.requestConsentInfoUpdate(
			activity,
			params,
			{
				// In non-silent mode a late success still updates the status and can still set
				// consentForm, though the caller already got false.
				if (destroyed || (silent && wrapped.isDone)) {
					return@requestConsentInfoUpdate
				}
				Analytics.logEvent(
					"CMP_Update_Success",
					hashMapOf<String, Any?>("portal" to elapsedBucket(startTime))
				)
				sharedConsentStatus = consentInformation.consentStatus
				updateStatusLabel()
				Logger2.debug(TAG, "UpdateSuccess -> $sharedConsentStatus")
				// Silent mode also requires the gate and isConsentRequired. Then ignoreConfig
				// forces a load; otherwise a load happens for REQUIRED or for OBTAINED with level
				// 0 or 1. E.g. silent, OBTAINED, level 2: isConsentRequired is false, no form
				// loads, and the result is true.
				val shouldShowForm = (!silent || (RewardedAdGate.isConsentGranted() && isConsentRequired())) && (
					ignoreConfig || sharedConsentStatus == ConsentInformation.ConsentStatus.REQUIRED || (
						sharedConsentStatus == ConsentInformation.ConsentStatus.OBTAINED &&
							(getConsentLevel() == 0 || getConsentLevel() == 1)
						)
					)
				if (!shouldShowForm) {
					mainHandler.removeCallbacks(timeoutRunnable)
					wrapped.onResult(true)
				} else {
					Analytics.logEvent("CMP_Needed_Show")
					Analytics.logEvent("CMP_Load_Consent")
					// Captured now so a form loaded for one consent state is not cached after the
					// state changed.
					val requestedKey = getConsentKey()
					val context = if (silent) AppContext.context else activity
					UserMessagingPlatform.loadConsentForm(
						context,
						{ form ->
							if (destroyed || (silent && wrapped.isDone)) {
								return@loadConsentForm
							}
							// The key changed during the load, e.g. the user answered elsewhere:
							// the form is discarded and the result is false.
							if (silent && requestedKey != getConsentKey()) {
								mainHandler.removeCallbacks(timeoutRunnable)
								wrapped.onResult(false)
							} else {
								if (silent) {
									saveForm(this@CmpHelper, form, requestedKey)
								} else {
									consentForm = form
								}
								Analytics.logEvent(
									"CMP_Load_Consent_Success",
									hashMapOf<String, Any?>("portal" to elapsedBucket(startTime))
								)
								mainHandler.removeCallbacks(timeoutRunnable)
								wrapped.onResult(true)
							}
						},
						{ loadError ->
							if (destroyed || (silent && wrapped.isDone)) {
								return@loadConsentForm
							}
							if (!silent) {
								// Non-silent failure marks the status UNKNOWN, which
								// shouldShowForm treats like REQUIRED, so the next update tries
								// again.
								sharedConsentStatus = ConsentInformation.ConsentStatus.UNKNOWN
							}
							Analytics.logEvent(
								"CMP_Load_Consent_Fail",
								hashMapOf<String, Any?>("portal" to elapsedBucket(startTime))
							)
							mainHandler.removeCallbacks(timeoutRunnable)
							Logger2.debug(
								TAG,
								"ConsentForm Error -> " + consentInformation.consentStatus
							)
							wrapped.onResult(false)
						}
					)
				}
			},
			{ requestConsentError ->
				if (destroyed || (silent && wrapped.isDone)) {
					return@requestConsentInfoUpdate
				}
				Analytics.logEvent(
					"CMP_Update_Fail",
					hashMapOf<String, Any?>("portal" to elapsedBucket(startTime))
				)
				mainHandler.removeCallbacks(timeoutRunnable)
				// Even on failure the SDK's cached status is stored, so REQUIRED still logs
				// CMP_Needed_Show although the result is false.
				sharedConsentStatus = consentInformation.consentStatus
				updateStatusLabel()
				Logger2.debug(
					TAG,
					"UpdateFailure -> " + sharedConsentStatus + " : " + requestConsentError.message
				)
				if (sharedConsentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
					Analytics.logEvent("CMP_Needed_Show")
				}
				wrapped.onResult(false)
			}
		)
	}

	/**
	 * Maps TCF purpose consents to Firebase consent types: character 0 (purpose 1) drives
	 * analytics and ad storage, character 3 (purpose 4) drives ad user data and personalization.
	 * E.g. "1001" grants all four, "0111" denies both storage types and grants the other two.
	 */
	private fun sendFirebaseConsent() {
		val purposeConsents = readPurposeConsents()
		val consentMap = EnumMap<ConsentType, ConsentStatus>(
			ConsentType::class.java
		)
		putConsentEntry(
			purposeConsents,
			consentMap,
			ConsentType.ANALYTICS_STORAGE,
			0
		)
		putConsentEntry(
			purposeConsents,
			consentMap,
			ConsentType.AD_STORAGE,
			0
		)
		putConsentEntry(
			purposeConsents,
			consentMap,
			ConsentType.AD_USER_DATA,
			3
		)
		putConsentEntry(
			purposeConsents,
			consentMap,
			ConsentType.AD_PERSONALIZATION,
			3
		)
		Logger2.debug(TAG, "Firebase Analysis Info : ")
		FirebaseAnalytics.getInstance(AppContext.context).setConsent(consentMap)
	}

	/**
	 * A string shorter than index+1 or any character other than '1' yields DENIED, so an empty
	 * string denies every type.
	 */
	private fun putConsentEntry(
		consentString: String,
		target: MutableMap<ConsentType, ConsentStatus>,
		type: ConsentType,
		index: Int
	) {
		target[type] =
			if (consentString.length > index && consentString[index] == '1') {
				ConsentStatus.GRANTED
			} else {
				ConsentStatus.DENIED
			}
	}

	/**
	 * Marks the helper dead, drops its form, gives up shared ownership (failing other waiters with
	 * false) and cancels its posted timeouts; nothing in the class sets destroyed back to false.
	 */
	fun destroy() {
		destroyed = true
		consentForm = null
		cancelOwner(this)
		for (runnable in pendingRunnables) {
			mainHandler.removeCallbacks(runnable)
		}
		pendingRunnables.clear()
	}

	interface ShowCallback {
		fun onFormClosed(agreed: Boolean, success: Boolean)
	}

	interface UpdateCallback {
		fun onResult(result: Boolean)
	}

	enum class ConsentResult {
		AGREED, REFUSED, NOT_REQUIRED, FAILED
	}

	private enum class FormState {
		READY, WAIT, START
	}

	/**
	 * Forwards only the first result; synchronized because results can come from both the timeout
	 * and SDK callbacks, and isDone is read to suppress late ones.
	 */
	private class OnceUpdateCallback(private val delegate: UpdateCallback?) : UpdateCallback {
		private var done = false

		@Synchronized
		override fun onResult(result: Boolean) {
			if (done) {
				return
			}
			done = true
			delegate?.onResult(result)
		}

		val isDone: Boolean
			@Synchronized
			get() = done
	}

	companion object {
		private const val TAG = "CMPHelper"
		/**
		 * Checked against the upper-cased country of the default Locale.
		 */
		private val EEA_COUNTRIES = listOf(
			"AT",
			"BE",
			"BG",
			"CH",
			"HR",
			"CY",
			"CZ",
			"DK",
			"EE",
			"FI",
			"FR",
			"DE",
			"GR",
			"HU",
			"IE",
			"IT",
			"LV",
			"LT",
			"LU",
			"MT",
			"NL",
			"PL",
			"PT",
			"RO",
			"SK",
			"SI",
			"ES",
			"SE",
			"IS",
			"LI",
			"NO",
			"GB"
		)
		/**
		 * Shared by all helpers; timeouts are posted and removed through it.
		 */
		private val mainHandler = Handler(Looper.getMainLooper())
		private val lock = Any()
		/**
		 * Waiting callbacks per helper in insertion order, flattened and delivered together when
		 * the owner finishes; guarded by lock together with the three fields below.
		 */
		private val pendingCallbacks = LinkedHashMap<CmpHelper, MutableList<(Boolean) -> Unit>>()

		private var sharedConsentForm: ConsentForm? = null

		/**
		 * Consent key the cached form was loaded for; a mismatch with getConsentKey means the form
		 * is stale.
		 */
		private var sharedConsentKey: String? = null

		/**
		 * The one helper currently running the silent preload, or null.
		 */
		private var pendingOwner: CmpHelper? = null

		@Volatile
		private var sharedConsentStatus = ConsentInformation.ConsentStatus.REQUIRED

		/**
		 * Kept only in memory, so it starts false in every new process.
		 */
		private var hasShownOpen = false

		/**
		 * Last value sent as the cmp_status user property, so unchanged labels are not sent again.
		 */
		private var cmpStatusLabel: String? = null

		/**
		 * Caches only if the caller still owns the preload and the consent state is unchanged
		 * since the load began.
		 */
		private fun saveForm(manager: CmpHelper, form: ConsentForm, key: String) {
			synchronized(lock) {
				if (pendingOwner !== manager || key != getConsentKey()) {
					return
				}
				sharedConsentForm = form
				sharedConsentKey = key
			}
		}

		/**
		 * Only the owner can deliver: ownership is released and every waiter from every helper
		 * gets the same result, invoked outside the lock.
		 */
		private fun notifyCallbacks(manager: CmpHelper, success: Boolean) {
			val callbacks = synchronized(lock) {
				if (pendingOwner !== manager) {
					return
				}
				pendingOwner = null
				val flattened = pendingCallbacks.values.flatten()
				pendingCallbacks.clear()
				flattened
			}
			for (callback in callbacks) {
				callback(success)
			}
		}

		private fun readPurposeConsents(): String {
			return PreferenceManager.getDefaultSharedPreferences(AppContext.context)
				.getString("IABTCF_PurposeConsents", "") ?: ""
		}

		/**
		 * Discards a cached form whose key no longer matches, then returns READY for a valid form.
		 * Otherwise it queues the callback and returns START if nobody owns the preload, making
		 * the caller owner, or WAIT if someone does; an owner calling again gets WAIT.
		 */
		private fun requestOwnership(
			manager: CmpHelper,
			callback: ((Boolean) -> Unit)?
		): FormState {
			synchronized(lock) {
				val key = getConsentKey()
				if (sharedConsentKey != key) {
					sharedConsentForm = null
					sharedConsentKey = null
				}
				if (sharedConsentForm != null) {
					return FormState.READY
				}
				if (callback != null) {
					pendingCallbacks.getOrPut(manager) { ArrayList() }.add(callback)
				}
				return if (pendingOwner == null) {
					pendingOwner = manager
					FormState.START
				} else {
					FormState.WAIT
				}
			}
		}

		/**
		 * Always drops the caller's own callbacks; if it owned the preload, the others are
		 * released with false, since only the owner can ever notify them.
		 */
		private fun cancelOwner(manager: CmpHelper) {
			val callbacks = synchronized(lock) {
				pendingCallbacks.remove(manager)
				if (pendingOwner !== manager) {
					return
				}
				pendingOwner = null
				val flattened = pendingCallbacks.values.flatten()
				pendingCallbacks.clear()
				flattened
			}
			for (callback in callbacks) {
				callback(false)
			}
		}

		// Hands out the preloaded form once, only if it still matches the current consent state
		private fun takeForm(): ConsentForm? {
			synchronized(lock) {
				val form = if (sharedConsentKey == getConsentKey()) sharedConsentForm else null
				sharedConsentForm = null
				sharedConsentKey = null
				return form
			}
		}

		@JvmStatic
		fun needsConsentForm(): Boolean {
			if (!isCmpEnabled()) {
				return true
			}
			return sharedConsentStatus == 3
		}

		/**
		 * True when consent is not required; otherwise UMP decides.
		 */
		fun canRequestAds(): Boolean {
			return !isConsentRequired() ||
				UserMessagingPlatform.getConsentInformation(AppContext.context).canRequestAds()
		}

		/**
		 * UMP's own answer, whether or not this region needs consent.
		 */
		fun canRequestAds2(): Boolean {
			return UserMessagingPlatform.getConsentInformation(AppContext.context).canRequestAds()
		}

		/**
		 * The TCF consent string the consent form stored ("" before any consent).
		 */
		fun getConsentKeyString(): String {
			return PreferenceManager.getDefaultSharedPreferences(AppContext.context)
				.getString("IABTCF_TCString", "") ?: ""
		}

		/**
		 * Whether CMP is on for this user ("isOpenCMP" in the logs).
		 */
		fun isHotOpen(): Boolean = isCmpEnabled()

		@JvmStatic
		fun getConsentKey(): String {
			return UserMessagingPlatform.getConsentInformation(AppContext.context).consentStatus
				.toString() + ":" + readPurposeConsents()
		}

		/**
		 * Collapses the purpose string to 0..3: empty or "0" gives 0, exactly eleven 1s gives 3,
		 * any other string starting with '1' gives 2 (e.g. "1011"), and the rest gives 1 (e.g.
		 * "0111", and also "00").
		 */
		fun getConsentLevel(): Int {
			val purposeConsents = readPurposeConsents()
			Logger2.debug(TAG, "IABTCF_PurposeConsents : $purposeConsents")
			if (TextUtils.isEmpty(purposeConsents)) {
				return 0
			}
			if (TextUtils.equals("11111111111", purposeConsents)) {
				return 3
			}
			if (TextUtils.equals("0", purposeConsents)) {
				return 0
			}
			if (purposeConsents.startsWith("1")) {
				return 2
			}
			return 1
		}

		/**
		 * Parsed from remote config on every call; a null parse or any exception falls back to a
		 * default CMPConfig.
		 */
		fun getCmpConfig(): CMPConfig {
			return try {
				val moshi = Moshi.Builder().build()
				CMPConfigJsonAdapter(moshi).fromJson(RemoteConfigLoader.getInstance().getCmpConfigJson())
					?: CMPConfig()
			} catch (e: Exception) {
				CMPConfig()
			}
		}

		@JvmStatic
		fun getInitialShowType(): GateSource {
			if (TextUtils.isEmpty(readPurposeConsents())) {
				return GateSource.FirstOpen
			}
			if (hasShownOpen) {
				return GateSource.HotOpen
			}
			return GateSource.ColdOpen
		}

		fun isConsentApplicable(): Boolean {
			// Uses the live UMP status, unlike shouldShowForm, which reads the shared copy.
			return isCmpEnabled() &&
				UserMessagingPlatform.getConsentInformation(AppContext.context).consentStatus != 1
		}

		fun isEeaCountry(): Boolean {
			val country = Locale.getDefault().country
			return EEA_COUNTRIES.contains(country.uppercase(Locale.ROOT))
		}

		/**
		 * A debug provider flag forces CMP on; otherwise the country must be listed and the
		 * current time strictly past enable_time.
		 */
		fun isCmpEnabled(): Boolean {
			if (SuperManConfig.providerBoolean("debug_cmp_force_enable") == true) {
				return true
			}
			if (!isEeaCountry()) {
				Logger2.debug(TAG, "isOpenCMP (not in country): false")
				return false
			}
			if (System.currentTimeMillis() > getCmpConfig().enable_time) {
				Logger2.debug(TAG, "isOpenCMP (> time): true")
				return true
			}
			Logger2.debug(TAG, "isOpenCMP (< time): false")
			return false
		}

		/**
		 * Decides from the shared status: CMP off or NOT_REQUIRED gives false, REQUIRED or UNKNOWN
		 * gives true. For OBTAINED, levels 2 and 3 give false, and levels 0 and 1 defer to
		 * retry_mode: 0 never, 1 only until an open-type form has shown in this process, any other
		 * value always.
		 */
		fun shouldShowForm(): Boolean {
			if (!isCmpEnabled()) {
				return false
			}
			if (sharedConsentStatus == 1) {
				return false
			}
			if (sharedConsentStatus != 2 && sharedConsentStatus != 0) {
				if (getConsentLevel() != 0 && getConsentLevel() != 1) {
					return false
				}
				return when (getCmpConfig().retry_mode) {
					0 -> false
					1 -> !hasShownOpen
					else -> true
				}
			}
			return true
		}

		/**
		 * Reads the live UMP status: NOT_REQUIRED gives false, any status other than OBTAINED
		 * gives true, and OBTAINED counts as required only for levels 0 and 1.
		 */
		fun isConsentRequired(): Boolean {
			if (!isCmpEnabled()) {
				return false
			}
			val consentStatus = UserMessagingPlatform.getConsentInformation(AppContext.context).consentStatus
			if (consentStatus == 1) {
				return false
			}
			if (consentStatus != 3) {
				return true
			}
			val level = getConsentLevel()
			if (level == 0 || level == 1) {
				return true
			}
			return level != 2 && level != 3
		}

		/**
		 * Acts only when detail_gate_enable is set; e.g. OBTAINED with level 2 sets
		 * "agree_important", and the property is written only when the label changes.
		 */
		fun updateStatusLabel() {
			if (!getCmpConfig().detail_gate_enable) {
				return
			}
			val consentStatus = UserMessagingPlatform.getConsentInformation(AppContext.context).consentStatus
			val label = if (isCmpEnabled() && consentStatus != 1) {
				when (consentStatus) {
					2 -> "required"
					3 -> when (getConsentLevel()) {
						0 -> "refuse_all"
						1 -> "refuse_important"
						2 -> "agree_important"
						3 -> "agree_all"
						else -> "unknown"
					}
					else -> "unknown"
				}
			} else {
				"not_required"
			}
			if (cmpStatusLabel != label) {
				FirebaseAnalytics.getInstance(AppContext.context).setUserProperty("cmp_status", label)
				cmpStatusLabel = label
			}
		}

		@JvmStatic
		fun resetConsent(activity: Activity) {
			sharedConsentStatus = 2
			UserMessagingPlatform.getConsentInformation(activity).reset()
		}

		/**
		 * Settings entry point: shows a loading dialog, then runs a non-silent update on a new
		 * helper with ignoreConfig, so any success has loaded a form, and shows it with the
		 * Setting source; a false result (timeout or failure) shows the no-network toast instead.
		 */
		fun startConsentFlow(activity: Activity) {
			LoadingDialog.showLoadingDialog(activity)
			val manager = CmpHelper(activity)
			manager.requestConsentUpdate(
				true,
				object : UpdateCallback {
					override fun onResult(result: Boolean) {
						LoadingDialog.dismissCurrent()
						if (result) {
							manager.showConsentForm(GateSource.Setting)
						} else {
							ToastUtils.showShortToastById(activity, R.string.no_network_wifi)
						}
					}
				},
				false
			)
		}
	}
}
