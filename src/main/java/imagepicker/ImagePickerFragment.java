/*
 * Shows a photo picker that lists images from a chosen folder in a three-column grid, with a
 * folder list above it to switch folders. Scans run on background threads: scanPictures or
 * scanSingleFolder build the item list, then post it to the UI thread, where applyScanResult or
 * showSingleFolder load it into the adapter. In the "Library" portal the grid holds local sticker
 * files instead, and online stickers are appended after a divider. A select mode lets the user
 * tick at least three photos, which createPack copies into a new local sticker pack before opening
 * the pack detail screen.
 */
package imagepicker;

import app.base.ContentOpener;
import app.dialog2.LoadingDialog;
import app.listener.ItemListenerAdapter;
import app.listeners.StringCallback;
import app.sticker.item.OnlineStickerItem;
import app.sticker.item.SelectableTab;
import app.sticker2.LocalStickerHelper;
import app.sticker2.PackBoxHelper;
import app.sticker2.PackHelper;
import app.diversion.DiversionManager;
import app.analytics2.Analytics;
import app.analytics2.AnalyticsParams;
import app.storage.PreferenceStore;
import files.Base64Utils;
import files.FileBytes;
import core.AppContext;
import app.lifecycle.StickerConstants;
import log.Logger2;
import tenor.OnlineStickerApi;

import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.moudle.maker.photo.PhotoCutActivity;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.utils.BitmapUtils;
import com.bratelio.sticker.utils.FileUtils;
import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.ActivityUtils;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePickerFragment extends SelectableTab {


    /**
     * Folder that scanPictures reads in portals other than "Library". It is set from the arguments
     * in onCreate and replaced by each scanSingleFolder call.
     */
    private String currentPath;

    private final String TAG = "ImagePickerFragment";

    /**
     * Root of the folder list scan and of the "All images" entry. It is also the path for which
     * showSingleFolder shows the all-images title instead of a folder name.
     */
    public final static String picturesDir = Environment.getExternalStorageDirectory() + File.separator + "Pictures";

    /**
     * Passed by reference to FolderAdapter, so clearing and refilling it in applyScanResult on the
     * UI thread changes what the folder list shows.
     */
    private final List<FolderItem> folders = new ArrayList<>();
    /**
     * Cache of online sticker items. Once it is filled, later load requests reuse it without a new
     * query.
     */
    private final List onlineStickers = new ArrayList<>();

    private RecyclerView photoGrid;
    private ImagePickerAdapter photoAdapter;

    private RecyclerView folderList;
    private FolderAdapter folderAdapter;

    private TextView titleView;
    private ImageView titleArrow;

    private FrameLayout bottomBar;

    private LinearLayout selectBar;
    private TextView selectButton;

    private TextView nextButton;
    private TextView cancelButton;

    /**
     * Folder-list state that setFolderVisibility restores when the tab becomes active again.
     */
    private boolean folderListVisible = false;

    /**
     * Runs on a background thread. It lists images recursively, sorts them newest first by
     * lastModified, and posts the result to the UI thread. An empty folder gets one NoContentItem,
     * and "Library" adds a divider after the pictures.
     */
    private void scanSingleFolder(String fileName) {
        Logger2.debug(TAG, "scanSingleFolder");

        currentPath = fileName;

        List<File> photos = collectImages(fileName);

        final List pictures = new ArrayList();

        Collections.sort(photos, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        for (File photo : photos) {
            pictures.add(new PictureItem(photo));
        }

        if (CollectionUtils.isEmptyCollection(pictures)) {
            pictures.add(new NoContentItem(null));
        }

        if (StringUtils.equalsText(getPortal(), "Library")) {
            pictures.add(new RecommendDividerItem(null));
        }

        ThreadUtils.postOnUiThread(() -> showSingleFolder(fileName, pictures));

    }

    /**
     * Replaces the grid contents with one folder's items and switches from the folder list back to
     * the grid.
     */
    private void showSingleFolder(final String fileName, final List photos) {
        // A scan that ends after the user has left the screen has nothing to show.
        if (!isAdded()) {
            return;
        }
        if (!StringUtils.equalsText(fileName, picturesDir)) {
            titleView.setText(Base64Utils.encodeFileName(fileName));
        } else {
            titleView.setText(R.string.all_images);
        }

        // The arrow is picked from the folder list's visibility before that list is hidden on the
        // next line.
        titleArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), folderList.getVisibility() != View.VISIBLE ? R.drawable.ic_up : R.drawable.ic_down));
        folderList.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
        photoAdapter.clearItems();
        photoAdapter.appendAll(photos);
        photoAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        photoGrid = view.findViewById(R.id.photo_grid);
        bottomBar = view.findViewById(R.id.bottom_bar);
        cancelButton = view.findViewById(R.id.cancel);

        nextButton = view.findViewById(R.id.next);
        selectBar = view.findViewById(R.id.selectbar);
        selectButton = view.findViewById(R.id.select);

        // The second argument is true for every portal except "Library".
        photoAdapter = new ImagePickerAdapter(getLayoutInflater(), !StringUtils.equalsText(getPortal(), "Library"));

        if (StringUtils.equalsText(getPortal(), "Library")) {
            // Footer actions apply only to "Library": type 1 launches the remote-config link and
            // logs a click, type 2 retries the online load, and type 3 only logs that the footer
            // was shown.
            photoAdapter.setListener(new FeedViewHolder.FeedCallback() {
                @Override
                public void onRetry() {
                    loadMoreAsync("loadMore");
                }

                @Override
                public void onFooterAction(int type) {
                    switch (type) {
                        case 1:
                            DiversionManager.INSTANCE.fromRemoteConfig("GP-Link").launch(getActivity());
                            Analytics.logWithParams("Footer_GP_Click", AnalyticsParams.of("portal", "ImagePicker"));
                            break;
                        case 2:
                            loadMoreAsync("loadMore");
                            break;
                        case 3:
                            Analytics.logWithParams("Footer_GP_Show", AnalyticsParams.of("portal", "ImagePicker"));

                            break;
                    }
                }
            });
        }
        photoAdapter.setListener(new ImagePickerAdapter.ImagePickerListener() {
            @Override
            public void onPathSelected(String path) {
                Analytics.log("ImagePicker_Photo_Item_Click");
                final Uri uri = Uri.fromFile(new File(path));

                // "Library" sends every photo to the maker with flag 2. Other portals send
                // animated files to the maker and static ones to PhotoCutActivity for cutting.
                if (StringUtils.equalsText(getPortal(), "Library")) {
                    ToolsMakerProcess.create().addFlags(2).openPath(requireContext(), null, uri.toString(), "pe", "PE", null);
                } else {
                    boolean isAnimSticker = BitmapUtils.isAnimatedPath(path);
                    Logger2.debug(TAG, "isAnimSticker:" + isAnimSticker);
                    if (isAnimSticker) {
                        ToolsMakerProcess.create().openPath(requireContext(), null, uri.toString(), "gallery", "Gallery", null);
                    } else {
                        PhotoCutActivity.start(ImagePickerFragment.this.requireActivity(), uri);
                    }
                }
            }

            @Override
            public void onPictureToggled(int pos, boolean selected) {
                Analytics.log("ImagePicker_Item_Select");
                photoAdapter.updateSelection(pos, selected);
                // Next becomes clickable only when more than two photos are selected, for example
                // 3 selected enables it and 2 does not.
                setNextEnabled(!photoAdapter.getSelectedPositions().isEmpty() && photoAdapter.getSelectedPositions().size() > 2);
            }

            @Override
            public void onStickerSelected(OnlineSticker sticker) {
                Analytics.log("ImagePicker_Related_Item_Click");
                ContentOpener.openStickerDetail(
                        requireContext(),
                        sticker.getId(),
                        null,
                        null,
                        true,
                        "online",
                        null,
                        sticker.getIsHD(),
                        sticker.getAnim(), null
                        , null

                );

            }
        });
        // Three columns, scrolling vertically.
        photoGrid.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        photoGrid.setAdapter(photoAdapter);

        folderList = view.findViewById(R.id.folder_list);
        folderAdapter = new FolderAdapter(getLayoutInflater(), folders);
        folderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        folderList.setAdapter(folderAdapter);
        folderAdapter.setListener((path) -> {
            onFolderSelected(path);
        });

        titleView = view.findViewById(R.id.title);
        View.OnClickListener listener = (v) -> {
            onTitleClick(v);
        };
        titleView.setOnClickListener(listener);

        if (!StringUtils.equalsText(getPortal(), "Library")) {
            titleView.setText(R.string.all_images);
        } else {
            titleView.setText(R.string.your_photos);
        }
        view.findViewById(R.id.back).setOnClickListener((v) -> {
            onBackClick(v);
        });

        titleArrow = view.findViewById(R.id.arrow);
        titleArrow.setOnClickListener(listener);

        // In "Library" both the arrow and the title lose their click action, so the folder list
        // cannot be opened there.
        if (StringUtils.equalsText(getPortal(), "Library")) {
            titleArrow.setVisibility(View.GONE);
            titleView.setOnClickListener(null);
        }

        //header
        View header = LayoutInflater.from(requireContext()).inflate(R.layout.layout_image_header, photoGrid, false);
        header.setOnClickListener(v -> {
            onHeaderClick(v);
        });


        FrameLayout mbAnim = header.findViewById(R.id.mbAnim);
        // The animated block is shown only when the default category is animated. Otherwise it is
        // hidden and its height is also forced to 0.
        boolean animated = StickerConstants.defaultCategory.isAnimated();
        mbAnim.setVisibility(animated ? View.VISIBLE : View.GONE);

        if (!StickerConstants.defaultCategory.isAnimated()) {
            ViewGroup.LayoutParams layoutParams = mbAnim.getLayoutParams();
            layoutParams.height = 0;
            mbAnim.setLayoutParams(layoutParams);
        }

        photoAdapter.setPickerView(header);

        nextButton.setOnClickListener((v) -> {
            onNextClick(v);
        });
        // The tag holds a Boolean for whether select mode is on. It must be set before the first
        // click, because onSelectClick casts it without a null check.
        selectButton.setTag(false);
        View.OnClickListener selectListener = (v) -> {
            onSelectClick(v);
        };
        selectButton.setOnClickListener(selectListener);
        cancelButton.setOnClickListener(selectListener);

        photoAdapter.setFooterStatus(1);
        photoAdapter.setFooterStatus(2);
    }

    /**
     * Case-insensitive check for four extensions: "IMG.JPG" passes, "clip.gif" does not.
     */
    private boolean isImageFile(String path) {
        path = path.toLowerCase();
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".png")) {
            return true;
        }
        return false;
    }

    private void onFolderSelected(String path) {
        Analytics.log("ImagePicker_Folder_Select");
        scanFolderAsync(path);
        // Cleared so that setFolderVisibility shows the grid rather than the list when the tab is
        // reactivated.
        folderListVisible = false;
    }

    private void onTitleClick(View view) {
        Analytics.log("ImagePicker_Title_Click");
        // The toggle is based on the list's actual visibility, not on the stored flag.
        folderListVisible = !(folderList.getVisibility() == View.VISIBLE);
        folderList.setVisibility(folderListVisible ? View.VISIBLE : View.GONE);
        photoGrid.setVisibility(folderListVisible ? View.GONE : View.VISIBLE);

        titleArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), folderListVisible ? R.drawable.ic_up : R.drawable.ic_down));
    }

    private void onBackClick(View view) {
        Analytics.log("ImagePicker_Back_Click");
        requireActivity().onBackPressed();
    }


    private void onHeaderClick(View view) {
        Analytics.log("ImagePicker_Header_Click");
        // Only a parent fragment that implements StringCallback is told to switch to the
        // "template" tab. Otherwise the click does nothing beyond logging.
        Fragment parent = getParentFragment();

        if (parent instanceof StringCallback) {
            ((StringCallback) parent).onSelectTab("template");
        }

    }

    private void onNextClick(View view) {
        // Repeated taps are ignored so that only one pack is created per press. The loading dialog
        // stays up until createPack dismisses it.
        if (ActivityUtils.isFastClick(view))
            return;
        LoadingDialog.showLoadingDialogWith(requireActivity(), false);
        createPackTask();
    }

    private void onSelectClick(View view) {
        Analytics.log("ImagePicker_Select_Click");
        // The tag is true while select mode is on. Starting from false: select mode turns on, the
        // select bar hides and the bottom bar shows. The next click reverses all of this.
        boolean finishSelected = (boolean) selectButton.getTag();

        selectButton.setTag(!finishSelected);
        boolean selected = !finishSelected;

        if (StringUtils.equalsText(getPortal(), "Library")) {
            // In "Library" the select button hides on entering select mode. On leaving, it
            // reappears only if there are at least 3 pictures.
            selectButton.setVisibility(finishSelected && photoAdapter.countPictures() >= 3 ? View.VISIBLE : View.GONE);
        }
        photoAdapter.setSelectMode(selected);
        selectBar.setVisibility(finishSelected ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(finishSelected ? View.GONE : View.VISIBLE);
        // Leaving or entering select mode always disables Next and drops every previous selection.
        setNextEnabled(false);
        photoAdapter.getSelectedPositions().clear();
    }

    @Override
    public void setActive(boolean active) {
        // The visibility change is run on the UI thread because it touches views.
        ThreadUtils.runOnUiThread(() -> updateFolderVisibility(active));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does. A missing path falls back to
        // picturesDir.
        String path = getArguments().getString("path");
        currentPath = path == null ? picturesDir : path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_picker, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so files added while the screen was hidden appear.
        refreshPhotos();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void refreshPhotos() {
        ThreadUtils.runInBackground(this::refreshPhotosTask);
    }

    private void refreshPhotosTask() {
        scanPictures();
    }

    /**
     * Recursive walk that returns image files and descends into every subfolder whose name does
     * not start with a dot. A missing root gives an empty list, and any exception stops the walk
     * and keeps what was collected so far.
     */
    private List collectImages(String fileRoot) {
        List list = new ArrayList();
        try {
            File root = new File(fileRoot);
            if (root.exists()) {
                File files[] = root.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile() && isImageFile(file.getName())) {
                            list.add(file);
                        } else if (file.isDirectory() && !file.getName().startsWith(".")) {
                            list.addAll(collectImages(file.getAbsolutePath()));
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        return list;
    }

    /**
     * Every non-hidden subfolder with at least one image becomes an item. Its count includes
     * nested images, and nested folders are added too, so an image in a/b counts toward both a and
     * a/b. The scan runs off the UI thread, so items are only returned; applyScanResult puts them
     * into folders on the UI thread.
     */
    private List scanFolders(String fileRoot) {
        List result = new ArrayList();
        try {
            File root = new File(fileRoot);
            if (root.exists()) {
                File files[] = root.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory() && !file.getName().startsWith(".")) {
                            List<File> photos = collectImages(file.getAbsolutePath());
                            boolean hasImage = false;

                            String cover = null;

                            // the last image found becomes the folder cover
                            for (File photo : photos) {
                                // collectImages returns only files that pass isImageFile, so
                                // hasImage ends true exactly when the folder has any image.
                                hasImage = isImageFile(photo.getName());

                                if(hasImage){
                                    cover = photo.getAbsolutePath();
                                }

                            }

                            if (hasImage && !StringUtils.isEmpty(cover)) {
                                FolderItem item = new FolderItem(photos.size(), file.getName(), cover, file.getPath());
                                result.add(item);
                            }
                            result.addAll(scanFolders(file.getAbsolutePath()));
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }
        return result;
    }

    private void scanPictures() {
        // Returns when the views are not yet built. A scan then happens on a later resume.
        if (photoAdapter == null || folderAdapter == null) {
            return;
        }

        List<File> allFiles = new ArrayList<>();

        if (StringUtils.equalsText(getPortal(), "Library")) {
            // "Library" lists local sticker files from the app's files directory, leaving out ids
            // containing "sticker_photo_".
            String[] keyList = LocalStickerHelper.getLocalStickerIds();
            for (String pack : keyList) {
                if (!pack.contains("sticker_photo_")) {
                    allFiles.add(new File(AppContext.getContext().getFilesDir(), pack));
                }
            }
        } else {
            allFiles.addAll(collectImages(currentPath));
        }

        final List pictures = new ArrayList();

        Collections.sort(allFiles, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        for (File file : allFiles) {
            pictures.add(new PictureItem(file));
        }

        if (CollectionUtils.isEmptyCollection(pictures)) {
            pictures.add(new NoContentItem(null));
        }

        if (StringUtils.equalsText(getPortal(), "Library")) {
            pictures.add(new RecommendDividerItem(null));
        }

        // The folder list is always built from picturesDir, whatever currentPath is.
        List<FolderItem> baseFolders = scanFolders(picturesDir);

        Logger2.debug(TAG, "scanPicturesFolder file count" + allFiles.size() + "folder count" + baseFolders.size());
        ThreadUtils.postOnUiThread(() -> applyScanResult(allFiles, pictures, baseFolders));

    }

    private void applyScanResult(List<File> allFiles, List pictures, List<FolderItem> baseFolders) {
        // A scan that ends after the user has left the screen has nothing to show.
        if (!isAdded()) {
            return;
        }
        // The "All images" entry comes first, using the newest file as its cover because allFiles
        // is sorted newest first. Its count is pictures.size(), which in "Library" also counts the
        // divider item.
        folders.clear();
        if (!CollectionUtils.isEmptyCollection(allFiles)) {
            folders.add(new FolderItem(pictures.size(), getString(R.string.all_images), allFiles.get(0).getAbsolutePath(), picturesDir));
        }

        folders.addAll(baseFolders);
        folderAdapter.notifyDataSetChanged();
        photoAdapter.clearItems();
        photoAdapter.appendAll(pictures);
        photoAdapter.notifyDataSetChanged();
        // Shown only in "Library" and only with at least 3 pictures, the minimum that
        // onPictureToggled requires for Next.
        selectButton.setVisibility(photoAdapter.countPictures() >= 3 && StringUtils.equalsText(getPortal(), "Library") ? View.VISIBLE : View.GONE);

        if (StringUtils.equalsText(getPortal(), "Library")) {
            loadMoreAsync("OnLoadData");
        }
    }

    private void scanFolderAsync(String fileName) {
        ThreadUtils.runInBackground(() -> scanSingleFolderAsync(fileName));
    }

    private void loadMoreAsync(final String queryId) {
        ThreadUtils.runInBackground(() -> loadOnlineAsync(queryId));
    }

    private void createPackAsync() {
        createPack();
    }

    private void loadOnlineAsync(String queryId) {
        loadOnlineStickers(queryId);
    }

    private void updateFolderVisibility(boolean active) {
        setFolderVisibility(active);
    }

    /**
     * Appends one sticker to a copy of the pack's list, sizes it from the source file, and saves
     * the pack. Empty names or a null pack are ignored.
     */
    private void addStickerToPack(StickerPack stickerPack, String newFileName, String srcFileName) {
        if (StringUtils.isEmpty(newFileName))
            return;

        if (stickerPack == null)
            return;

        List<Sticker> stickers = new ArrayList(stickerPack.getStickers());

        Sticker sticker = new Sticker(newFileName, Collections.<String>emptyList());

        FileBytes fileBytes = FileBytes.from(srcFileName);

        long size = fileBytes.size();

        sticker.setSize(size);

        stickers.add(sticker);

        stickerPack.setStickers(stickers);

        // A pack whose tray image is still the "empty_sticker" placeholder takes a PNG made from
        // the new sticker as its tray.
        if (StringUtils.containsAny(stickerPack.getTrayImageFile(), "empty_sticker")) {
            stickerPack.setTrayImageFile(LocalStickerHelper.convertWebpToPng(newFileName));
        }

        StickerPackLoader.updateStickerPack(AppContext.getContext(), stickerPack);
    }

    private void scanSingleFolderAsync(String fileName) {
        scanSingleFolder(fileName);
    }

    private void postOnlinePhotos(final List stickers) {
        ThreadUtils.runOnUiThread(() -> onPhotosLoaded(stickers));
    }

    private void onPhotosLoaded(final List stickers) {
        showPhotoList(stickers);
    }

    /**
     * Online items are appended after the existing pictures and divider, not in place of them.
     */
    private void showPhotoList(List stickers) {
        photoAdapter.setFooterStatus(4);
        photoAdapter.appendAll(stickers);
        photoAdapter.notifyDataSetChanged();
    }

    private void postFooterEnd() {
        ThreadUtils.runOnUiThread(() -> onFooterEndPosted());
    }

    private void onFooterEndPosted() {
        setFooterEnd();
    }

    private void setFooterEnd() {
        // Status 3 is set when the online load fails.
        photoAdapter.setFooterStatus(3);
    }

    private void createPackTask() {
        ThreadUtils.runInBackground(this::createPackAsync);
    }

    /**
     * Runs on a background thread. The pack name uses the stored "ugc_pack_count" value, "My Pack
     * 1" when none is stored, and the counter is incremented afterward.
     */
    private void createPack() {
        Analytics.log("ImagePicker_Next_Click");
        final String packName = "My Pack " + PreferenceStore.getInstance().getString("ugc_pack_count", "1");

        // The animated flag for the whole pack is taken from the first item in the adapter list.
        boolean checkAnimatedSticker = BitmapUtils.isAnimatedFile((File) ((PictureItem) photoAdapter.getItems().get(0)).getData());

        StickerPack stickerPack = PackHelper.createLocalPack(packName, getResources().getString(R.string.auth), checkAnimatedSticker);

        // Emptied so the pack holds only the photos added in the loop below.
        stickerPack.getStickers().clear();

        PreferenceStore.getInstance().increment("ugc_pack_count");

        for (int index : photoAdapter.getSelectedPositions().keySet()) {
            // Each selected position is reduced by one before indexing getItems().
            String imagePath = ((File) ((PictureItem) photoAdapter.getItems().get(index - 1)).getData()).getAbsolutePath();
            addPhotoToPack(stickerPack, imagePath);
        }

        // The dialog opened by onNextClick is dismissed on the main thread before the pack detail
        // opens.
        ThreadUtils.runOnMainThread(LoadingDialog::dismissCurrent);
        Logger2.debug(TAG, "add2Box: " + stickerPack);
        ContentOpener.openPackDetail(requireActivity(), stickerPack, "editor", null);
    }

    private void addPhotoToPack(StickerPack stickerPack, String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        // The copy goes to the name produced by encodeFileName. Registration, pack insertion and
        // box building happen only if the copy succeeds.
        String des = Base64Utils.encodeFileName(fileName);
        if (FileUtils.copyFileByPath(fileName, des)) {
            LocalStickerHelper.insertNewSticker(des);
            addStickerToPack(stickerPack, des, fileName);
            PackBoxHelper.buildBoxPacks(des);
        }
    }

    private void loadOnlineStickers(String queryId) {
        // A filled cache is posted again without a new request, which is also what the retry and
        // footer actions reach once data exists.
        if (!CollectionUtils.isEmptyCollection(onlineStickers)) {
            postOnlinePhotos(onlineStickers);
            return;
        }

        OnlineStickerApi.loadStickersByIdDefault(String.valueOf(hashCode()), queryId, 4, "default", true, false, new ItemListenerAdapter() {
            @Override
            public void onItemsChanged(boolean refresh, boolean hasMore, List list) {
                List<OnlineStickerItem> photos = new ArrayList<>();
                for (OnlineSticker sticker : (List<OnlineSticker>) list) {
                    photos.add(new OnlineStickerItem(sticker));
                }
                // A successful load replaces the cache entirely, and a failure leaves the footer
                // in its end state.
                onlineStickers.clear();
                onlineStickers.addAll(photos);
                postOnlinePhotos(onlineStickers);
            }

            @Override
            public void onItemsFailed(List list, String message) {
                Logger2.debug(TAG, message);
                postFooterEnd();
            }
        });
    }

    /**
     * Disabling also greys the text, so the look matches whether the button reacts.
     */
    private void setNextEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        nextButton.setTextColor(ContextCompat.getColor(requireContext(), enabled ? R.color.pink : R.color.white_20));
    }

    public static ImagePickerFragment newInstance(String path) {
        ImagePickerFragment f = new ImagePickerFragment();

        Bundle args = new Bundle();
        args.putString("path", path);
        f.setArguments(args);

        return f;
    }

    private void setFolderVisibility(boolean visible) {
        // Returns before the views exist. When inactive, both the list and the grid are hidden.
        // When active, exactly one of them is shown, chosen by folderListVisible.
        if (null == folderList || null == photoGrid) {
            return;
        }

        if (visible) {
            folderList.setVisibility(folderListVisible ? View.VISIBLE : View.GONE);
            photoGrid.setVisibility(folderListVisible ? View.GONE : View.VISIBLE);
        } else {
            folderList.setVisibility(View.GONE);
            photoGrid.setVisibility(View.GONE);
        }
    }
}
