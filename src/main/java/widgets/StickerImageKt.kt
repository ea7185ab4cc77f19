/*
 * Renders a sticker image in Compose from a Uri, falling back to an empty Spacer with the same
 * modifier when there is no Uri or no drawable. StickerImageUri builds a request from the
 * transformed Uri, then a hierarchy set up with rounding and placeholder options, then a
 * controller holding the request, autoplay flag, optional load listener and optional low-res
 * request. Both feed fromBuilder, whose drawable is wrapped and shown with the caller's modifier
 * and content scale. StickerImageUrl only converts its strings to Uris and forwards everything.
 */
package widgets

import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.collection.q_2
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.core.net.toUri
import com.bratelio.sticker.utils.ImageLoadUtils
import h6.m_2
import L0.h_2
import q.t_2
import q0.f_2

private val cache = q_2<String, Bitmap>(50)

@Composable
fun StickerImageUri(
    uri: Uri?,
    modifier: Modifier = Modifier,
    contentScale: f_2 = f_2.a.d(),
    progressiveRendering: Boolean = false, // 渐进式渲染
    resizeEnabled: Boolean = false, //图片变换尺寸
    cornerRadius: h_2? = null,//圆角
    circle: Boolean? = false,
    lowResUri: Uri? = null, //低分辨率图片
    placeholder: Drawable? = null,
    autoPlay: Boolean = true,//启动动画
    onLoaded: (() -> Unit)? = null
) {
    // A null uri returns before any request or hierarchy is built.
    if (uri == null) {
        Spacer(modifier)
        return
    }
    val imageRequest = m6.c_2.z(ImageLoadUtils.transformImageUri(uri)).apply {
        if (resizeEnabled) {
            b()
        }
        if (progressiveRendering) {
            c()
        }
    }.a()
    val context = LocalContext.current
    val imageHierarchy = D5.c_2.d(context, null).a().also { hierarchy ->
        if (circle != null || cornerRadius != null) {
            hierarchy.B(D5.e_2().apply {
                if (cornerRadius != null) {
                    q((LocalDensity.current as L0.d_2).f1(cornerRadius.m()))
                }
                if (circle != null) {
                    t(circle)
                }
            })
        }
        // Without a placeholder Drawable, y gets the same resource id that w gets in every case.
        if (placeholder != null) {
            hierarchy.z(placeholder)
        } else {
            hierarchy.y(2131100261)
        }
        hierarchy.w(2131100261)
    }
    val controller = v5.c_2.h().C(imageRequest).z(autoPlay).apply {
        // The listener is attached only when onLoaded is given; its d override casts the value to
        // m_2 and forwards it, and onImageLoaded ignores its arguments.
        if (onLoaded != null) {
            B(object : z5.c_2<Any?>() {
                fun onImageLoaded(id: String, imageInfo: m_2, animatable: Animatable?) {
                    onLoaded()
                }

                override fun d(s: String, o: Any?, animatable: Animatable?
                ) {
                    onImageLoaded(s, o as m_2, animatable)
                }
            })
        }

        if (lowResUri != null) {
            D(m6.b_2.a(lowResUri))
        }
    }
    // The controller's e() result goes to fromBuilder before build() is called, and the built
    // object is then passed to o.
    val fromBuilder = G5.b_2.c(imageHierarchy, context)
    fromBuilder.b(controller.e())
       controller.build().apply {
        fromBuilder.o(this)
    }
    val drawable = fromBuilder.g()
    // A null drawable ends in the same Spacer as a null uri.
    if (drawable != null) {
        t_2.a(
            N6.b_2.e(drawable),
            null,
            modifier,
            contentScale = contentScale
        )
    } else {
        Spacer(modifier)
    }
}


@Composable
fun StickerImageUrl(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: f_2 = f_2.a.d(),
    progressiveRendering: Boolean = false, // 渐进式渲染
    resizeEnabled: Boolean = false, //图片变换尺寸
    cornerRadius: Float = h_2.h(0),
    circle: Boolean = false,
    lowResUrl: String? = null, //低分辨率图片
    placeholder: Drawable? = null,
    autoPlay: Boolean = true,
    onLoaded: (() -> Unit)? = null
) {
    // A null url becomes a null Uri and so a Spacer. A blank lowResUrl becomes null, so no low-res
    // request is added. Because circle here is a non-null Boolean, the rounding block above always
    // runs.
    StickerImageUri(
        url?.toUri(),
        modifier,
        contentScale,
        progressiveRendering,
        resizeEnabled,
        h_2.e(cornerRadius),
        circle,
        if (lowResUrl.isNullOrBlank()) null else Uri.parse(lowResUrl),
        placeholder,
        autoPlay,
        onLoaded
    )
}
