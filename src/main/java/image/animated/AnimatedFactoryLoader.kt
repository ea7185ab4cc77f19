package image.animated

import Z5.d_2
import a6.n_2
import app.threading.p_2
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl
import com.facebook.imagepipeline.animated.factory.AnimatedFactory
import h5.g_2
import java.util.concurrent.ExecutorService

object AnimatedFactoryLoader {

    private var animatedFactory: AnimatedFactory? = null
    private var created = false


    @JvmStatic
    fun getOrCreateFactory(
        d: d_2,
        p: p_2,
        n: n_2,
        bool1: Boolean,
        bool2: Boolean,
        i1: Int,
        i2: Int,
        executorService: ExecutorService
    ): AnimatedFactory? {
        // Only a non-null result is kept; a failed construction is retried on the next call, and
        // once kept, later arguments are ignored.
        if (!created) {
            runCatching {
                // Looked up by exact parameter types; any reflection or constructor failure is
                // swallowed by runCatching, leaving null.
                animatedFactory = AnimatedFactoryV2Impl::class.java.getConstructor(
                    d_2::class.java,
                    p_2::class.java,
                    n_2::class.java,
                    Boolean::class.javaPrimitiveType,
                    java.lang.Boolean.TYPE,
                    Integer.TYPE,
                    Integer.TYPE,
                    g_2::class.java
                ).newInstance(
                    d, p,
                    n, bool1, bool2, i1, i2, executorService
                ) as AnimatedFactory
            }
            if (animatedFactory != null) {
                created = true
            }
        }
        return animatedFactory
    }
}
