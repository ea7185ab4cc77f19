/*
 * Provides four fixed placeholder cells for a RecyclerView. Each cell takes its width and end
 * margin from the constructor and has a square preview area, and no per-position binding is done.
 */
package app.state2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import app.binding.SingleViewBinding

internal class PlaceholderAdapter(
    private val itemWidth: Int,
    private val endMargin: Int
) : RecyclerView.Adapter<PlaceholderAdapter.PlaceholderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceholderViewHolder {
        val holderBinding = SingleViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The layout params are replaced after inflating with attachToRoot false. The width is
        // itemWidth, the height wraps its content, and endMargin separates neighbouring cells.
        holderBinding.root.layoutParams = RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
            marginEnd = endMargin
        }
        holderBinding.previewPlaceholder.updateLayoutParams<ViewGroup.LayoutParams> {
            // Setting the preview height to itemWidth makes the preview square. For example,
            // itemWidth 120 gives a 120 by 120 preview.
            height = itemWidth
        }
        return PlaceholderViewHolder(holderBinding)
    }

    /**
     * The count is always four, whatever data exists elsewhere.
     */
    override fun getItemCount(): Int = 4

    override fun onBindViewHolder(holder: PlaceholderViewHolder, position: Int) = Unit

    class PlaceholderViewHolder(
        holderBinding: SingleViewBinding
    ) : RecyclerView.ViewHolder(holderBinding.root)
}
