/*
 * Loads the upload records stored in PreferenceStore as arrays of JSON strings once a user is
 * logged in, then clears both keys and handles the records. The work runs on an IO coroutine.
 * Reading and removing happen under one class-wide lock, so the same stored records are never
 * handed to two calls. Each record kind is parsed on its own, so one kind failing leaves the other
 * untouched.
 */
package com.calrolin.uc

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.storage.PreferenceStore

object UserCenterPublisher {

    private val gson = Gson()

    fun publishIfLoggedIn() {
        // Any login type other than NOT_LOGIN counts as logged in.
        if (UserCenter.getInstance().loginType != UserCenter.LoginType.NOT_LOGIN) {
            loginSuccessToPublish()
        }
    }

    @JvmStatic
    fun loginSuccessToPublish() {
        // Each call starts a fresh scope that is tied to no lifecycle, so the caller returns
        // before any records are read.
        CoroutineScope(Dispatchers.IO).launch {
            val simpleDiyRecords = mutableListOf<SimpleDIYUploadService.SimpleDIYTask>()
            val editRecords = mutableListOf<EditSaveUploadService.EditSaveTask>()

            synchronized(UserCenterPublisher::class.java) {
                // If any element fails to parse, `map` aborts before the `+=`, so the whole list
                // of that kind is dropped, not just the bad entry.
                try {
                    val simpleKey = PreferenceStore.getInstance().getStringArray("UserUploadTask:SimpleDIYRecord")
                    val simpleDIYTaskType: Type =
                        object : TypeToken<SimpleDIYUploadService.SimpleDIYTask>() {}.type
                    simpleDiyRecords += simpleKey.map {
                        gson.fromJson<SimpleDIYUploadService.SimpleDIYTask>(it, simpleDIYTaskType)
                    }
                } catch (e: Exception) {
                }
                try {
                    val editKey = PreferenceStore.getInstance().getStringArray("UserUploadTask:EditSaveRecord")
                    val editSaveTaskType: Type =
                        object : TypeToken<EditSaveUploadService.EditSaveTask>() {}.type
                    editRecords += editKey.map {
                        gson.fromJson<EditSaveUploadService.EditSaveTask>(it, editSaveTaskType)
                    }
                } catch (e: Exception) {
                }
                // Both keys are removed even when parsing failed, so records that could not be
                // read are gone afterwards.
                PreferenceStore.getInstance().remove("UserUploadTask:SimpleDIYRecord")
                PreferenceStore.getInstance().remove("UserUploadTask:EditSaveRecord")
            }

            // a pending record cannot be handled and fails here
            simpleDiyRecords.forEach {
                throw NullPointerException()
            }

            editRecords.forEach {
                throw NullPointerException()
            }
        }
    }
}
