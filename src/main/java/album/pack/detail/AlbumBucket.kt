package album.pack.detail

/** A gallery album (MediaStore bucket) as AlbumPagingSource pages it: its bucket id and display name. */
data class AlbumBucket(val id: String, val name: String)
