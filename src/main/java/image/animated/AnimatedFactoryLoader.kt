/*
 * Builds an AnimatedFactoryV2Impl through reflection once and caches it, returning the same
 * instance on later calls.
 */
package image.animated

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.cache.CountingMemoryCache
import com.facebook.imagepipeline.core.ExecutorSupplier
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl
import com.facebook.imagepipeline.animated.factory.AnimatedFactory
import com.facebook.common.executors.SerialExecutorService
import com.facebook.cache.common.CacheKey
import com.facebook.imagepipeline.image.CloseableImage
import java.util.concurrent.ExecutorService

object AnimatedFactoryLoader {

    private var animatedFactory: AnimatedFactory? = null
    private var created = false


    @JvmStatic
    fun getOrCreateFactory(
        d: PlatformBitmapFactory,
        p: ExecutorSupplier,
        n: CountingMemoryCache<CacheKey, CloseableImage>,
        bool1: Boolean,
        bool2: Boolean,
        i1: Int,
        i2: Int,
        executorService: ExecutorService
    ): AnimatedFactory? {
        if (!created) {
            runCatching {
                // The constructor is looked up by these exact parameter types. Because the last
                // one is SerialExecutorService, newInstance throws unless executorService is one.
                // runCatching swallows that, and the field stays null.
                animatedFactory = AnimatedFactoryV2Impl::class.java.getConstructor(
                    PlatformBitmapFactory::class.java,
                    ExecutorSupplier::class.java,
                    CountingMemoryCache::class.java,
                    Boolean::class.javaPrimitiveType,
                    java.lang.Boolean.TYPE,
                    Integer.TYPE,
                    Integer.TYPE,
                    SerialExecutorService::class.java
                ).newInstance(
                    d, p,
                    n, bool1, bool2, i1, i2, executorService
                ) as AnimatedFactory
            }
            // created becomes true only after a successful construction, so a failed attempt is
            // tried again on the next call with the new arguments.
            if (animatedFactory != null) {
                created = true
            }
        }
        return animatedFactory
    }
}
