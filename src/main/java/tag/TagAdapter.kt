/*
 * Shows tags as cards in a RecyclerView and routes a tap according to the tag value. Callers
 * assign tags and portal directly, and no notify call is made here, so tags must be set before the
 * adapter is attached. Each bind sets the text, background and image, and installs a click
 * listener. The listener first checks fixed literal tags, then lets ToolsMakerProcess try to
 * handle the tag, and otherwise opens a tag sticker screen. Every tap is tracked with the tag and
 * the portal.
 */
package tag

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.Analytics
import app.binding.CardLinearBinding
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.tag.data.Tag
import com.bratelio.sticker.moudle.tag.ui.sticker.MultiTagSticker1Activity
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerNewActivity
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.StringUtils
import ai.tagsearch.TagDataSource
import ai.tagsearch.TagUtils
import app.lanrono.LanroNoJoinDialogHelper

class TagAdapter : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {
    var tags: List<Tag> = listOf()
    var portal: String = ""

    private fun bindTag(holder: TagViewHolder, position: Int) {
        // A position outside the list leaves the holder as it was last bound.
        val tag = tags.getOrNull(position) ?: return
        holder.binding.text.text = tag.text
        // Only the exact "#RRGGBB" form is parsed. For example, "#FF8800" is used as is, while
        // "#F80" falls back to a random palette color. That color is picked again on every bind,
        // so a recycled card can change color.
        holder.binding.card.setCardBackgroundColor(
            if (tag.backgroudcolor != null && tag.backgroudcolor!!.startsWith("#") && tag.backgroudcolor!!.length == 7) {
                Color.parseColor(tag.backgroudcolor)
            } else {
                TagUtils.getColors().random()
            }
        )
        ImageLoadUtils.loadCenterCropUrl(holder.binding.image, tag.imagUrl)

        holder.binding.root.setOnClickListener {
            // Inside apply, isSuperTag, bigImageUrl and childTags are read from the tapped tag.
            tag.apply {
                // The first two literal tags go outside the tag screens, to an external web link
                // or a join dialog.
                if (StringUtils.equalsText(tag.tag, "Discord")) {
                    val url = "https://discord.example/invite"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    holder.binding.root.context.startActivity(intent)
                } else if (StringUtils.equalsText(tag.tag, "_WA")) {
                    LanroNoJoinDialogHelper.showJoinDialog(holder.binding.root.context) { }
                } else if (!ToolsMakerProcess.tryOpenFromHost(holder.binding.root.context, tag.tag, "MainTag")
                ) {
                    // open normal tab
                    if (isSuperTag == true) {
                        // A null isSuperTag counts as false. A null image URL becomes an empty
                        // string and null child tags become an empty list.
                        MultiTagSticker1Activity.start(holder.itemView.context, "SuperTag", this@TagAdapter.portal, tag.text, tag.tag, bigImageUrl ?: "", ArrayList<String>().apply { addAll(childTags ?: arrayListOf()) })
                    } else if (tag.tag == "_LIKE") {
                        // The "_LIKE" tag reads the user's own tag stickers under the "Like"
                        // portal, while every other tag uses the tab source.
                        TagStickerNewActivity.start(holder.itemView.context, "Like", tag.text, tag = tag.tag, TagDataSource.MY_TAG_STICKER)
                    } else {
                        TagStickerNewActivity.start(holder.itemView.context, "MainTag", tag.text, tag = tag.tag, TagDataSource.TABS_STICKERS)
                    }
                }

            }
            // This runs after whichever branch handled the tap, including the maker and literal
            // cases.
            Analytics.track("Tag_Tab_Click", hashMapOf("portal" to tag.tag, "from" to this@TagAdapter.portal))
        }
    }

    override fun getItemCount() = tags.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_linear, parent, false))
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        bindTag(holder, position)
    }

    /**
     * The binding is created once per holder and reused on every rebind.
     */
    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val binding: CardLinearBinding = CardLinearBinding.bind(view)
    }

}
