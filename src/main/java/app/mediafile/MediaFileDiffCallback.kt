package app.mediafile

import androidx.recyclerview.widget.DiffUtil

/** Gallery rows are the same item when their uri is the same. */
class MediaFileDiffCallback : DiffUtil.ItemCallback<MediaFile>() {

    override fun areItemsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean = oldItem.uri == newItem.uri

    override fun areContentsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean = oldItem == newItem
}
