/*
 * Shows templates as cards with a cover, a preview, a name and a formatted re-create count, plus a
 * rank icon for the first three positions and a badge chosen by level. Tapping a card passes the
 * Template bound to it to the constructor's callback. Items count as the same when their ids match
 * and as unchanged when they are equal. The first time position 0 is bound, a showcase is posted:
 * a copy of that card is laid over the activity's decor view at the card's screen position, and a
 * flag in the preference store stops this from happening again.
 */
package app.template.ui

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.FrameImageBinding
import app.storage.PreferenceStore
import com.bumptech.glide.Glide
import com.bratelio.avatar.R
import com.bratelio.avatar.data.Template

class TemplateListAdapter(private val onItemClick: (Template) -> Unit) : BaseListAdapter<Template, TemplateListAdapter.TemplateViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        return TemplateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_template, parent, false),
            onItemClick
        )
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        // A null item leaves the holder unbound.
        val item = getItem(position) ?: return
        holder.bind(item, position)
        val view = holder.itemView

        // The flag is stored as soon as the showcase is scheduled, so later rebinds of position 0
        // never schedule it again.
        if (position == 0 && !PreferenceStore.getInstance().getBoolean("avatar_template_list_showcase", false)) {
            // The 200 ms delay gives the card time to be laid out before its screen position and
            // size are read.
            view.postDelayed({ showShowcase(view, item) }, 200)
            PreferenceStore.getInstance().put("avatar_template_list_showcase", true)
        }
    }

    // Overlays a copy of the card at its on-screen position; any touch removes it.
    private fun showShowcase(cardView: View, template: Template) {
        // The card's context must be a FragmentActivity; the overlay goes into that window's decor
        // view.
        val activity = cardView.context as FragmentActivity
        val group = activity.window.decorView as ViewGroup

        val binding = FrameImageBinding.inflate(LayoutInflater.from(activity), group, false)
        val root = binding.root
        val popContainer = binding.targetView

        val location = IntArray(2)
        cardView.getLocationOnScreen(location)
        val cardX = location[0]
        val cardY = location[1]
        val popRoot = popContainer.root
        (popRoot.layoutParams as LinearLayout.LayoutParams).setMargins(cardX, cardY, 0, 0)
        popRoot.layoutParams.width = cardView.width
        popRoot.layoutParams.height = cardView.height
        // Assigning the layout params back makes the view apply the changed margins and size.
        popRoot.layoutParams = popRoot.layoutParams

        Glide.with(root).load(template.cover).into(popContainer.badge)
        Glide.with(root).load(template.preview).into(popContainer.thumbnail)

        popContainer.subtitleText.text = template.name
        popContainer.titleText.text = formatCount(template.reCreateCount)
        // This always shows the first-place icon, which matches the position-0 card being copied.
        popContainer.menuIcon.setImageResource(R.drawable.ic_top_1)

        // This uses the same level-to-badge mapping as bind; any other level gets resource 0,
        // which leaves the badge empty.
        popContainer.cover.setImageResource(when (template.level) {
            1 -> R.drawable.ic_card_badge_dm
            2 -> R.drawable.ic_card_badge_jd
            5 -> R.drawable.ic_card_badge_yc
            else -> 0
        })

        // The first touch of any kind removes the overlay. Returning false leaves the event
        // unconsumed.
        root.setOnTouchListener { _, _ ->
            group.removeView(root)
            false
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        group.addView(root, params)
    }

    companion object TemplateAdapterCompanion {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Template>() {
            // Ids decide identity, while whole-object equality decides whether a card needs
            // rebinding.
            override fun areItemsTheSame(old: Template, new: Template): Boolean = old.id == new.id
            override fun areContentsTheSame(old: Template, new: Template): Boolean = old == new
        }
    }

    class TemplateViewHolder(view: View, onItemClick: (Template) -> Unit) : RecyclerView.ViewHolder(view) {
        private val avatarImage = view.findViewById<ImageView>(R.id.avatarImage)
        private val frameImage = view.findViewById<ImageView>(R.id.frameImage)
        private val nameText = view.findViewById<TextView>(R.id.nameText)
        private val countText = view.findViewById<TextView>(R.id.countText)
        private val rankIcon = view.findViewById<ImageView>(R.id.rankIcon)
        private val badgeIcon = view.findViewById<ImageView>(R.id.badgeIcon)
        /**
         * This is the last bound item. It stays null until bind runs, so a tap before then does
         * nothing.
         */
        private var template: Template? = null

        init {
            view.setOnClickListener { onItemTap(onItemClick, it) }
        }

        private fun onItemTap(func: (Template) -> Unit, view: View) {
            template?.let { tpl ->
                func(tpl)
            }
        }

        fun bind(template: Template, position: Int) {
            this.template = template
            Glide.with(itemView).load(template.cover).into(avatarImage)
            Glide.with(itemView).load(template.preview).into(frameImage)
            nameText.text = template.name
            countText.text = formatCount(template.reCreateCount)
            // Positions 0 to 2 get rank icons. Resource 0 clears the icon for the rest, which
            // matters because recycled holders keep their old image otherwise.
            rankIcon.setImageResource(when(position) {
                0 -> R.drawable.ic_top_1
                1 -> R.drawable.ic_top_2
                2 -> R.drawable.ic_top_3
                else -> 0
            })
            badgeIcon.setImageResource(when(template.level){
                1 -> R.drawable.ic_card_badge_dm
                2 -> R.drawable.ic_card_badge_jd
                5 -> R.drawable.ic_card_badge_yc
                else -> 0
            })
        }
    }
}
