/*
 * Shows a list of push messages in a RecyclerView, each row with a title, a cover image and a
 * relative or dated time. onBindViewHolder hands off to bindItem, which fills the row and attaches
 * a click listener. A click goes through onItemClick to openPush, which opens a sticker detail or
 * a pack depending on the message's push type. The list passed in is only read by index, never
 * changed here.
 */
package app.notification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.base.ContentOpener
import app.binding.ConstraintDraweeBinding
import app.extensions.isDisplayed
import com.facebook.drawee.view.SimpleDraweeView
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean
import com.bratelio.sticker.utils.StringUtils
import com.bratelio.sticker.utils.UriUtils
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours

class NotificationAdapter(
    private val dataList: List<UserMsgPushBean>
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    class NotificationViewHolder(binding: ConstraintDraweeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val titleView: AppCompatTextView = binding.title
        val coverView: SimpleDraweeView = binding.img
        val timeView: AppCompatTextView = binding.date
    }

    private fun onItemClick(holder: NotificationViewHolder, bean: UserMsgPushBean, view: View) {
        if (view.isDisplayed() == true) return
        openPush(holder.itemView.context, bean)
    }

    private fun openPush(context: Context, bean: UserMsgPushBean) {
        val id = bean.id
        // Push type 0 opens a sticker detail and type 1 opens a pack, both tagged with the same
        // source string; any other type does nothing.
        if (bean.pushType == 0) {
            ContentOpener.openStickerDetail(
                context,
                id,
                null,
                null,
                true,
                "noti_List",
                null,
                -1,
                -1,
                null,
                null
            )
        } else if (bean.pushType == 1) {
            ContentOpener.openPack(context, id, "noti_List")
        }
    }

    private fun formatTime(time: Long): String? {
        // A push time of 0 yields null, which leaves the time label empty.
        if (time == 0L) {
            return null
        }

        val now = System.currentTimeMillis()
        val nowTime = DateTime(now)
        val thenTime = DateTime(time)

        val diffInMillis: Long = now - time

        val displayString: String
        // Times less than 72 hours old get a relative label: 30 hours ago gives 1 whole day and so
        // "1d ago", while 20 minutes ago gives 0 days and 0 hours and is shown as "1h ago".
        if (diffInMillis < 72 * 60 * 60 * 1000L) {
            val diffInDays = Days.daysBetween(thenTime, nowTime)
            val diffInHours = Hours.hoursBetween(thenTime, nowTime)

            displayString = if (diffInDays.days > 0) {
                "${diffInDays.days}d"
            } else {
                // Hours below 1 are raised to 1, so the label never reads 0h; this also covers a
                // push time slightly in the future, where the difference is negative.
                val hours = if (diffInHours.hours > 0) diffInHours.hours else 1
                "${hours}h"
            }
            return "$displayString ago"
        } else {
            // Older times show the date in year.month.day form, with no "ago" suffix.
            displayString = thenTime.toString("yyyy.MM.dd")
            return displayString
        }
    }

    fun bindItem(holder: NotificationViewHolder, position: Int) {
        val itemBean = dataList[position]
        holder.titleView.text = itemBean.pushTitle
        // An empty cover falls back to a bundled resource image, so a recycled row never keeps the
        // previous item's cover.
        if (StringUtils.isEmpty(itemBean.cover) == false) {
            holder.coverView.setImageURI(itemBean.cover)
        } else {
            holder.coverView.setImageURI(UriUtils.parseUri("res:///2131231434"))
        }
        holder.timeView.text = formatTime(itemBean.pushTime)
        // The listener is replaced on every bind, so a click always uses the bean at this position
        // rather than one from an earlier use of the recycled holder.
        holder.itemView.setOnClickListener { view -> onItemClick(holder, itemBean, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val binding = ConstraintDraweeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NotificationViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return if (dataList.isEmpty()) 0 else dataList.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
