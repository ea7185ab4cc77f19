/*
 * Resolves the install-referrer property from a stored preference, falling back to unknown when
 * nothing is stored. The object's initializer starts an InstallReferrerClient connection only
 * while the preference is empty. On an OK setup result, the listener stores the referrer under the
 * same key and calls refresh(). So the value reads unknown until that asynchronous callback has
 * stored something.
 */
package app.property2

import android.os.RemoteException
import android.text.TextUtils
import core.AppContext
import app.property.PropertyBase
import app.storage.PreferenceStore
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object InstallReferrerProperty : PropertyBase<String>("property_install_referrer") {

    private fun fetchReferrer() {
        // Once a referrer has been stored, this returns early, so later initializations never
        // reconnect.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance().getString("property_install_referrer"))) {
            return
        }
        val client = InstallReferrerClient.newBuilder(AppContext.getContext()).build()
        client.startConnection(ReferrerStateListener(client))
    }

    override fun resolve(): String? {
        return PreferenceStore.getInstance().getString("property_install_referrer")?:"unknown";
    }

    internal class ReferrerStateListener(private val client: InstallReferrerClient) : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    try {
                        // The string is written under the key that resolve reads. refresh()
                        // follows the write, so it sees the stored string.
                        PreferenceStore.getInstance().putString("property_install_referrer", client.installReferrer.installReferrer)
                        InstallReferrerProperty.refresh()
                    } catch (e: RemoteException) {
                    }
                    client.endConnection()
                }
            }
        }

        override fun onInstallReferrerServiceDisconnected() {
        }
    }

    /**
     * This runs on the object's first access, so fetching begins when the property is first used.
     */
    init {
        fetchReferrer()
    }
}
