/*
 * A bottom-sheet dialog base that holds an optional sticker and a view binding built by
 * subclasses. onCreate applies the bottom-sheet style, and onCreateView asks inflateBinding for
 * the binding, stores it and returns its root view. Because of this, binding stays null until the
 * view is created.
 */
package bookmark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.collection.data.StickerItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calrolin.collection.R

abstract class BaseBindingDialog<T> : BottomSheetDialogFragment() {
    private var _sticker: StickerItem? = null
    private var _binding: Any? = null

    fun setSticker(sticker: StickerItem) {
        _sticker = sticker
    }

    protected val sticker: StickerItem? get() = _sticker
    @Suppress("UNCHECKED_CAST")
    protected val binding: T? get() = _binding as T?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = inflateBinding(inflater, container, savedInstanceState)
        _binding = binding
        // The cast needs inflateBinding to return a non-null ViewBinding; a null or other object
        // makes this cast throw.
        return (binding as ViewBinding).root
    }

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Any?
}
