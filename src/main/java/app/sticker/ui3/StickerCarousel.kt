/*
 * Auto-scrolls a horizontal RecyclerView of drawable resource ids by a fixed pixel step every
 * intervalMillis, forward or backward. The adapter reports Int.MAX_VALUE items and maps each
 * position onto the real list with a modulo, so the strip appears endless. start posts a runnable
 * that reposts itself on a main-thread Handler shared through the companion object. pause and stop
 * remove that runnable, and stop also sets running to false.
 */
package app.sticker.ui3

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R

class StickerCarousel(
  private val recyclerView: RecyclerView,
  private val forward: Boolean,
  private val scrollStep: Int,
  private val intervalMillis: Long
) {
  private val adapter = StickerAdapter()
  private var running = true

  private val scrollRunnable = object : Runnable {
    override fun run() {
      if (forward) recyclerView.smoothScrollBy(scrollStep, 0)
      else recyclerView.smoothScrollBy(-scrollStep, 0)
      // Each run schedules the next one, so scrolling repeats until pause removes the callback.
      handler.postDelayed(this, intervalMillis)
    }
  }

  init {
    recyclerView.layoutManager =
      LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
    recyclerView.adapter = adapter
    // Touches are swallowed so the user cannot scroll the carousel by hand
    recyclerView.setOnTouchListener { _, _ -> true }
  }

  fun start() {
    running = true
    // start only schedules the first run, so the first scroll comes one interval later.
    handler.postDelayed(scrollRunnable, intervalMillis)
  }

  fun pause() {
    handler.removeCallbacks(scrollRunnable)
  }

  fun stop() {
    pause()
    running = false
  }

  fun submitList(items: List<Int>?) {
    adapter.setItems(items)
    if (!forward) {
      // Backward scrolling starts from the far end of the endless list
      val start = Int.MAX_VALUE - 1
      recyclerView.scrollToPosition(start)
    }
  }

  private inner class StickerAdapter : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {
    private val items = ArrayList<Int>()

    fun setItems(list: List<Int?>?) {
      items.clear()
      if (list != null) items.addAll(list as Collection<Int>)
      notifyDataSetChanged()
    }

    // Endless list; positions wrap around the actual items
    override fun getItemCount(): Int = Int.MAX_VALUE

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
      bindSticker(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
      val view = LayoutInflater.from(parent.context).inflate(
        R.layout.item_simple_sticker, parent, false
      )
      return StickerViewHolder(view)
    }

    private fun bindSticker(holder: StickerViewHolder, position: Int) {
      // With no items there is nothing to show, and the modulo below would divide by zero.
      if (items.isEmpty()) return
      // Example: with 3 items, position 7 shows items[1], and the backward start position
      // 2147483646 shows items[0].
      holder.imageView.setImageResource(items[position % items.size])
    }

    private inner class StickerViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView) {
      val imageView: ImageView = itemView.findViewById(R.id.image)
    }
  }

  companion object {
    /**
     * All carousels share this handler, but removeCallbacks removes only this instance's runnable,
     * so pausing one carousel leaves the others scrolling.
     */
    private val handler = Handler(Looper.getMainLooper())
  }
}
