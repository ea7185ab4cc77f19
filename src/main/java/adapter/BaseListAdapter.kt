package adapter

import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's paged RecyclerView adapters: a PagingDataAdapter diffed by the given
 * callback. Subclasses create and bind their holders; items come from submitData/submit.
 */
abstract class BaseListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : PagingDataAdapter<T, VH>(diffCallback) {

    /** The items loaded so far (placeholders as null). */
    val data: ItemSnapshotList<T>
        get() = snapshot()

    /** Hands a new page stream to the adapter; suspends like submitData. */
    suspend fun submit(pagingData: PagingData<T>) {
        submitData(pagingData)
    }
}
