/*
 * Launches and shows a sticker preview that slides up over a fading dark background. The static
 * starters choose by remote config: style 1 hands off to StickerPreviewStyle1Activity, while any
 * other value clamps the start index and starts this activity with the sticker list in the intent.
 * onCreate plays the enter animation, fades the background in, and puts a StickerPreviewFragment
 * into discover_layout with arguments copied from those extras. The back key and the close button
 * both fade the background out before finishing with a slide down. A floating helper is added on
 * create, notified on resume and collapsed on destroy.
 */
package com.bratelio.sticker.moudle.detail;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratelio.sticker.R;

import java.util.ArrayList;
import java.util.List;

import com.bratelio.sticker.utils.CollectionUtils;
import app.config2.RemoteConfigLoader;
import app.analytics2.Analytics;
import app.lifecycle.ActivityBase;
import log.Logger;
import app.sticker2.StickerFloatHelper;

/**
 * Sticker Preview Activity
 */

public class StickerPreviewActivity extends ActivityBase {

    /**
     * Looked up in onCreate and handed out through getCollectionFrame; it is null until onCreate
     * runs.
     */
    private FrameLayout collectionFrame;

    /**
     * Same as startWithCollection with withCollection set to false.
     */
    public static void startPreviewDefault(Context context, int pos, List<SimpleSticker> stickers, String portal, boolean isAnim) {
        startWithCollection(context, pos, stickers, portal, isAnim, false);
    }

    public static void startWithCollection(Context context, int pos, List<SimpleSticker> stickers, String portal, boolean isAnim, boolean withCollection) {
        try {
            // Under style 1 the list goes to the other activity as given; the empty check and the
            // index clamp below apply only to this activity.
            if (RemoteConfigLoader.getInstance().getStickerPreviewStyle() == 1) {
                StickerPreviewStyle1Activity.startPreview(context, pos, stickers, portal, isAnim, withCollection, null);
            } else {
                if (CollectionUtils.isEmpty(stickers)) {
                    return;
                }
                int startIndex = pos;
                // An out-of-range position starts at the first sticker; with 5 stickers, pos 7 or
                // -1 both become 0.
                if (startIndex < 0 || startIndex >= stickers.size()) {
                    startIndex = 0;
                }
                Intent intent = new Intent(context, StickerPreviewActivity.class);
                // Copied into an ArrayList because putParcelableArrayListExtra takes that type.
                intent.putParcelableArrayListExtra("stickers", new ArrayList<>(stickers));
                intent.putExtra("pos", startIndex);
                intent.putExtra("portal", portal);
                intent.putExtra("withCollection", withCollection);
                intent.putExtra("isAnim", isAnim);
                // Starting an activity from a context that is not an activity, such as the
                // application, needs the new-task flag.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ContextCompat.startActivity(context, intent, null);
            }
        }catch (Exception e){
            Logger.error("StickerPreviewActivity", e.getMessage());
        }
    }

    /**
     * stickerId reaches only the style 1 activity, and no withCollection extra is set on this
     * path, so the fragment reads false.
     */
    public static void start(Context context,int pos,List<SimpleSticker> stickers, String portal, boolean isAnim, String stickerId) {
        try {
            if (RemoteConfigLoader.getInstance().getStickerPreviewStyle() == 1) {
                StickerPreviewStyle1Activity.startPreview(context, pos, stickers, portal, isAnim, false, stickerId);
            } else {
                if (CollectionUtils.isEmpty(stickers)) {
                    return;
                }
                int startIndex = pos;
                if (startIndex < 0 || startIndex >= stickers.size()) {
                    startIndex = 0;
                }
                Intent intent = new Intent(context, StickerPreviewActivity.class);
                intent.putParcelableArrayListExtra("stickers", new ArrayList<>(stickers));
                intent.putExtra("pos", startIndex);
                intent.putExtra("portal", portal);
                intent.putExtra("isAnim", isAnim);
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ContextCompat.startActivity(context, intent, null);
            }
        }catch (Exception e){
            Logger.error("StickerPreviewActivity", e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sets a slide-down exit animation to match the slide-up enter animation set in onCreate.
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    public void animateBackground(boolean start) {
        // Animates main_container's background from transparent to a translucent black over 250
        // ms.
        ObjectAnimator colorFadeIn = ObjectAnimator.ofObject((View) findViewById(R.id.main_container),
                "backgroundColor",
                new ArgbEvaluator(),
                getResources().getColor(R.color.transparent),
                getResources().getColor(R.color.common_black_transparent_20));
        colorFadeIn.setDuration(250L);
        // Closing plays the fade in reverse back to transparent with no delay, while opening
        // starts the forward fade after a 350 ms delay.
        if(!start) {
            colorFadeIn.reverse();
        } else {
            colorFadeIn.setStartDelay(350L);
            colorFadeIn.start();
        }
    }

    @Override
    public void onBackPressed() {
        // The fade-out starts before super.onBackPressed finishes the activity, so it runs
        // alongside the slide down.
        animateBackground(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation before the content is set; the 0 means the previous screen
        // plays no exit animation.
        overridePendingTransition(R.anim.slide_in_up, 0);
        setContentView(R.layout.activity_sticker_preview);
        setPageName("StickerPreview");

        animateBackground(true);
        com.bratelio.sticker.utils.DisplayUtils.setStatusBarBackground(getWindow(), androidx.core.content.ContextCompat.getColor(this, R.color.transparent));
        collectionFrame = findViewById(R.id.collection_frame);
        initViews();
        StickerFloatHelper.addFloat(this);
        Analytics.logEvent("StickerPreview_Open");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StickerFloatHelper.collapseFloat(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StickerFloatHelper.notifyFloat(this, "StickerPreview");
    }

    private void initViews() {
        setupHeader();
        addPreviewFragment();
    }

    private void addPreviewFragment() {
        Fragment page = new app.sticker4.StickerPreviewFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // An absent extra gives position 0 and false flags, and the portal extra is passed on
        // under the key "source".
        bundle.putInt("pos", getIntent().getIntExtra("pos", 0));
        bundle.putParcelableArrayList("stickers", getIntent().getParcelableArrayListExtra("stickers"));
        bundle.putString("source", getIntent().getStringExtra("portal"));
        bundle.putBoolean("withCollection", getIntent().getBooleanExtra("withCollection", false));
        bundle.putBoolean("isAnim", getIntent().getBooleanExtra("isAnim", false));
        page.setArguments(bundle);
        fragmentTransaction.replace(R.id.discover_layout, page);
        fragmentTransaction.commit();
    }


    private void setupHeader() {
        ((TextView) findViewById(R.id.preview_title)).setText(R.string.main_stickers);
        findViewById(R.id.preview_close).setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        // Sends the close button through onBackPressed so it gets the same background fade as the
        // back key.
        onBackPressed();
    }

    public FrameLayout getCollectionFrame(){
        return collectionFrame;
    }
}
