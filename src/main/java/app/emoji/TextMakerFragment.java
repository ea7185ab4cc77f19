/*
 * Lets the user type text, shows it rendered in four randomly chosen styles, and saves a tapped
 * style as a square webp sticker while a copy of the tile flies into the preview image.
 * onViewCreated calls initViews, which binds the views, wires click and inset listeners, shuffles
 * styles with reloadStyles and renders the tiles through refreshOptions, which runs again on every
 * text change. onResume shows the newest stored text sticker and adds a layout listener that
 * spaces the controls once and then removes itself. Ad loading starts in onViewCreated, stops in
 * onPause and restarts in the next onResume through resumePending. Saving writes the file on a
 * background task and posts the preview update back to the UI thread.
 */
package app.emoji;

import base.BaseFragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.maker.Material;
import com.bratelio.sticker.moudle.maker.TextStyle;
import com.bratelio.sticker.moudle.maker.ToolDerivativeView;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.repository.StyleListRepository;
import com.bratelio.sticker.moudle.maker.text.CustomTextView;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.ImageLoadUtils;
import com.bratelio.sticker.utils.KeyboardUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.UuidUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import app.ads2.AdConfig2;
import app.ads2.AdRenderer;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.sticker2.LocalStickerHelper;
import app.storage.PreferenceStore;
import app.tools.ToolsAdMaker;
import ads.manager.AdManager;
import ads.model.AdInfo;
import ads.model.AdWrapper;
import ads2.AdLoadException;
import ads.listener.AdListener2;
import log.Logger2;
import core.AppContext;
import events.EventParams;
import com.facebook.common.util.UriUtil;
import app.sticker.ui3.SimpleTextWatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class TextMakerFragment extends BaseFragment {
    /**
     * Set in onPause when the ad placement is enabled, so only a resume that follows a pause
     * reloads the ad; the first resume relies on onViewCreated having already called loadAd.
     */
    private boolean resumePending;
    /**
     * True when loadLastSticker finds no stored sticker names; showEmotionPicker then shows a
     * toast instead of opening the dialog. onOptionClicked clears it before the save finishes, so
     * a save that later fails still unblocks the picker.
     */
    private boolean noStickerSaved;
    private ImageView clearButton;
    /**
     * Read from the "process" argument and handed to the dialog in showEmotionPicker; stays null
     * when the fragment has no arguments.
     */
    private ToolsMakerProcess makerProcess;
    /**
     * Holds the wrapper most recently rendered by showStickerPreview.
     */
    private AdWrapper selectedSticker;
    private EditText editText;
    private CustomTextView animationText;
    private SimpleDraweeView previewImage;
    private CardView animationCard;
    /**
     * previewTexts, optionViews and optionOverlays are filled in the same order in initViews, so
     * index i in each list belongs to the same tile; onOptionClicked depends on that alignment.
     */
    private List<CustomTextView> previewTexts = new ArrayList<>();

    private List<View> optionViews = new ArrayList<>();

    private List<View> optionOverlays = new ArrayList<>();
    private View shuffleView;
    private ViewGroup previewContainer;
    private ViewGroup editContainer;
    private RecyclerView suggestionList;
    private ViewGroup bottomLayout;
    private ConstraintLayout rootLayout;
    private ConstraintLayout styleContainer;
    private CardView titleCard;
    private CardView promptCard;
    private ConstraintLayout adLayout;
    private ConstraintLayout suggestionContainer;
    private CardView inputCard;
    private View ringButton;
    private ToolDerivativeView derivativeView;
    /**
     * Raw list of style objects; refreshOptions reads entries 0 to 3 by index and casts them to
     * Material, so only the first four after a shuffle are ever shown.
     */
    private List styles = new ArrayList<>();
    /**
     * Loaded only while empty, so the default styles are fetched once and then reused by each
     * reload.
     */
    private List defaultStyles = new ArrayList<>();
    private final AdListener2 adListener = new AdListener2() {
        private void handleLoaded(AdInfo adInfo, AdWrapper wrapper, boolean preload) {
            AdListener2.super.onAdLoaded(adInfo, wrapper, preload);
            onStickerReady(wrapper);
        }

        @Override
        public void onAdLoaded(final AdInfo adInfo, final AdWrapper wrapper, final boolean preload) {
            // Both paths hop to the UI thread because the chain ends in showStickerPreview, which
            // changes view visibility and inflates a layout.
            ThreadUtils.runOnUiThread(() -> {
                handleLoaded(adInfo, wrapper, preload);
            });
        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean preload, AdLoadException adManagerException) {
            AdListener2.super.onAdLoadFailed(adInfo, preload, adManagerException);
            // Retries only when the failure is not for a preload, restarting auto refresh
            // after 2000 ms at the configured interval.
            if (preload) {
                return;
            }
            Logger2.debug("TextFragment", "onAdLoadFailed: " + adInfo.getPid());
            AdManager.getInstance().autoRefresh(adInfo, 2000L, AdConfig2.getAdRefreshInterval());
        }
    };
    /**
     * Placement key "tmb1"; showStickerPreview renders with the same key.
     */
    private AdInfo adPlacement = AdConfig2.getAdInfo("tmb1");
    /**
     * Kept in a field so removeOnGlobalLayoutListener receives the same instance that was added; a
     * fresh method reference on each call would not match and would never be removed.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::adjustLayout;
    /**
     * Remembers the previous keyboard state so the show event is logged only on a hidden-to-shown
     * change, not on every inset dispatch.
     */
    private boolean keyboardShown = false;
    /**
     * Label sent with the keyboard-show event; handlers set "Init", "Item" or "Delete" just before
     * opening the keyboard, and onInsetsChanged resets it to "Input" afterwards.
     */
    private String inputSource = "";

    /**
     * 为底部布局添加全局布局监听
     */
    private void addLayoutListener() {
        // Guards calls made before initViews has bound the views.
        if (bottomLayout == null) {
            return;
        }

        ViewTreeObserver vto = bottomLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(layoutListener);
    }

    private void removeLayoutListener() {
        if (bottomLayout == null) {
            return;
        }

        ViewTreeObserver vto = bottomLayout.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Measures the title, input, style and ad areas on screen, hides the title and prompt when the
     * style block does not fit below the title, and then centres the style block in whatever space
     * is left. It removes itself at the end, so it runs once per onResume.
     */
    private void adjustLayout() {
        if (titleCard == null || inputCard == null || styleContainer == null || promptCard == null || derivativeView == null || bottomLayout == null) {
            return;
        }

        Rect titleRect = new Rect();
        Rect promptRect = new Rect();
        Rect contentRect = new Rect();
        Rect shortcutRect = new Rect();

        titleCard.getGlobalVisibleRect(titleRect);
        inputCard.getGlobalVisibleRect(promptRect);
        styleContainer.getGlobalVisibleRect(contentRect);
        adLayout.getGlobalVisibleRect(shortcutRect);

        // Example: ad bottom 2000, title bottom 400, ad height 150 and link height 100 give 2000 -
        // 400 - 150 - 100 = 1350 px; a 1400 px style block does not fit, so the compact branch
        // runs.
        int blankHeight = shortcutRect.bottom - titleRect.bottom - adLayout.getHeight() - derivativeView.getHeight();

        if (blankHeight < styleContainer.getHeight()) {
            // 空白高度小于该view 则通过修改间距的方式平铺剩余空间
            titleCard.setVisibility(View.GONE);
            promptCard.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams contentLp = (ConstraintLayout.LayoutParams) styleContainer.getLayoutParams();
            ConstraintLayout.LayoutParams linkLp = (ConstraintLayout.LayoutParams) derivativeView.getLayoutParams();

            linkLp.bottomMargin = adLayout.getHeight();
            // Centres the style block between the input card and the link row. Example: (2000 -
            // 700 - 150 - 100 - 1000) / 2 = 25, plus 150 while the ad is visible, gives 175. A
            // disabled ad is INVISIBLE, so its term is 0.
            contentLp.bottomMargin = (shortcutRect.bottom - promptRect.bottom - adLayout.getHeight() - derivativeView.getHeight() - styleContainer.getHeight()) / 2
                    + (adLayout.getVisibility() == View.VISIBLE ? adLayout.getHeight() : 0);

            derivativeView.setLayoutParams(linkLp);
            styleContainer.setLayoutParams(contentLp);
        } else {
            titleCard.setVisibility(View.VISIBLE);
            promptCard.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams contentLp = (ConstraintLayout.LayoutParams) styleContainer.getLayoutParams();
            ConstraintLayout.LayoutParams linkLp = (ConstraintLayout.LayoutParams) derivativeView.getLayoutParams();

            linkLp.bottomMargin = adLayout.getHeight();
            // Same centring as the compact branch, but measured from the title bottom, because the
            // title and prompt stay visible here.
            contentLp.bottomMargin = (shortcutRect.bottom - titleRect.bottom - adLayout.getHeight() - derivativeView.getHeight() - styleContainer.getHeight()) / 2
                    + (adLayout.getVisibility() == View.VISIBLE ? adLayout.getHeight() : 0);

            derivativeView.setLayoutParams(linkLp);
            styleContainer.setLayoutParams(contentLp);
        }

        // Changing layout params starts another layout pass; leaving the listener attached would
        // rerun this calculation on every pass.
        removeLayoutListener();
    }

    private void initViews(View root) {
        rootLayout = root.findViewById(R.id.constraintLayout);
        previewContainer = root.findViewById(R.id.scrollViewContainer);
        editContainer = root.findViewById(R.id.contentContainer);
        adLayout = root.findViewById(R.id.cl_ad);
        suggestionContainer = root.findViewById(R.id.container_suggestions);
        suggestionList = root.findViewById(R.id.suggestion_list);

        // 若无广告位,高度设为不可见
        if (!adPlacement.isEnable()) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) adLayout.getLayoutParams();
            // Height 1 rather than 0, because 0 in a ConstraintLayout means match constraints and
            // could stretch the view instead of collapsing it.
            lp.height = 1;
            adLayout.setLayoutParams(lp);
            adLayout.setVisibility(View.INVISIBLE);
        }

        bottomLayout = root.findViewById(R.id.linearLayout);
        titleCard = root.findViewById(R.id.cv_title_container);
        promptCard = root.findViewById(R.id.cv_prompt_container);
        inputCard = root.findViewById(R.id.cv_text_input_container);
        styleContainer = root.findViewById(R.id.clTextStyleContainer);
        editText = root.findViewById(R.id.edit_text);
        derivativeView = root.findViewById(R.id.tv_link);
        // clearButton is assigned further down; this watcher first fires on the argument text set
        // later in this method, by which time the button exists.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String text = editText.getText().toString();
                if (StringUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        shuffleView = root.findViewById(R.id.fl_shuffle);
        clearButton = root.findViewById(R.id.btn_clear);
        previewTexts.add(root.findViewById(R.id.preview_text_1));
        previewTexts.add(root.findViewById(R.id.preview_text_2));
        previewTexts.add(root.findViewById(R.id.preview_text_3));
        previewTexts.add(root.findViewById(R.id.preview_text_4));

        optionViews.add(root.findViewById(R.id.option_1));
        optionViews.add(root.findViewById(R.id.option_2));
        optionViews.add(root.findViewById(R.id.option_3));
        optionViews.add(root.findViewById(R.id.option_4));

        optionOverlays.add(root.findViewById(R.id.option_overlay_1));
        optionOverlays.add(root.findViewById(R.id.option_overlay_2));
        optionOverlays.add(root.findViewById(R.id.option_overlay_3));
        optionOverlays.add(root.findViewById(R.id.option_overlay_4));

        animationCard = root.findViewById(R.id.cv_preview_container_animation);
        animationText = root.findViewById(R.id.ctv_preview_text);
        ringButton = root.findViewById(R.id.iv_ring);
        previewImage = root.findViewById(R.id.iv_preview_img);

        for (View optionView : optionViews) {
            // Passes the option view itself so onOptionClicked can find its index with indexOf.
            optionView.setOnClickListener(v -> onOptionClicked(optionView, v));
        }

        // Must run before bindTextWatcher, whose immediate refreshOptions reads styles by index.
        reloadStyles();
        root.findViewById(R.id.ll_shuffle).setOnClickListener(v -> onShuffleClicked(v));

        bindTextWatcher();

        View backBtn = root.findViewById(R.id.btn_close);
        // 不是在主页进入时要显示返回
        backBtn.setVisibility(getActivity() instanceof MainActivity ? View.GONE : View.VISIBLE);
        backBtn.setOnClickListener(v -> onBackClicked(v));
        clearButton.setOnClickListener(v -> onClearClicked(v));
        root.findViewById(R.id.tv_action_continue).setOnClickListener(v -> onNextClicked(root, v));
        ringButton.setOnClickListener(v -> onRingClicked(root, v));

        Bundle arguments = getArguments();
        if (arguments != null) {
            String editTemplate = arguments.getString("text");
            if (!TextUtils.isEmpty(editTemplate)) {
                // setText fires both text watchers, so the template appears in the previews and
                // the clear button is shown.
                editText.setText(editTemplate);
            }
            makerProcess = arguments.getParcelable("process");
        }

        // 启动后1秒聚焦输入框
        editText.postDelayed(() -> focusInput(), 1000L);
        editText.setOnClickListener(v -> onInputClicked(v));

        // 设置键盘可见性监听
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().getWindow().getDecorView(), (v, insets) -> onInsetsChanged(v, insets));

        // 获取Adapter，并设置监听器
        EmojiAdapter emojiAdapter = new EmojiAdapter();
        emojiAdapter.setListener(emoji -> onEmojiSelected(emoji));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first item gets 8 dp on the left and only the last gets 8 dp on the
                // right, padding the strip's ends without gaps between items.
                if (parent.getChildAdapterPosition(view) == 0) {
                    // 第一个item
                    outRect.left = DisplayUtils.dp2px(8.0F);
                    outRect.right = DisplayUtils.dp2px(0);
                } else if (parent.getChildAdapterPosition(view) == emojiAdapter.getItemCount() - 1) {
                    // 最后一个item
                    outRect.left = DisplayUtils.dp2px(0);
                    outRect.right = DisplayUtils.dp2px(8.0F);
                } else {
                    outRect.left = DisplayUtils.dp2px(0);
                    outRect.right = DisplayUtils.dp2px(0);
                }
            }
        };
        suggestionList.addItemDecoration(itemDecoration);
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        suggestionList.setAdapter(emojiAdapter);

    }

    private void focusInput() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Set before the keyboard opens so onInsetsChanged logs this show as "Init"; the selection
        // then moves the caret to the end of any argument text.
        inputSource = "Init";
        KeyboardUtils.focusAndShowKeyboard(getContext(), editText);
        editText.setSelection(editText.length());
    }

    /**
     * With empty input it opens the keyboard with the "Item" label and a hint toast. Otherwise it
     * hides the keyboard and saves the tile at the same index, using its overlay as the busy
     * marker.
     */
    private void onOptionClicked(View option, View v) {
        int index = optionViews.indexOf(option);
        if (index < 0) return; // 防御性编程，防止越界

        String inputText = editText.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            inputSource = "Item";
            KeyboardUtils.focusAndShowKeyboard(getContext(), editText);
            ToastUtils.showShortToastById(requireContext(), R.string.text_input_tiptext);
            return;
        }
        KeyboardUtils.hideKeyboardForViews(getContext(), Collections.singletonList(editText));
        noStickerSaved = false;
        // 直接从对应索引获取 overlay 和 previewText
        View selectedOverlay = optionOverlays.get(index);
        CustomTextView selectedPreviewText = previewTexts.get(index);
        saveSticker(v, inputText, selectedOverlay, selectedPreviewText);
    }

    private void onShuffleClicked(View v) {
        randomizeStyles();
    }

    private void onBackClicked(View v) {
        exitEditor();
    }

    private void onClearClicked(View v) {
        editText.setText("");
        Analytics.logEvent("TextMaker_Search_Delete_Click");
        inputSource = "Delete";
        KeyboardUtils.focusAndShowKeyboard(getContext(), editText);
    }

    private void onNextClicked(View root, View v) {
        // Debounced on the root view; the ring handler below uses the same check.
        if (ActivityUtils.isFastClick(root)) {
            return;
        }
        Analytics.logEvent("Text_NextBtn_Click");
        showEmotionPicker(v);
    }

    private void onRingClicked(View root, View v) {
        if (ActivityUtils.isFastClick(root)) {
            return;
        }
        Analytics.logEvent("Text_Ring_Click");
        showEmotionPicker(v);
    }

    private void onInputClicked(View v) {
        inputSource = "Input";
    }

    /**
     * Moves the suggestion bar above the keyboard by setting its bottom margin to the IME inset.
     * Example: with a 900 px IME inset the margin becomes 900; once the keyboard hides, the inset
     * drops to 0 and the margin follows. Nav-bar padding applies only while the keyboard is
     * hidden.
     */
    private WindowInsetsCompat onInsetsChanged(View v, WindowInsetsCompat windowInsets) {
        boolean imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
        int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int navBarBottom = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // 底部内边距留出系统栏的高度
        suggestionContainer.setPadding(0, 0, 0, navBarBottom);

        Logger2.debug("TextFragment", "initView: " + bottom + imeVisible);
        RelativeLayout.LayoutParams linkLp = (RelativeLayout.LayoutParams) suggestionContainer.getLayoutParams();
        linkLp.bottomMargin = bottom;

        if (imeVisible) {
            if (!keyboardShown) {
                Analytics.logEventWithParams("TextMaker_Keyboard_Show", new EventParams().withValue(inputSource));
            }
            keyboardShown = true;
            inputSource = "Input";
            // Posted so the gap is measured after the new margin has been laid out.
            if (inputCard != null && suggestionContainer != null) inputCard.post(() -> updateSuggestionVisibility());
            suggestionContainer.setPadding(0, 0, 0, 0);
        } else {
            keyboardShown = false;
            inputSource = "Input";
            // The emoji strip is shown only while the keyboard is up; updateSuggestionVisibility
            // decides whether it fits.
            suggestionList.setVisibility(View.GONE);
            suggestionContainer.setPadding(0, 0, 0, navBarBottom);
        }
        suggestionContainer.setLayoutParams(linkLp);
        return windowInsets;
    }

    private void updateSuggestionVisibility() {
        Rect textLoc = new Rect();
        Rect suggestLoc = new Rect();

        inputCard.getGlobalVisibleRect(textLoc);
        suggestionContainer.getGlobalVisibleRect(suggestLoc);

        // Shows the emoji strip only if more than 40 dp separates the input card from the bar.
        // Example: at density 3 that is 120 px, so a 100 px gap keeps it hidden.
        if (suggestLoc.top - textLoc.bottom > DisplayUtils.dp2px(40)) {
            suggestionList.setVisibility(View.VISIBLE);
        } else {
            suggestionList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns Unit because the adapter listener is a Kotlin function type.
     */
    private Unit onEmojiSelected(String emoji) {
        Analytics.logEvent("TextMaker_Emoji_Click");
        KeyboardUtils.insertText(editText, emoji);
        return Unit.INSTANCE;
    }

    private void onStickerSelected(AdWrapper sticker) {
        showStickerPreview(sticker);
    }

    private void exitEditor() {
        // 生命周期检查
        if (ActivityUtils.isActivityGone(getActivity())) {
            return;
        }

        // 关闭软键盘
        KeyboardUtils.hideKeyboardForViews(requireContext(), Collections.singletonList(editText));

        // 退出编辑活动
        getActivity().finish();
    }

    /**
     * Places the overlay card over the source tile at the same square size, copies the tile's text
     * into it, and animates it to the preview image's position and width. At the end it hides the
     * card and loads url only if the preview's tag still matches it; saveSticker passes null, so
     * the image there comes from setPreviewImage instead.
     */
    private void animateToSticker(ViewGroup source, CustomTextView sourceCtv, String url) {
        int sourceWidth = source.getWidth();

        // 获取源视图在屏幕中的startX和startY
        int[] location = new int[2];

        source.getLocationOnScreen(location);

        int startX = location[0];
        // The status bar height is subtracted from the screen y before it is used as the card's y,
        // treating the card's parent as starting just below the status bar; the target y below is
        // converted the same way.
        int startY = location[1] - com.bratelio.sticker.utils.DisplayUtils.getStatusBarHeight(requireContext());

        if (sourceCtv != null) {
            animationText.setVisibility(View.VISIBLE);
            animationText.copyFrom(sourceCtv);
        } else {
            animationText.setVisibility(View.INVISIBLE);
        }

        // 设置CardView的宽高和位置
        ViewGroup.LayoutParams params = animationCard.getLayoutParams();
        params.width = sourceWidth;
        params.height = sourceWidth;
        animationCard.setLayoutParams(params);
        animationCard.setX(startX);
        animationCard.setY(startY);
        animationCard.setVisibility(View.VISIBLE); // 确保CardView可见
        animationCard.requestLayout(); // 调整layout，确保宽高设置即时生效
        animationText.invalidate();
        int targetWidth = previewImage.getWidth();

        // 获取ImageView在屏幕中的targetX和targetY
        int[] targetLocation = new int[2];
        previewImage.getLocationOnScreen(targetLocation);

        int targetX = targetLocation[0];
        int targetY = targetLocation[1] - com.bratelio.sticker.utils.DisplayUtils.getStatusBarHeight(requireContext());

        // 设置动画
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> animateToPreview(sourceWidth, targetWidth, startX, targetX, startY, targetY, animation));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //预览区域动画结束，隐藏图层
                animationCard.setVisibility(View.INVISIBLE);
                // 动画结束后，设置预览图
                Object tag = previewImage.getTag();
                String curUrl = tag == null ? null : tag.toString();
                // The tag check skips the load if a later save or loadLastSticker has replaced or
                // cleared the preview's tag.
                if (!TextUtils.isEmpty(url) && TextUtils.equals(url, curUrl)) {
                    ImageLoadUtils.loadDraweeUrl(previewImage, url);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void randomizeStyles() {
        Analytics.logEvent("Text_Random");
        // 添加旋转动画
        shuffleView.animate().setDuration(300L).rotationBy(360).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shuffleView.setRotation(0); // 重置旋转角度
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shuffleView.setRotation(0); // 重置旋转角度
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                shuffleView.setRotation(0); // 重置旋转角度
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Hiding the overlays makes tiles already saved tappable again before the new styles are
        // applied.
        hideOptionOverlays();
        refreshOptions(true);
    }

    /**
     * Falls back to the hint when the input is empty. It re-enables every option and gives each
     * visible preview the style at its own index, with the style also stored as the view tag so
     * saveSticker can read its font. A failure on one tile, such as fewer than four styles, is
     * swallowed, and that tile keeps its old look.
     */
    public void refreshOptions(boolean isFirstTry) {
        String editTxt = editText.getText().toString();
        if (TextUtils.isEmpty(editTxt)) {
            editTxt = editText.getHint().toString();
        }

        if (isFirstTry) {
            // 重新加载样式
            reloadStyles();
        }

        // 用当前文字刷新各个预览
        for (int idx = 0; idx < previewTexts.size(); idx++) {
            try {
                optionViews.get(idx).setEnabled(true);
                if (previewTexts.get(idx).getVisibility() == View.VISIBLE) {
                    CustomTextView previewText = previewTexts.get(idx);
                    previewText.setTag(styles.get(idx));
                    previewText.setMaterial((Material) styles.get(idx));
                    previewText.setText(editTxt);
                }
            } catch (Exception e) {
                // 忽略异常，继续渲染
            }
        }
    }

    void saveSticker(View v, String inputTxt, View optionOverlay, CustomTextView previewText) {
        // A visible overlay means this tile is already being saved or was saved for the current
        // text, so repeat taps return early until the text changes or a shuffle hides the
        // overlays.
        if (previewText.getText() == null || StringUtils.isEmpty(previewText.getText().toString().trim()) || optionOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        // The option stays disabled after a successful save until refreshOptions re-enables it;
        // the failure path re-enables it directly.
        v.setEnabled(false);
        Analytics.logEventWithValue("TextMaker_Sticker_Save", AnalyticsParams.ofValue(previewText.getVisibility() == View.VISIBLE ? "Static" : "Animated"));
        // 让 overlay 可见
        optionOverlay.setVisibility(View.VISIBLE);
        ViewGroup parent = (ViewGroup) v.getParent();
        animateToSticker(parent, previewText, null);
        previewText.setDrawingCacheEnabled(true);
        previewText.buildDrawingCache();
        // The snapshot is taken here on the UI thread because it reads the view's drawing cache;
        // only the finished bitmap reaches the background task.
        final Bitmap snapshot = Bitmap.createBitmap(previewText.getDrawingCache(), 0, 0, previewText.getWidth(), previewText.getHeight());
        previewText.setDrawingCacheEnabled(false);
        previewText.destroyDrawingCache();
        ThreadUtils.runTask(new ThreadUtils.TaskBase() {
            String savedFileName;

            @Override
            public void execute() {
                String uuid = UuidUtils.randomUuidWithoutDashes();
                String fileName = "sticker_text_" + uuid + ".webp";
                Bitmap bitmap = snapshot;

                try {
                    // The bitmap is fitted to a 512 px square and compressed to webp at quality
                    // 100 before writing.
                    bitmap = BitmapUtils.fitTo512Square(bitmap);
                    // 将处理后的位图写入本地文件
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    BitmapUtils.compressWebp(bitmap, byteArrayOutputStream, 100F);
                    FileUtils.writeBytesToFile(fileName, byteArrayOutputStream.toByteArray());
                    String fontPath = null;
                    Material material = (Material) previewText.getTag();
                    if (material != null) {
                        TextStyle textStyle = material.getTextStyle();
                        if (textStyle != null) {
                            fontPath = textStyle.getFontFamily();
                        }
                    }
                    // 保存元数据
                    LocalStickerHelper.saveTextSticker(fileName, inputTxt, fontPath);
                    LocalStickerHelper.insertNewSticker(fileName);
                    LocalStickerHelper.insertTextSticker(fileName);
                    savedFileName = fileName;
                    // Skips the preview update when the fragment or activity is gone; the file and
                    // its records are already saved.
                    if (isDetached() || ActivityUtils.isActivityGone(getContext())) {
                        return;
                    }
                    ThreadUtils.runOnUiThread(() -> setPreviewImage(fileName));
                } catch (Throwable e) {
                    Logger2.error("TextFragment", e);
                    ThreadUtils.runOnUiThread(() -> {
                        optionOverlay.setVisibility(View.INVISIBLE);
                        v.setEnabled(true);
                    });
                }
                // Runs after both the success and failure paths.
                try {
                    BitmapUtils.recycleAll(bitmap);
                } catch (Exception e) {
                }
            }

            @Override
            public void callback(Exception e) {
                if (!TextUtils.isEmpty(savedFileName)) {

                }
            }
        });
    }

    /**
     * Absolute local paths become file URIs and other names go through the sticker pack loader.
     * The URL is stored as the tag so animateToSticker and loadLastSticker can tell which image is
     * current.
     */
    private String setPreviewImage(String fileName) {
        Uri uri;
        if (UriUtils.isLocalStoragePath(fileName)) {
            uri = Uri.fromFile(new File(fileName));
        } else {
            uri = StickerPackLoader.stickerFileUri(fileName);
        }
        String url = uri.toString();
        previewImage.setTag(url);
        ImageLoadUtils.loadDraweeUrl(previewImage, url);
        return url;
    }

    private void showEmotionPicker(View v) {
        // Blocked only when loadLastSticker found no stored sticker and no option has been tapped
        // since.
        if (noStickerSaved) {
            ToastUtils.showShortToastById(AppContext.getContext(), R.string.text_empty_tiptext);
            return;
        }
        TextChooseDialog dialog = new TextChooseDialog();
        dialog.setMakerProcess(makerProcess);
        // Dismissing the dialog finishes the hosting activity through exitEditor.
        dialog.setOnDismissCallback(() -> onEmotionDismissed());
        dialog.show(getChildFragmentManager(), "emotion_sticker");
    }

    /**
     * Rebuilds the pool from the current style contents plus the cached defaults and shuffles it.
     * Example: 6 fetched and 4 default entries give 10 shuffled entries, of which refreshOptions
     * uses indices 0 to 3.
     */
    void reloadStyles() {
        styles.clear();
        styles.addAll(StyleListRepository.getStyleContents());
        if (defaultStyles.isEmpty()) {
            // 初始化默认样式
            defaultStyles.addAll(StyleListRepository.getDefaultStyleContents());
        }
        styles.addAll(defaultStyles);
        Collections.shuffle(styles);
    }

    private void bindTextWatcher() {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 隐藏所有遮罩
                hideOptionOverlays();
                refreshOptions(false);
            }
        });
        // Renders the tiles once right away, so they show the hint or argument text before any
        // typing.
        refreshOptions(false);
    }

    private void hideOptionOverlays() {
        for (int i = 0; i < optionOverlays.size(); i++) {
            optionOverlays.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private Unit onEmotionDismissed() {
        exitEditor();
        return null;
    }

    /**
     * Entry point for the ad listener; it posts to the UI thread before switching to the preview.
     */
    public void onStickerReady(AdWrapper sticker) {
        ThreadUtils.runOnUiThread(() -> onStickerSelected(sticker));
    }

    /**
     * Swaps the edit area for the preview area and renders the loaded wrapper into it with the
     * "tmb1" placement key.
     */
    private void showStickerPreview(AdWrapper sticker) {
        selectedSticker = sticker;
        editContainer.setVisibility(View.GONE);
        previewContainer.setVisibility(View.VISIBLE);

        View previewView = View.inflate(getActivity(), R.layout.layout_maker_preview, null);
        AdRenderer.renderInto(getActivity(), previewContainer, previewView, sticker, "tmb1");
    }

    private void animateToPreview(int sourceWidth, int targetWidth, int startX, int targetX, int startY, int targetY, ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = animationCard.getLayoutParams();
        // Linear interpolation driven by the animated fraction. Example: at 0.5, width goes from
        // 300 toward 200, giving 250, and x from 100 toward 500, giving 300.
        int width = (int) ((sourceWidth - fraction * (sourceWidth - targetWidth)));
        params.width = params.height = width;
        animationCard.setLayoutParams(params);
        animationCard.setX(startX + fraction * (targetX - startX));
        animationCard.setY(startY + fraction * (targetY - startY));
    }

    private void loadLastSticker() {
        // Reversing the stored array puts its last element first, and that element is the one
        // shown.
        String[] stickerNames = PreferenceStore.getInstance().getStringArray("TextStickerKey");
        List<String> createdStickerNames = new ArrayList<String>(Arrays.asList(stickerNames));
        Collections.reverse(createdStickerNames);
        // Clearing the tag stops a pending animation end from loading an older URL over this
        // image.
        previewImage.setTag(null);
        if (createdStickerNames.isEmpty()) {
            // With no stored stickers the preview turns transparent and the picker is blocked.
            noStickerSaved = true;
            previewImage.setImageURI(UriUtil.getUriForResourceId(android.R.color.transparent));
            return;
        }
        String fileName = createdStickerNames.get(0);
        Uri uri;
        if (UriUtils.isLocalStoragePath(fileName)) {
            uri = Uri.fromFile(new File(fileName));
        } else {
            uri = StickerPackLoader.stickerFileUri(fileName);
        }
        previewImage.setImageURI(uri.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_maker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // The first ad load happens here; later loads come from onResume after a pause.
        if (adPlacement.isEnable()) {
            loadAd();
        }

        StyleListRepository.loadSharedStyles();
        ToolsAdMaker.TOOLS_PRELOADER.preload();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-added on every resume because adjustLayout removes it after a single pass.
        addLayoutListener();
        loadLastSticker();

        if (resumePending) {
            resumePending = false;
            if (adPlacement.isEnable()) {
                loadAd();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removed here too in case the view is paused before any layout pass has run adjustLayout.
        removeLayoutListener();
        if (adPlacement.isEnable()) {
            unloadAd();
            resumePending = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        removeLayoutListener();
    }

    /**
     * Registers the listener before starting refresh with no delay, so the first result is
     * delivered.
     */
    public void loadAd() {
        AdManager.getInstance().registerLoadListener(adPlacement, adListener);
        AdManager.getInstance().autoRefresh(adPlacement, 0L, AdConfig2.getAdRefreshInterval());
    }

    /**
     * Unregisters and stops refresh together; onPause then sets resumePending so the next onResume
     * restarts both.
     */
    public void unloadAd() {
        AdManager.getInstance().unregisterLoadListener(adListener);
        AdManager.getInstance().stopAutoRefresh(adPlacement);
    }
}
