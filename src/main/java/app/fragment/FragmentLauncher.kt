/*
 * Replaces the fragment in a container with either a supplied instance or one built by the
 * manager's FragmentFactory, all configured through a Builder. show resolves a tag, may reuse a
 * fragment already registered under that tag, then builds a transaction (optional animations,
 * attach and back-stack entry), replaces the container, optionally caps the maximum lifecycle and
 * commits. Every manager access first passes a check that throws when the manager is null or has
 * saved its state. show and isFragmentAbsent catch such exceptions and return a fallback value
 * instead of propagating them.
 */
package app.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle

/**
 * Fragment 切换 Halper
 *
 */
class FragmentLauncher private constructor(fragmentManager: FragmentManager?) {

    /**
     * May be null, in which case every call fails the state check.
     */
    private var fragmentManager: FragmentManager? = fragmentManager

    private fun createTransaction(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        tag: String,
        builder: Builder
    ): FragmentTransaction {
        return fragmentManager.beginTransaction().run {

            // Indices follow setCustomAnimations(enter, exit, popEnter, popExit), so the array
            // needs at least four entries; a shorter one throws, which show turns into false.
            builder.animations?.let { animations ->
                setCustomAnimations(animations[0], animations[1], animations[2], animations[3])
            }

            if (builder.attach) {
                attach(fragment)
            }

            if (builder.addToBackStack) {
                addToBackStack(tag)
            }

            return@run this
        }
    }

    /**
     * Priority is explicit non-empty tag, then the class name of the supplied instance, then
     * fragmentClass's name; e.g. forClass with a class a.b.HomeFragment and no tag yields
     * "a.b.HomeFragment".
     */
    private fun resolveTag(builder: Builder): String {
        return when {
            !builder.tag.isNullOrEmpty() -> builder.tag!!
            builder.fragment != null -> builder.fragment!!.javaClass.name
            builder.fragmentClass != null -> builder.fragmentClass!!.name
            else -> throw NullPointerException("无法获取 tag")
        }
    }

    private fun FragmentManager?.requireNotStateSaved(): FragmentManager {
        // Both a null manager and one past onSaveInstanceState raise IllegalStateException,
        // stopping before any transaction is begun.
        return this?.takeUnless { it.isStateSaved } ?: throw IllegalStateException("FragmentManager isStateSaved!")
    }

    private fun requireManager()=  fragmentManager.requireNotStateSaved()

    /**
     * A supplied instance wins over the class; its existing arguments are kept and only filled
     * when null, whereas a freshly instantiated fragment always receives the builder's bundle or
     * an empty one.
     */
    private fun obtainFragment(fragmentManager: FragmentManager, builder: Builder): Fragment {
        val args = builder.arguments ?: Bundle()
        when {
            builder.fragment != null -> {
                return builder.fragment!!.apply {
                    if (arguments == null) {
                        arguments = args
                    }
                }
            }

            else -> {
                val classLoader = builder.classLoader ?: throw NullPointerException("没有传入 classLoader")
                val fragmentClass = builder.fragmentClass ?: throw NullPointerException("没有传入 fragmentClass")
                val mFragment = fragmentManager.fragmentFactory
                    .instantiate(classLoader, fragmentClass.getName())
                mFragment.arguments = args
                return mFragment
            }
        }

    }

    /**
     * An unusable manager makes the exception path return true, so callers see the container as
     * empty.
     */
    fun isFragmentAbsent(fragmentId: Int): Boolean {
        return try {
            fragmentManager.requireNotStateSaved().findFragmentById(fragmentId) == null
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            true
        }
    }

    fun show(builder: Builder): Boolean {

        return try {

            val requireManager = requireManager()
            val tag = resolveTag(builder)

            // 复用：相同 tag 的 fragment
            val mFragment: Fragment = builder
                .takeIf { it.reuseExisting }
                ?.let { requireManager.findFragmentByTag(tag) }
                ?: obtainFragment(requireManager, builder)

            // The same tag goes to the back stack and to replace, so a later show with
            // reuseExisting and this tag finds the fragment.
            requireManager.run {
                createTransaction(this, mFragment, tag, builder)
                    .run {
                        replace(builder.containerId, mFragment, tag)
                        // setMaxLifecycle keeps the fragment from moving past the given
                        // Lifecycle.State.
                        builder.sharedElement?.let { sharedElement ->
                            setMaxLifecycle(mFragment, sharedElement)
                        }
                        // commit is scheduled asynchronously, so a lookup right after show may not
                        // yet see the new fragment.
                        commit()
                    }
                return@run
            }
            // true means the transaction was committed; any exception on the way prints its stack
            // trace and yields false.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Holds the settings show reads; both an instance and a class can be stored, and the instance
     * takes precedence in resolveTag and obtainFragment.
     */
    class Builder(
        val containerId: Int
    ) {
        fun setFragment(fragment: Fragment): Builder {
            this.fragment = fragment
            return this
        }

        fun setClass(classLoader: ClassLoader, fragmentClass: Class<out Fragment?>): Builder {
            this.classLoader = classLoader
            this.fragmentClass = fragmentClass
            return this
        }

        var tag: String? = null
            private set

        var arguments: Bundle? = null
            private set

        var addToBackStack = false
            private set

        var reuseExisting = false
            private set

        fun setReuseExisting(): Builder {
            reuseExisting = true
            return this
        }

        // region Animations
        var animations: IntArray? = null
            private set

        var sharedElement: Lifecycle.State? = null
            private set

        var attach = false
            private set
        //endregion

        var classLoader: ClassLoader? = null
            private set
        var fragmentClass: Class<out Fragment?>? = null
            private set

        var fragment: Fragment? = null
            private set


    }

    /**
     * forFragment and forClass create a Builder for containerId with either an instance or a class
     * loader and class set.
     */
    companion object {

        fun forFragment(containerId: Int, fragment: Fragment): Builder {
            return Builder(containerId)
                .setFragment(fragment)
        }

        fun forClass(
            containerId: Int,
            classLoader: ClassLoader,
            fragmentClass: Class<out Fragment?>
        ): Builder {
            return Builder(containerId)
                .setClass(classLoader, fragmentClass)
        }


        fun create(fragmentManager: FragmentManager?): FragmentLauncher {
            return FragmentLauncher(fragmentManager)
        }
    }
}
