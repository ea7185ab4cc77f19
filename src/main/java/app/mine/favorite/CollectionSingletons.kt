/*
 * Renders a three-row placeholder shown when no collection exists, with one row per list index: an
 * image at 0, a 16dp gap at 1 and a grey caption at 2. The caller must request exactly three items
 * for all rows to appear. Any other index renders nothing, because the when has no else branch.
 */
package app.mine.favorite

import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color as ComposeColor

 object CollectionSingletons {
     /**
      * This is a single instance held by the object, so every list that passes it as item content
      * shares the same lambda.
      */
     val itemsLambda: @Composable LazyItemScope.(Int) -> Unit = { index ->
         when (index) {
             0 -> {
                 // Padding comes before size, so the 40dp gap sits outside the 120dp box and the
                 // row is 160dp tall.
                 Image(
                     painter = painterResource(2131231551),
                     contentDescription = "",
                     modifier = Modifier.padding(top = 40.dp).size(120.dp)
                 )
             }

             1 -> {
                 Spacer(modifier = Modifier.height(16.dp))
             }

             2 -> {
                 // The hex colour is parsed each time this row composes, and parseColor throws on
                 // a malformed string.
                 Text(text = "No collection yet",
                     color = ComposeColor(Color.parseColor(
                         "#999999")),
                     fontSize = 12.sp,
                     fontFamily = FontFamily(Font(2131296281)))
             }
         }
     }
 }
