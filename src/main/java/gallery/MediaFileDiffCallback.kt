package gallery

import androidx.recyclerview.widget.DiffUtil

/** Pack-edit gallery rows are the same item when their media uri is the same. */
class MediaFileDiffCallback : DiffUtil.ItemCallback<MediaFileEntity>() {

    override fun areItemsTheSame(oldItem: MediaFileEntity, newItem: MediaFileEntity): Boolean =
        oldItem.mediaFile.uri == newItem.mediaFile.uri

    override fun areContentsTheSame(oldItem: MediaFileEntity, newItem: MediaFileEntity): Boolean = oldItem == newItem
}
