/*
 * Keeps the push history and the push switch in the preference store. Each id's pushes form a JSON
 * list stored under the id itself as the key, and the known ids form a JSON list under
 * USER_MSG_IDS; saveMessage appends to the first list and registers the id in the second.
 * getLatest and containsId serve the filters in PushCompetition, reading and parsing these lists
 * again on every call.
 */
package app.push2

import app.storage.PreferenceStore
import com.google.gson.Gson
import com.calrolin.common.data.ModelParser
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean
import com.bratelio.sticker.utils.CollectionUtils
import com.bratelio.sticker.utils.StringUtils
import log.Logger2

abstract class UserMessageHelper {

    companion object Store {
        private const val KEY_PUSH_SWITCH = "USER_MSG_FLAG"
        private const val KEY_MSG_IDS = "USER_MSG_IDS"

        fun saveMessage(messageBean: UserMsgPushBean) {
            // pushTime is stamped at save time, so the 60-minute interval in PushCompetition
            // counts from this save and not from receipt.
            messageBean.pushTime = System.currentTimeMillis()
            Logger2.info("UesrNoti", "msg push title = " + messageBean.pushTitle)
            // For an id not yet registered, loadMessages first resets its key to an empty list, so
            // older data under that key is discarded. The id is registered only after the appended
            // list is written.
            val list = loadMessages(messageBean.id)
            list.add(messageBean)
            PreferenceStore.getInstance().put(messageBean.id, Gson().toJson(list))
            saveId(messageBean.id)
            Logger2.info("UesrNoti", "save after = " + Gson().toJson(loadAll()))
            Logger2.info("UesrNoti", "save push id = " + messageBean.id)
        }

        fun loadAll(): MutableList<UserMsgPushBean> {
            val finalList: MutableList<UserMsgPushBean> = mutableListOf()
            val ids: MutableList<String> = loadIds()
            if (!CollectionUtils.isEmptyCollection(ids)) {
                for (id in ids) {
                    finalList.addAll(loadMessages(id))
                }
            }
            Logger2.info("UesrNoti", "all list = " + Gson().toJson(finalList))
            return finalList
        }

        fun getLatest(id: String): UserMsgPushBean? {
            val list = loadMessages(id)
            // saveMessage only appends, so the list stays in save order and its last entry is the
            // most recent push; the result is null when the id has no entries.
            return list.lastOrNull()
        }

        fun containsId(pushId: String): Boolean = loadIds().contains(pushId)

        /**
         * Returns true when the switch was never stored, so pushes are on by default.
         */
        @JvmStatic
        fun isPushEnabled(): Boolean = PreferenceStore.getInstance().getBoolean(KEY_PUSH_SWITCH, true)

        @JvmStatic
        fun setPushEnabled(enabled: Boolean) {
            PreferenceStore.getInstance().put(KEY_PUSH_SWITCH, enabled)
        }

        private fun loadIds(): MutableList<String> {
            val json = PreferenceStore.getInstance().getString(KEY_MSG_IDS)
            Logger2.info("UesrNoti", "ids : $json")
            // An empty or missing ids value is replaced by storing an empty list, and that empty
            // list is returned.
            return if (StringUtils.isEmpty(json)) {
                val ids: MutableList<String> = mutableListOf()
                PreferenceStore.getInstance().put(KEY_MSG_IDS, ids)
                ids
            } else {
                ModelParser.createModels(json, String::class.java)
            }
        }

        private fun loadMessages(id: String): MutableList<UserMsgPushBean> {
            if (!loadIds().contains(id)) {
                PreferenceStore.getInstance().put(id, Gson().toJson(mutableListOf<UserMsgPushBean>()))
            }
            return ModelParser.createModels(
                PreferenceStore.getInstance().getString(id), UserMsgPushBean::class.java,
            )
        }

        private fun saveId(id: String) {
            val ids = loadIds()
            // Duplicates are skipped, so each id appears once in the list however many pushes it
            // has.
            if (ids.contains(id)) {
                return
            }
            ids.add(id)
            PreferenceStore.getInstance().put(KEY_MSG_IDS, Gson().toJson(ids))
        }
    }
}
