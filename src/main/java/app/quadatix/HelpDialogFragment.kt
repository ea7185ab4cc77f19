/*
 * Shows a help sheet: a dialog fragment whose only view is a ComposeView drawing a white panel
 * with rounded top corners. onCreateView creates that view and sets its content to Dialog, which
 * places a dismiss image, a title and three numbered tips in one ConstraintLayout. TipsCircle
 * draws each number badge. Tapping the image is the one interaction, and it dismisses the
 * fragment.
 */
package app.quadatix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.base.BaseDialogFragment

/**
 * Holds no state of its own; all content comes from resources and fixed strings and is rebuilt
 * each time the view is created.
 */
class HelpDialogFragment : BaseDialogFragment() {

    /**
     * Every child sits in one ConstraintLayout and hangs off the element above it through linkTo,
     * so the vertical order comes from these links and not from the order of the calls.
     */
    @Composable
    private fun Dialog() {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
        ) {
            // There are twelve references, one per constrained child, and each must be bound by
            // exactly one constrainAs. Adding a child means adding a name here.
            val (close, title, circle1, emoji1, desc1, circle2, emoji2, desc2, circle3, emoji3, desc3, bottomSpace) =
                createRefs()

            Image(
                painter = painterResource(2131231516),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .constrainAs(close) {
                        // Pinned 16dp in from the top and end edges, so the image sits in the
                        // top-right corner.
                        top.linkTo(parent.top, 16.dp)
                        end.linkTo(parent.end, 16.dp)
                    }
                    .clickable { dismissAllowingStateLoss() }
            )

            Text(
                text = stringResource(2131886910),
                modifier = Modifier.constrainAs(title) {
                    // The title hangs below the 24dp image, so its top is 16 + 24 + 4 = 44dp from
                    // the panel's top.
                    top.linkTo(close.bottom, 4.dp)
                    start.linkTo(parent.start, 16.dp)
                },
                fontFamily = FontFamily(Font(2131296276)),
                style = TextStyle(color = Color(0xFF333333), fontSize = 16.sp)
            )

            // Three numbered tips, each a circle, an emoji line and a description below it
            TipsCircle(
                "1",
                Modifier.constrainAs(circle1) {
                    top.linkTo(title.bottom, 16.dp)
                    // All three circles use the title's start, so they share its 16dp inset from
                    // the parent start.
                    start.linkTo(title.start)
                }
            )

            Text(
                text = "\u2764\ufe0f\u2764\ufe0f\u2764\ufe0f ",
                modifier = Modifier.constrainAs(emoji1) {
                    // The emoji line is top-aligned with its circle, not centred on it.
                    top.linkTo(circle1.top)
                    start.linkTo(circle1.end, 12.dp)
                },
                fontSize = 14.sp
            )

            Text(
                text = stringResource(2131886911),
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(desc1) {
                        // Linking to emoji1.start puts this text at the same x as desc2 and desc3,
                        // which link to circle.end + 12dp, because emoji1 itself starts at
                        // circle1.end + 12dp.
                        start.linkTo(emoji1.start)
                        end.linkTo(parent.end, 16.dp)
                        top.linkTo(emoji1.bottom, 4.dp)
                        // fillToConstraints stretches the width from the start anchor to 16dp
                        // before the parent end, so long text wraps inside that span.
                        width = Dimension.fillToConstraints
                    },
                style = TextStyle(
                    color = Color(0xFF333333),
                    fontFamily = FontFamily(Font(2131296281)),
                    textAlign = TextAlign.Start
                )
            )

            TipsCircle(
                "2",
                Modifier.constrainAs(circle2) {
                    // Each later tip starts 13dp below the previous description, so the tip blocks
                    // grow with their wrapped text and never overlap.
                    top.linkTo(desc1.bottom, 13.dp)
                    start.linkTo(title.start)
                }
            )

            Text(
                text = "\u2764\ufe0f\ud83e\udd70\ud83e\udd70",
                modifier = Modifier.constrainAs(emoji2) {
                    top.linkTo(circle2.top)
                    start.linkTo(circle2.end, 12.dp)
                },
                fontSize = 14.sp
            )

            Text(
                text = stringResource(2131886912),
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(desc2) {
                        start.linkTo(circle2.end, 12.dp)
                        end.linkTo(parent.end, 16.dp)
                        top.linkTo(emoji2.bottom, 4.dp)
                        width = Dimension.fillToConstraints
                    },
                style = TextStyle(
                    color = Color(0xFF333333),
                    fontFamily = FontFamily(Font(2131296281))
                )
            )

            TipsCircle(
                "3",
                Modifier.constrainAs(circle3) {
                    top.linkTo(desc2.bottom, 13.dp)
                    start.linkTo(title.start)
                }
            )

            Text(
                text = "\u2764\ufe0f\ud83d\ude0d\ud83e\udd70",
                modifier = Modifier.constrainAs(emoji3) {
                    top.linkTo(circle3.top)
                    start.linkTo(circle3.end, 12.dp)
                },
                fontSize = 14.sp
            )

            Text(
                text = stringResource(2131886913),
                modifier = Modifier
                    .fillMaxWidth()
                    .constrainAs(desc3) {
                        start.linkTo(circle3.end, 12.dp)
                        end.linkTo(parent.end, 16.dp)
                        top.linkTo(emoji3.bottom, 4.dp)
                        width = Dimension.fillToConstraints
                    },
                style = TextStyle(
                    color = Color(0xFF333333),
                    fontFamily = FontFamily(Font(2131296281))
                )
            )

            Spacer(
                modifier = Modifier
                    .height(40.dp)
                    .fillMaxWidth()
                    .constrainAs(bottomSpace) {
                        // The ConstraintLayout wraps its content height, so this 40dp spacer's
                        // bottom becomes the panel's bottom edge and leaves blank space under the
                        // last tip.
                        top.linkTo(desc3.bottom)
                    }
            )
        }
    }

    @Composable
    private fun TipsCircle(
        text: String,
        modifier: Modifier = Modifier
    ) {
        // The caller's constraints come first. The background is drawn in the 25dp box set by
        // size, which makes a 25dp dark circle, and wrapContentSize then centres the digit inside
        // it.
        Text(
            text = text,
            modifier = modifier
                .background(Color(0xFF333333), CircleShape)
                .size(25.dp)
                .wrapContentSize(Alignment.Center),
            color = Color.White,
            fontSize = 14.sp,
            style = TextStyle(
                fontFamily = FontFamily(Font(2131296282)),
                textAlign = TextAlign.Center
            )
        )
    }

    /**
     * No XML layout is inflated; the returned ComposeView is the fragment's whole view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext throws if the fragment is not attached, but onCreateView runs only while
        // it is attached.
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            Dialog()
        }
        return composeView
    }
}
