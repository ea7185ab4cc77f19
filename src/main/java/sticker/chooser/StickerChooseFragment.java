/*
 * Screen for picking a source image for the sticker maker: a square preview on top and two
 * thumbnail grids below, one of preset stickers and one of device gallery photos. Each resume
 * loads both lists on background threads and sets the gallery adapter to match the gallery
 * permission. The loaders push paths into ImageAdapters and preview the first item when its tab is
 * current. A thumbnail click previews that path, scrolls the grid and collapses the panel. Next
 * captures the preview, fits it in the background, stores it in AppContext and opens
 * StickerEditorActivity with the fragment's arguments.
 */
package sticker.chooser;

import app.config2.RemoteConfigLoader;

import app.diversion.DiversionInfo;
import app.diversion.DiversionManager;

import app.permission.PermissionRequester;
import app.permission.PermissionResult;
import app.permission.PermissionType;

import app.sticker2.LocalStickerHelper;

import app.tools.ToolsAdMaker;

import app.analytics2.Analytics;

import events.EventParams;
import events.EventParamsBuilder;

import core.AppContext;

import base.BaseFragment;

import gallery.MediaStoreHelper;
import addmore.AddMoreAdapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;

import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.sticker.StickerEditorActivity;
import com.bratelio.sticker.moudle.maker.sticker.widget.CustomPhotoDraweeView;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.GridSpacingItemDecoration;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.ToastUtils;
import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.ActivityUtils;
import com.bratelio.sticker.widgets.ViewPagerIndicator;
import com.bratelio.sticker.widgets.coordinator.CoordinatorLinearLayout;
import com.bratelio.sticker.widgets.coordinator.CoordinatorRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import log.Logger2;

public class StickerChooseFragment extends BaseFragment {

    /**
     * Tab indices follow the order in which setupTabs adds indicators; any index other than
     * TAB_GALLERY shows the preset grid.
     */
    private static int TAB_GALLERY = 1;
    private static int TAB_PRESET = 0;

    private ViewPagerIndicator tabIndicator;
    private CustomPhotoDraweeView photoView;
    private CoordinatorRecyclerView galleryRecycler;
    private CoordinatorRecyclerView presetRecycler;
    private CoordinatorLinearLayout coordinatorLayout;

    /**
     * The starting tab comes from remote config unchecked, so any value other than 1 opens on
     * presets.
     */
    private int currentTab = RemoteConfigLoader.getInstance().getStickerChooseIndex();
    private int type = 0; // 0: meme, else mask
    /**
     * This stays "Unknown" only when there are no arguments; arguments without a "portal" key set
     * it to null, and it is then forwarded as is.
     */
    private String portal = "Unknown";

    /**
     * An opaque parcelable taken from the arguments and handed unchanged to the editor intent.
     */
    private ToolsMakerProcess process = null;

    private ImageAdapter presetAdapter, galleryAdapter;
    private TextView nextButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558683, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists reload on every resume; the adapter swap happens on the calling thread
        // because it touches views.
        scheduleReload();
        refreshGalleryAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before initViews so that type, portal and process are set before any
        // click can reach openEditor.
        type = getArguments() != null ? getArguments().getInt("type", 0) : 0;
        portal = getArguments() != null ? getArguments().getString("portal") : "Unknown";
        process = (ToolsMakerProcess) (getArguments() != null ? getArguments().getParcelable("process") : null);
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void scheduleReload() {
        ThreadUtils.runInBackground(this::reloadAll);
    }

    private void reloadAll() {
        reloadLists();
    }

    private boolean isMemeTab() {
        return type == 0;
    }

    /**
     * Runs on a background thread: presets load inline here, while the gallery load and the tab
     * visibility update are queued separately.
     */
    private void reloadLists() {
        loadPresetImages();
        scheduleGalleryRefresh();
        scheduleTabRefresh();
    }

    private void loadPresetImages() {
        try {
            // Presets load only while the adapter is empty, so later resumes keep the existing
            // list and don't reset the preview.
            if (presetAdapter.getItemCount() <= 0) {
                String[] stickerIds = LocalStickerHelper.getLocalStickerIds();
                List<String> datas = new ArrayList<>(Arrays.asList(stickerIds));
                // Reversing puts the last id from LocalStickerHelper first, which also makes it
                // the default preview.
                Collections.reverse(datas);
                presetAdapter.updateItems(datas);
                // The first preset is previewed only when the preset tab is showing, so it doesn't
                // replace a gallery preview.
                if (!datas.isEmpty() && currentTab == TAB_PRESET) {
                    selectImage(datas.get(0));
                }
            }
        } catch (Exception e) {
        }
    }

    private void scheduleGalleryRefresh() {
        ThreadUtils.runInBackground(this::runLoadGallery);
    }

    private void runLoadGallery() {
        loadGalleryImages();
    }

    private void loadGalleryImages() {
        try {
            // Reads width and the _data file path for each image row; any exception in this method
            // is swallowed and leaves the grid unchanged.
            Cursor cursor = MediaStoreHelper.queryImages();
            List<String> datas = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int width = cursor.getInt(cursor.getColumnIndex("width"));
                    // For example, width 99 or 3001 is skipped, while 100 and 3000 are kept.
                    if (width < 100 || width > 3000) continue; // accept 100~3000
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    datas.add(data);
                }
                cursor.close();
            }
            Logger2.debug("StickerEditorChoos", "loadGallery: " + datas.toString());
            galleryAdapter.updateItems(datas);
            // On the UI thread the current preview is kept if its path is still in the new list;
            // otherwise the first gallery image is shown.
            if (!datas.isEmpty() && currentTab == TAB_GALLERY) {
                ThreadUtils.runOnUiThread(() -> {
                    if (!datas.contains(photoView.getTag())) showSelectedImage(datas.get(0));
                });
            }
        } catch (Exception e) {
        }
    }

    private void refreshGalleryAdapter() {
        // Partial gallery access counts as granted. An "add more" tile from AddMoreAdapter is then
        // put in front of the gallery items.
        if (PermissionRequester.checkPermission(AppContext.getContext(), PermissionType.GALLERY).isGrantedPart()) {
            // The adapter is wrapped only once, so repeated resumes don't stack further "add more"
            // tiles.
            if (!(galleryRecycler.getAdapter() instanceof ConcatAdapter)) {
                // The tile's callback is openAddMore, which requests wider gallery access.
                galleryRecycler.setAdapter(new ConcatAdapter(new AddMoreAdapter("Mask", this::openAddMore, new int[]{0, 0, 0, 0}), galleryAdapter));
                scheduleGalleryRefresh();
            }
        } else if (!(galleryRecycler.getAdapter() instanceof AddMoreAdapter)) {
            galleryRecycler.setAdapter(galleryAdapter);
            scheduleGalleryRefresh();
        }
    }

    /**
     * Returns Unit because AddMoreAdapter takes this as a callback.
     */
    private Unit openAddMore() {
        // The result goes to onAddMoreResult, which rebuilds the gallery adapter and reloads, so
        // newly allowed photos appear.
        PermissionRequester.requestFromFragment(
                this,
                getParentFragmentManager(),
                PermissionType.GALLERY,
                "Mask_AddMore",
                false,
                this::onAddMoreResult
        );
        return Unit.INSTANCE;
    }

    private void onAddMoreResult(PermissionResult result) {
        onPickerResult(result);
    }

    private void scheduleTabRefresh() {
        ThreadUtils.runOnUiThread(this::refreshTabVisibility);
    }

    private void refreshTabVisibility() {
        applyTabVisibility();
    }

    private void applyTabVisibility() {
        // The tag records the shown tab, and the tab click handler compares against it to ignore
        // taps on the current tab.
        tabIndicator.setTag(currentTab);
        if (currentTab == TAB_GALLERY) {
            galleryRecycler.setVisibility(View.VISIBLE);
            presetRecycler.setVisibility(View.GONE);
        } else {
            // Preset section
            galleryRecycler.setVisibility(View.GONE);
            presetRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View rootView) {
        // Buttons are bound first so nextButton exists before any loadPreview can enable it.
        bindButtons(rootView);
        coordinatorLayout = rootView.findViewById(R.id.coordinator);
        galleryRecycler = rootView.findViewById(R.id.gallery_images);
        presetRecycler = rootView.findViewById(R.id.preset_images);
        photoView = rootView.findViewById(R.id.sticker_preview);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);
        layoutViews(rootView);
        // The adapters are created here; onResume's reload dereferences presetAdapter, so this
        // must run before the first resume.
        setupRecyclers();
        setupTabs();
        // The preview accepts touches only in panel state 0 and is disabled in every other state.
        coordinatorLayout.setOnStateChanged(state -> this.onPanelStateChanged(state));
    }

    private void layoutViews(View rootView) {
        // Example: a screen 1080 px wide at density 3 gives a 144 px tab bar, so yCollap = 1224
        // and yExpand = 144.
        int tabHeight = DisplayUtils.dpToPx(48.0f);
        int yCollap = DisplayUtils.getScreenWidth(AppContext.getContext()) + tabHeight;
        int yExpand = DisplayUtils.dpToPx(48.0f);
        coordinatorLayout.setHeights(yCollap, yExpand);
        // The preview and its frame are a square with the screen width as the side.
        photoView.getLayoutParams().width = DisplayUtils.getScreenWidth(AppContext.getContext());
        photoView.getLayoutParams().height = DisplayUtils.getScreenWidth(AppContext.getContext());
        rootView.findViewById(R.id.image_frame).getLayoutParams().height = DisplayUtils.getScreenWidth(AppContext.getContext());
        // The coordinator is made tall enough for the preview area plus a full-screen-height grid.
        coordinatorLayout.getLayoutParams().height = yCollap + DisplayUtils.getScreenHeight(AppContext.getContext());
        photoView.requestLayout();
        galleryRecycler.getLayoutParams().height = DisplayUtils.getScreenHeight(AppContext.getContext());
        // Both grids report their scrolling to the coordinator so it can move the panel between
        // the two heights.
        galleryRecycler.setCoordinatorListener(coordinatorLayout);
        presetRecycler.getLayoutParams().height = DisplayUtils.getScreenHeight(AppContext.getContext());
        presetRecycler.setCoordinatorListener(coordinatorLayout);

        rootView.findViewById(R.id.scale_button).setOnClickListener(this::onScaleClick);
        DiversionInfo info = DiversionManager.INSTANCE.fromRemoteConfig("maker_choose");
        View.OnClickListener onClickListener = (view) -> onExtendClick(info, view);
        // The extend button is shown only when the remote-config diversion's first install flag is
        // true; otherwise it keeps its layout visibility.
        if (info.getInstallFlags().getFirst()) {
            View view = rootView.findViewById(R.id.image_native_extend);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(onClickListener);
        }
    }

    private void setupRecyclers() {
        int space = getResources().getDimensionPixelSize(2131165389);
        int pad = 4;
        int itemWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        // Three columns with four gaps (two edges, two between): for a 1080 px screen and 12 px
        // spacing, (1080 - 48) / 3 = 344 px; integer division drops any remainder.
        int itemSize = (itemWidth - space * pad) / 3;

        // Both grids share one click listener and one tile size, so a click is handled the same
        // way on either tab.
        galleryAdapter = new ImageAdapter(itemClickListener, itemSize);

        GridLayoutManager layoutManager1 = new GridLayoutManager(AppContext.getContext(), 3);
        layoutManager1.setSmoothScrollbarEnabled(true);
        galleryRecycler.setLayoutManager(layoutManager1);
        galleryRecycler.addItemDecoration(new GridSpacingItemDecoration(space, 3));
        galleryRecycler.setAdapter(galleryAdapter);

        presetAdapter = new ImageAdapter(itemClickListener, itemSize);

        GridLayoutManager layoutManager2 = new GridLayoutManager(AppContext.getContext(), 3);
        layoutManager2.setSmoothScrollbarEnabled(true);
        presetRecycler.setLayoutManager(layoutManager2);
        presetRecycler.addItemDecoration(new GridSpacingItemDecoration(space, 3));
        presetRecycler.setAdapter(presetAdapter);

    }

    private void setupTabs() {
        tabIndicator.setIndicatorClickListener(tabClickListener);
        tabIndicator.addIndicator(getResources().getString(2131887111));
        tabIndicator.addIndicator(getResources().getString(2131887107));
        tabIndicator.setCurrentItem(currentTab);
        // Visibility is queued rather than set directly so it matches the tab stored in
        // currentTab.
        scheduleTabRefresh();
    }

    /**
     * Field initializers run at construction, so this is non-null by the time setupRecyclers
     * passes it to the adapters.
     */
    private ImageAdapter.OnItemClickListener itemClickListener = this::onItemClick;

    private ViewPagerIndicator.IndicatorClickListener tabClickListener = new ViewPagerIndicator.IndicatorClickListener() {
        @Override
        public void onIndicatorDoubleClick(View v, int index) {
        }

        @Override
        public void onIndicatorClick(View v, int index) {
            try {
                // A null tag counts as tab 0; tapping the tab already shown returns before any
                // logging or permission request.
                if (index == (tabIndicator.getTag() == null ? 0 : (int) tabIndicator.getTag())) {
                    return;
                }
                Analytics.logEventWithParams("StickerChoose_Page_Click", EventParamsBuilder.create().put("page", String.valueOf(index)).build());
                tabIndicator.setCurrentItem(index);
                currentTab = index;
                tabIndicator.setTag(currentTab);
                scheduleTabRefresh();
                if (currentTab == TAB_GALLERY) {
                    // Moving to the gallery asks for gallery permission each time; the result
                    // rebuilds the gallery adapter and reloads it.
                    PermissionRequester.requestFromFragment(StickerChooseFragment.this, getParentFragmentManager(), PermissionType.GALLERY, "Mask_Resume", true,
                            StickerChooseFragment.this::onPickerResult);
                }
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
    };

    private void bindButtons(View rootView) {
        nextButton = rootView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(this::onNextClick);
        rootView.findViewById(R.id.back_button).setOnClickListener(this::onBackClick);
    }

    private static final String TAG = "StickerEditorChoos";

    private void onNextClick(View view) {
        openEditor();
    }

    /**
     * The back button closes the whole activity, not just this fragment.
     */
    private void onBackClick(View view) {
        if (getActivity() != null) {
            Analytics.logEvent("StickerChoose_Back_Click");
            getActivity().finish();
        }
    }

    private void onPanelStateChanged(int state) {
        if (photoView != null) {
            photoView.setEnabled(state == 0);
        }
    }

    private void onItemClick(View view, String path, int position) {
        // The preview is updated before scrolling, so a scroll failure, which the catch swallows,
        // still leaves the chosen image shown.
        selectImage(path);
        try {
            if (currentTab == TAB_GALLERY) {
                scrollToItem(galleryRecycler, position);
            } else {
                scrollToItem(presetRecycler, position);
            }
            Analytics.logEvent("StickerChoose_Item_Click");
            // ResetCallback collapses the coordinator panel through runDelayed rather than right
            // away.
            ThreadUtils.runDelayed(new ResetCallback(this), 0L, 500L);
        } catch (Exception e) {
        }
    }

    private void onScaleClick(View view) {
        // Any scale other than exactly 1.0 snaps back to 1.0; at 1.0 it zooms to the crop scale,
        // so repeated taps toggle between the two.
        if (photoView.getScale() != 1.0f) {
            photoView.zoomTo(1.0f, true);
        } else {
            photoView.zoomTo(photoView.getCropScale(), true);
        }
        coordinatorLayout.collapse();
        Analytics.logEvent("StickerChoose_Scale_Click");

    }

    private void onExtendClick(DiversionInfo info, View view) {
        // The diversion is launched with "maker_extend" as its source; the logged portal comes
        // from type.
        info.launch(requireContext(), getString(2131886220), "maker_extend");
        Analytics.logEventWithParams("StickerChoose_Extend_Click", EventParamsBuilder.create().put("portal", isMemeTab() ? "meme" : "mask").build());

    }

    private void selectImage(String path) {
        // Posted to the UI thread because loadPresetImages calls this from a background thread.
        ThreadUtils.runOnUiThread(() -> showSelectedImage(path));
    }

    private void showSelectedImage(String path) {
        loadPreview(path);
    }

    private void loadPreview(String path) {
        // The preview's tag holds the last shown path, so selecting the same path again does
        // nothing.
        if (StringUtils.isEqualObjects(path, photoView.getTag())) return;
        Uri uri = null;
        if (UriUtils.isLocalStoragePath(path)) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = StickerPackLoader.stickerFileUri(path);
        }
        photoView.setPhotoUri(uri);
        photoView.setTag(path);
        // Next is enabled only once some image has been put into the preview.
        nextButton.setEnabled(true);
    }

    /**
     * A target at or above the first visible row, or below the last, is reached with
     * smoothScrollToPosition; a visible target is scrolled by its child's top so its row moves to
     * the top. Example: first 6, last 14, position 9 scrolls by getChildAt(3).getTop().
     */
    private void scrollToItem(RecyclerView recyclerView, int position) {
        try {
            LinearLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            if (position <= firstPos) {
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastPos) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(position - firstPos).getTop());
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        } catch (Exception e) {
        }
    }

    private void onPickerResult(PermissionResult result) {
        // The result's content is ignored; the adapter is rebuilt for the current permission state
        // and a gallery load is queued.
        refreshGalleryAdapter();
        scheduleGalleryRefresh();
    }

    /**
     * Static accessor that lets ResetCallback reach the private coordinator field from the same
     * package.
     */
    static CoordinatorLinearLayout getCoordinatorLayout(StickerChooseFragment fragment) {
        return fragment.coordinatorLayout;
    }

    private void openEditor() {
        // Returns early when the view hierarchy is gone, before any capture or analytics.
        if (photoView == null) return;
        // The preview is drawn into a bitmap on the UI thread; only the fit runs in the background.
        photoView.setDrawingCacheEnabled(true);
        photoView.buildDrawingCache();
        // The pixels are copied at the preview's on-screen size before the drawing cache is
        // released below.
        Bitmap captured = Bitmap.createBitmap(photoView.getDrawingCache(), 0, 0, photoView.getWidth(), photoView.getHeight());
        photoView.setDrawingCacheEnabled(false);
        photoView.destroyDrawingCache();
        ThreadUtils.execute(new ThreadUtils.TaskBase() {
            Bitmap bitmap;

            @Override
            public void execute() {
                // The fit result is held in this task's field, so the callback can tell a failed
                // fit by a null bitmap.
                bitmap = BitmapUtils.fitTo512Square(captured);
            }

            @Override
            public void callback(Exception e) {
                // If the fragment has left its activity, the result is dropped and nothing is
                // launched.
                if (getActivity() == null) return;
                if (bitmap == null) {
                    ToastUtils.showShortToastById(getActivity(), 2131886369);
                    return;
                }
                if (type == 0) {
                    Analytics.logEventWithParams("MEME_Choose_Next_Click",
                            new EventParams().withValue(currentTab == TAB_GALLERY ? "Gallery" : "Sticker"));
                } else {
                    Analytics.logEventWithParams("Mask_Choose_Next_Click",
                            new EventParams().withValue(currentTab == TAB_GALLERY ? "Gallery" : "Sticker"));
                }

                // The bitmap is put in the AppContext object store and only its key goes in the
                // intent.
                AppContext.putObject("maker_bitmap", bitmap);
                Intent intent = new Intent(getActivity(), StickerEditorActivity.class);
                intent.putExtra("bitmap_key", "maker_bitmap");
                intent.putExtra("portal", portal);
                intent.putExtra("type", type);
                intent.putExtra("process", process);
                // The editor is launched through startEditor, which showAdOrRun takes as its
                // action.
                ToolsAdMaker.TOOLS_PRELOADER.showAdOrRun(() -> startEditor(intent));
            }

            private void startEditor(Intent intent) {
                Activity activity = getActivity();
                // The activity is checked again because it may have gone while showAdOrRun was
                // running; after launching, the chooser finishes itself.
                if (ActivityUtils.isActivityGone(activity)) return;
                activity.startActivity(intent);
                activity.finish();
            }

        });
    }
}
