/*
 * Renders the header item of a lazy list: the album label of the first photo, then the signed-in
 * user's avatar and name when a user is present. The photo list is held as Compose State, so
 * reading it inside renderUserItem makes the item recompose when the list changes. User data is
 * read again from the shared UserCenter instance on each composition.
 */
package album.pack.detail

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.calrolin.uc.UserCenter

internal class UserItemContent(private val albumPack: State<List<GalleryPhotoData>>) {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun renderUserItem(scope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // There is a 16 dp gap above the album title, and the optional user row below adds
            // only 4 dp more.
            Spacer(modifier = Modifier.height(16.dp))

            // With an empty list this is null, and because toString is then called on a nullable
            // value the title shows the text "null".
            val galleryPhotoData = albumPack.value.firstOrNull()

            Text(
                text = galleryPhotoData?.album.toString(),
                modifier = Modifier.padding(horizontal = 20.dp),
                style = TextStyle(
                    color = Color(0xFF3D3D3D),
                    fontSize = 20.sp,
                    fontWeight = FontWeight(700)
                )
            )

            val instance = UserCenter.getInstance()

            val userOrFake = instance.getUserOrFake()

            // The avatar row is drawn only when the user is logged in and getUserOrFake returned a
            // non-null user. Otherwise the column ends after the title.
            if (instance.isLoggedIn()&&userOrFake!=null) {
                Spacer(modifier = Modifier.height(4.dp))

                Row(
                    modifier = Modifier.padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Glide loads photoUrl into a 24 dp image cropped to fill it and clipped to a
                    // circle, with a 1 dp light border drawn on the same circle.
                    GlideImage(
                        model = userOrFake.photoUrl,
                        contentDescription = "image description",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp)
                            .clip(CircleShape)
                            .border(1.dp, Color(0xFFF2F3F4), CircleShape)
                    )
                    Spacer(modifier = Modifier.width(8.dp))

                    // A null name shows as empty text, so the row still keeps the avatar.
                    Text(
                        text = userOrFake.name ?: "",
                        style = TextStyle(
                            color = Color(0xFF938F99),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(600)
                        )
                    )
                }
            }
        }
    }
}
