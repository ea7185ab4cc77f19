/*
 * Tab page that lists the files in the app's anim asset folder in a two-column staggered grid.
 * When one is tapped, it finds the default online sticker whose id equals the file name without
 * ".webp" and opens the sticker editor on it. initViews attaches the adapter over the shared
 * animList, then fills that list from loadAnimList and notifies the adapter. setActive, called by
 * the parent pager, shows or hides the grid once the view exists.
 */
package app.gallery;

import tenor.OnlineStickerApi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.analytics2.Analytics;
import app.sticker.item.SelectableTab;
import com.bratelio.sticker.R;
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import viewutils.RecyclerUtils;
import log.Logger2;

public class AnimTemplateFragment extends SelectableTab {

    private final String tag = "AnimTemplateFragment";
    private RecyclerView recyclerView;
    private AnimTemplateAdapter adapter;

    /**
     * Shared with the adapter by reference. It is cleared and refilled in place rather than
     * replaced, so the adapter sees the new items.
     */
    List animList = new ArrayList();

    private final AnimTemplateAdapter.AnimItemClickListener clickListener = this::onAnimItemClicked;

    public AnimTemplateFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_anim_template, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private List<String> loadAnimList() {
        List<String> list = new ArrayList<>();
        try {
            // AssetManager.list returns names relative to the folder, such as "x.webp", which the
            // adapter turns back into asset URLs. An exception from this lookup is printed and
            // leaves the returned list empty, so the grid shows nothing.
            String[] assetList = requireContext().getAssets().list("anim");
            List<String> orders = Arrays.asList(assetList);
            list.clear();
            list.addAll(orders);
            Logger2.d(tag, "asset anims:" + Arrays.toString(assetList));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    private void initViews(View view) {
        adapter = new AnimTemplateAdapter(animList, getLayoutInflater(), clickListener);
        recyclerView = view.findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // The list is filled after setAdapter, so notifyDataSetChanged is needed to make the
        // adapter pick up the whole new data set.
        List<String> newList = loadAnimList();
        animList.clear();
        animList.addAll(newList);
        adapter.notifyDataSetChanged();

        view.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
    }


    private void onBackClicked(View view) {
        Analytics.logEvent("AnimTemplate_Back_Click");
        requireActivity().finish();
    }

    private void onAnimItemClicked(String url) {
        Analytics.logEvent("AnimTemplate_Item_Click");

        // select the online sticker by sticker id
        List stickers = OnlineStickerApi.loadDefaultStickers();
        String stickerId = url
                .replace("asset:///anim/", "")
                .replace(".webp", "");

        Logger2.d(tag, "item click: " + stickerId);
        OnlineSticker sticker = null;
        // The first match wins. Each item is cast to OnlineSticker, so the list must hold only
        // that type.
        for (Object stickerObj : stickers) {
            if(StringUtils.equalsText(((OnlineSticker) stickerObj).getId(), stickerId)) {
                sticker = (OnlineSticker) stickerObj;
                break;
            }
        }

        // If no sticker has that id, the tap does nothing beyond the logged event.
        if(sticker == null) {
            return ;
        }

        ToolsMakerProcess toolsMakerProcess = ToolsMakerProcess.create();
        toolsMakerProcess.addFlags(64).openStickerEditor(requireActivity(), null, sticker, "pe", "PE", null);
    }

    @Override
    public void setActive(boolean active) {
        // setActive can be called before onViewCreated, when there is no grid yet; the call is
        // then ignored.
        if(recyclerView == null) {
            return ;
        }
        if(active) {
            RecyclerUtils.show(recyclerView, null);
        } else {
            RecyclerUtils.hide(recyclerView, null);
        }
    }
}
