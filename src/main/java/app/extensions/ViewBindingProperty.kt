package app.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The delegate behind Fragment.viewBinding: binds the fragment's view on first read and keeps the
 * binding until the view is destroyed; the next view gets a new binding.
 */
class ViewBindingProperty<D>(
    private val fragment: Fragment,
    private val bind: (View) -> D,
) : ReadOnlyProperty<Fragment, D> {
    private var binding: D? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): D {
        binding?.let { return it }
        val lifecycle = fragment.viewLifecycleOwner.lifecycle
        val created = bind(fragment.requireView())
        if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
            binding = created
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    binding = null
                }
            })
        }
        return created
    }
}
