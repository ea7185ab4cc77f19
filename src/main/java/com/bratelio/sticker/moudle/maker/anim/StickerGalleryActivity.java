/*
 * Hosts either the sticker chooser or the sticker gallery fragment in a container built in code,
 * picked by whether the intent has a "type" extra. The static starters build the intent, with
 * startChooser also adding the type and the process. Both add the new-task flag when called from a
 * non-Activity context.
 */
package com.bratelio.sticker.moudle.maker.anim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.gallery.StickerGalleryFragment;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import sticker.chooser.StickerChooseFragment;

/**
 * Picks the picture a maker starts from: the sticker gallery (library, gallery and DIY tabs), or,
 * with a "type" extra, the meme (0) / mask (1) chooser that opens StickerEditorActivity.
 */
public class StickerGalleryActivity extends BaseActivity {

    public static void start(Activity activity) {
        // Uses "Unknown" as the portal.
        start(activity, "Unknown");
    }

    public static void start(Context context, String portal) {
        Intent intent = new Intent(context, StickerGalleryActivity.class);
        intent.putExtra("portal", portal);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startChooser(Context context, int type, String portal, ToolsMakerProcess process) {
        Intent intent = new Intent(context, StickerGalleryActivity.class);
        intent.putExtra("portal", portal);
        intent.putExtra("type", type);
        intent.putExtra("process", process);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container has no layout resource, so a generated id gives the fragment transaction
        // something to target.
        container.setId(View.generateViewId());
        setContentView(container);
        // After recreation the fragment manager restores the fragment it held, so adding one again
        // would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (getIntent().hasExtra("type")) {
            fragment = new StickerChooseFragment();
            Bundle args = new Bundle();
            // A present type is copied as it is; 0 is only the default that getIntExtra requires.
            args.putInt("type", getIntent().getIntExtra("type", 0));
            args.putString("portal", getIntent().getStringExtra("portal"));
            args.putParcelable("process", getIntent().getParcelableExtra("process"));
            fragment.setArguments(args);
        } else {
            // The gallery fragment gets only the portal; no process is passed to it.
            fragment = new StickerGalleryFragment();
            Bundle args = new Bundle();
            args.putString("portal", getIntent().getStringExtra("portal"));
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }
}
