/*
 * Shows a form for naming a new pack, with a back button, a name field, an "Allow search" toggle
 * and a create button. The name and the toggle live in two remembered MutableState values that the
 * field, the toggle and onCreateClick all read and write. The create button and the keyboard's
 * Done action both go through onCreateClick. It checks the name length. When search is allowed but
 * the user is not logged in, it opens a login dialog through loginResultFlow and waits for the
 * result before calling onCreate. A failed login clears the search flag, so onCreate then gets
 * false along with the name.
 */
package app.createpack

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import app.base.OpenCallback
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.DebugToast
import core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * create pack panel
 */
@Composable
fun CreatePackCreatePanel(
    modifier: Modifier = Modifier,
    title: String = "",
    onCreate: ((Boolean, String) -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {

    // The name starts empty and the search flag starts checked. Both survive recomposition but are
    // reset when the panel leaves composition.
    val packName = remember { mutableStateOf("") }
    val tosChecked = remember { mutableStateOf(true) }
    // This is null when the hosting context is not a FragmentActivity. It is only used to host the
    // login dialog.
    val activity = LocalContext.current as? FragmentActivity
    // The name must be non-blank and 3 to 15 characters long. For example, "ab" fails on length, "
    // " fails as blank, and " ab" passes. The 15 limit is also enforced when typing.
    val enabled = packName.getPackName().isNotBlank() && packName.getPackName().length >= 3 &&
            packName.getPackName().length <= 15
    val scope = rememberCoroutineScope()
    // Keyed on enabled, so the lambda is rebuilt whenever validity changes. Name and flag are read
    // from their state objects when it runs, so they are always current. It returns the launched
    // Job, which callers ignore.
    val onCreateClick = remember(scope, enabled, activity, onCreate) {
        {
            scope.launch {
                // A disabled button is still clickable; clicking it shows this toast instead of
                // creating.
                if (!enabled) {
                    DebugToast.showShortToast(
                        AppContext.getContext(),
                        "Pack name requires at least 3 characters")
                } else {
                    // search allowed but not signed in: sign in first, unchecking search if it fails
                    if (tosChecked.isTosChecked()
                        && UserCenter.getInstance().getLoginType() == UserCenter.LoginType.NOT_LOGIN
                    ) {
                        // Runs on Main because the login dialog is shown through the activity's
                        // fragment manager. The 350 ms pause comes before the dialog opens.
                        withContext(Dispatchers.Main) {
                            delay(350)
                            // collectLatest suspends until a login callback closes the channel, so
                            // the onCreate call below waits for the login outcome.
                            loginResultFlow(activity).collectLatest {
                                if (!it) {
                                    // The flag was true to reach this branch, so toggling it on a
                                    // failed login turns search off.
                                    tosChecked.setTosChecked(!tosChecked.isTosChecked())
                                }
                            }
                            // onCreate receives the untrimmed name. A whitespace-only name never
                            // reaches it.
                            if (packName.getPackName().trim()
                                    .isNotBlank()
                            ) onCreate?.invoke(tosChecked.isTosChecked(), packName.getPackName())
                        }
                    } else {
                        if (packName.getPackName().trim()
                                .isNotBlank()
                        ) onCreate?.invoke(tosChecked.isTosChecked(), packName.getPackName())
                    }
                }
            }
        }
    }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }

    // The Unit key runs this once when the panel enters composition. It clears focus and keyboard
    // left from the previous screen. Nothing needs undoing on dispose.
    DisposableEffect(Unit) {
        focusManager.clearFocus()
        keyboardController?.hide()
        onDispose { }
    }

    // Focuses the name field once, after the clear above.
    LaunchedEffect(key1 = Unit, block = { focusRequester.requestFocus() })

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            // A 24dp back tap target that only forwards to onBack.
            Box(modifier = Modifier
                .padding(start = 15.dp, top = 18.dp, bottom = 18.dp)
                .size(24.dp)
                .clickable {
                    onBack?.invoke()
                }) {
                Image(
                    painter = painterResource(id = R.drawable.vector_directional_back_light),
                    contentDescription = "back",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillWidth
                )
            }
            Text(
                text = "New Pack",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 12.dp),
                color = Color(0xFF322F37),
                fontSize = 18.sp,
                fontFamily = FontFamily(Font(2131296282))
            )
            Spacer(
                modifier = Modifier
                    .weight(1f)
                    .height(1.dp)
            )
        }

        // A grey rounded 48dp container holding the name field.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 15.dp),
            shape = RoundedCornerShape(8.dp),
            color = Color(0xFFF2F3F4),
            elevation = 0.dp
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                CreateTextField(
                    modifier = Modifier.align(Alignment.Center),
                    text = packName.getPackName(),
                    focusRequester = focusRequester,
                    onDone = onCreateClick,
                    onTextChange = { if (it.length <= 15) packName.setPackName(it) }
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted spacer pushes the toggle icon and its label to the right edge.
            Spacer(
                modifier = Modifier
                    .weight(1f)
                    .height(1.dp)
            )
            // The icon reflects the search flag. Tapping either the icon or the label flips the
            // same state.
            Image(
                painter = painterResource(id = if (tosChecked.isTosChecked())
                    R.drawable.ic_format_code_block_checked
                else R.drawable.vector_format_code_block),
                contentDescription = "check_tos",
                modifier = Modifier
                    .size(16.5.dp)
                    .clickable {
                        tosChecked.setTosChecked(!tosChecked.isTosChecked())
                    }
            )
            Text(
                text = "Allow search",
                color = Color(0xFF666666),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(2131296282)),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .clickable {
                        tosChecked.setTosChecked(!tosChecked.isTosChecked())
                    }
                    .padding(start = 8.dp, end = 15.dp)
            )
        }

        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 15.dp)) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        // Mirrors onDoneAction: drop focus and the keyboard before creating, so
                        // the IME path and the button path behave the same.
                        focusManager.clearFocus()
                        keyboardController?.hide()
                        onCreateClick()
                    }
                    .background(
                        if (enabled) colorResource(id = 2131099815) else Color(0xFFCCCCCC)
                    ),
            ) {
                Text(
                    text = title,
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontFamily = FontFamily(Font(2131296282))
                )
            }
        }
    }
}


/**
 * Thin named accessors over the two MutableState values, used so reads and writes of the name and
 * the search flag are explicit at call sites.
 */
private fun MutableState<String>.getPackName(): String {
    return value
}

private fun MutableState<String>.setPackName(value: String) {
    this.value = value
}

private fun MutableState<Boolean>.isTosChecked(): Boolean {
    return value
}

private fun MutableState<Boolean>.setTosChecked(value: Boolean) {
    this.value = value
}

/**
 * Run by the keyboard's Done action. It clears focus and hides the keyboard, then triggers the
 * same create logic as the button. The Job returned by onDone is discarded.
 */
private fun onDoneAction(
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    onDone: () -> Job,
    keyboardActions: KeyboardActionScope,
) {
    focusManager.clearFocus()
    keyboardController?.hide()
    onDone()
}

/**
 * convert login result to flow
 */
private fun loginResultFlow(activity: FragmentActivity?): Flow<Boolean> = callbackFlow {
    // The login dialog is shown only when there is an activity to host it.
    if (activity != null) {
        UserCenter.showLoginDialog(
            activity.supportFragmentManager,
            2,
            "MakePack",
            object : OpenCallback {
                override fun onToggle(open: Boolean) {}

                // State 2 emits true and state 3 emits false. Each closes the channel so the
                // collector in onCreateClick resumes; other states are ignored. trySend is used
                // because these callbacks cannot suspend.
                override fun onCount(state: Int) {
                    when (state) {
                        2 -> {
                            trySend(true)
                            channel.close()
                        }
                        3 -> {
                            trySend(false)
                            channel.close()
                        }
                    }
                }
                // Only the exact "LOGIN_RETURN_MINE_TAG" type counts as success. Any other value,
                // null included, emits false and closes the flow.
                override fun onPortal(type: String?) {
                    if ("LOGIN_RETURN_MINE_TAG" == type) {
                        trySend(true)
                        channel.close()
                    } else {
                        trySend(false)
                        channel.close()
                    }
                }
            }
        )
    }
    // Keeps the callbackFlow open until one of the callbacks closes the channel. The empty block
    // means nothing is unregistered if collection is cancelled.
    awaitClose { }
}

/**
 * text field for new pack name
 */
@Composable
private fun CreateTextField(
    modifier: Modifier = Modifier,
    text: String,
    focusRequester: FocusRequester,
    onDone: () -> Job,
    onTextChange: (String) -> Unit = {},
) {
    // Read locally so the Done action can clear focus without the parent passing these in.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Single-line input with a Done IME action. The visible text is fully controlled by the caller
    // through text and onTextChange.
    BasicTextField(
        value = text,
        onValueChange = { onTextChange(it) },
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .focusRequester(focusRequester)
            .padding(horizontal = 16.dp),
        textStyle = TextStyle(
            color = Color(0xFF333333),
            fontSize = 14.sp
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = {
            onDoneAction(
                focusManager = focusManager,
                keyboardController = keyboardController,
                onDone = onDone,
                keyboardActions = this
            )
        }),
        singleLine = true,
        maxLines = 1,
        cursorBrush = SolidColor(Color(0xFF1AD685)),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                innerTextField()
                // The placeholder shows only while the text is blank. It sits in the same Box
                // after innerTextField, so it draws over the empty field and disappears once a
                // non-blank character is typed.
                if (text.isBlank()) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The red asterisk marks the name as required, next to the hint text.
                        Text(
                            text = "*",
                            color = Color.Red,
                            fontSize = 16.sp,
                            fontFamily = FontFamily(Font(2131296281))
                        )
                        Text(
                            text = "At least 3 characters",
                            modifier = Modifier.padding(start = 2.dp),
                            color = Color(0xFF999999),
                            fontSize = 16.sp,
                            fontFamily = FontFamily(Font(2131296281))
                        )
                    }
                }
            }
        }
    )
}
