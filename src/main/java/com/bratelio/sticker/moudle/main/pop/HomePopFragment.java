/*
 * Shows a vertical list of home cards under a fixed header, rebuilt each time the fragment
 * resumes. loadCards runs on a background thread and picks which card styles to include from user
 * status, local data and remote ad config. It wraps the cards as feed items and hands them to
 * showCards, which replaces or appends adapter content on the UI thread. The atomic loading flag
 * is claimed when a background build starts and cleared only in showCards, so overlapping resumes
 * do not run two builds at once. One listener handles every click and routes it by card style to
 * the designer, the store listing, packs or deep links.
 */
package com.bratelio.sticker.moudle.main.pop;

import com.bratelio.sticker.utils.UriUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.StringUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;
import ads.model.AdInfo;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.uc.UserCenter;
import com.dratetia.personal.R;
import com.bratelio.sticker.moudle.maker.anim.StickerGalleryActivity;
import com.bratelio.sticker.moudle.maker.sticker.SubjectMakerActivity;
import com.bratelio.sticker.moudle.maker.text.TextMakerActivity;
import com.bratelio.sticker.moudle.preset.PresetActivity;
import com.bratelio.sticker.pack.StickerPackLoader;
import com.bratelio.sticker.pojo.OnlineCard;
import com.bratelio.sticker.pojo.OnlineCardItem;
import com.bratelio.sticker.pojo.StickerPack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics2.Analytics;

import ge.PopDataProvider;

import app.ads2.AdConfig2;

import feed.items.FeedItem;

import pg.PopAdapter;

import core.AppContext;

import app.sticker2.ToastHelper;
import app.sticker2.WhatsAppHelper;

import tf.CardClickListener;

import app.task.BackgroundTask;
import com.calrolin.common.utils.ThreadUtils.UiTask;

import app.diversion.GooglePlayHelper;

import app.base.ContentOpener;
import app.base.DeepLinkRouter;

import events.EventParams;

import app.sticker.item.AdItem;
import ze.PopCardItem;

public class HomePopFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private PopAdapter adapter;

    /**
     * Claimed by the background task in loadCards and cleared only in showCards on the UI thread.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_pop_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.content_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the shared click listener, so every card and card-item click lands in
        // clickListener.
        adapter = new PopAdapter(getLayoutInflater(), clickListener);
        View headerView = getLayoutInflater().inflate(R.layout.header_home_pop, recyclerView, false);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        // Two load states are set back to back before any data arrives; later, state 2 is set
        // again when a build starts and 4 when the cards arrive.
        adapter.setLoadState(1);
        adapter.setLoadState(2);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume is a refresh, so the list is cleared and refilled each time; the
        // showLoading argument is not read by loadCards.
        loadCards("OnShow", true, false);
    }

    // Builds the card list in the background; concurrent loads are skipped
    private void loadCards(String source, boolean refresh, boolean showLoading) {
        ThreadUtils.runAsyncDelayed(new BackgroundTask() {
            @Override
            public void run() {
                // The flag is claimed inside the background task, so a call that runs while a
                // build is in flight returns without changing the list.
                if (!loading.compareAndSet(false, true)) {
                    return;
                }
                showLoadingState(refresh);
                List<OnlineCard> cardList = new ArrayList<>();
                UserCenter userState = UserCenter.getInstance();
                // Style 501 is added only for users who are neither pro nor VIP; the same check
                // gates style 506 below.
                if(!(userState.isProUser() || userState.isVip())) {
                    cardList.add(new OnlineCard(501));
                }
                StickerPack localPack = PopDataProvider.getLocalPack();
                if (localPack != null) {
                    OnlineCard card = new OnlineCard(505);
                    card.getExtrasData().putExtra("local_pack", localPack);
                    cardList.add(card);
                }
                Pair<String, String> market = PopDataProvider.getNewMarketPack();
                // Style 504 needs both a market pair and a pack that StickerPackLoader can load
                // from its first value; the card name comes from the pack name and its image from
                // the second value.
                if (market != null) {
                    OnlineCard card = new OnlineCard(504);
                    StickerPack stickerPack = StickerPackLoader.getStickerPack(AppContext.getContext(), market.first);
                    if (stickerPack != null) {
                        card.setName(AppContext.getContext().getString(R.string.main_pop_new_sticker_title, stickerPack.getName()));
                        card.setTitleImageUrl(market.second);
                        cardList.add(card);
                    }
                }
                if (!(userState.isProUser() || userState.isVip())) {
                    List<String> localStickerIds = PopDataProvider.getLocalStickerIds();
                    // Fewer than three local sticker ids leaves style 506 out; three or more adds
                    // it with the ids as an extra.
                    if (CollectionUtils.size(localStickerIds) >= 3) {
                        OnlineCard card = new OnlineCard(506);
                        card.getExtrasData().putExtra("local_sticker_ids", localStickerIds);
                        cardList.add(card);
                    }
                }
                List<String> statusPathes = PopDataProvider.getStatusPaths();
                if(!CollectionUtils.isEmpty(statusPathes)) {
                    OnlineCard card = new OnlineCard(509);
                    card.getExtrasData().putExtra("local_status_pathes", statusPathes);
                    cardList.add(card);
                }
                // Style 503 appears only when ToastHelper allows slot 0 and no user is logged in;
                // clicking it later calls recordToastShown(0, 1).
                if(ToastHelper.canShowToast(0)&& !UserCenter.getInstance().isLoggedIn()) {
                    cardList.add(new OnlineCard(503));
                }
                // Styles 502 and 507 are always appended last, so popItems always holds at least
                // two items.
                cardList.add(new OnlineCard(502));
                cardList.add(new OnlineCard(507));
                List<FeedItem> popItems = new ArrayList<>();
                for(OnlineCard c: cardList) {
                    popItems.add(new PopCardItem(c));
                }
                AdInfo popAdConfig = AdConfig2.getAdInfo("mp1");
                if(popAdConfig != null && popAdConfig.isEnable()) {
                    // The ad goes at index 3, or at the end when there are fewer than three items;
                    // with five cards it becomes the fourth item, and with two it becomes the
                    // third.
                    popItems.add(Math.min(3, popItems.size()), new AdItem(popAdConfig));
                }
                showCards(popItems, refresh);
            }
        }, 0L);
    }

    /**
     * Posts load state 2 to the UI thread, because the adapter is only touched there.
     */
    private void showLoadingState(boolean refresh) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void execute() {
                adapter.setLoadState(2);
            }
        }, 0L, 0L);
    }

    private void showCards(List<FeedItem> popItems, boolean refresh) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void execute() {
                adapter.setLoadState(4);
                // Clearing the flag here, after the items are handed over, lets the next resume
                // start a new build.
                loading.set(false);
                // A refresh replaces the whole list (an empty refresh just clears it), while a
                // non-refresh load appends and notifies only the new items.
                if (refresh && popItems.isEmpty()) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                } else if (!refresh) {
                    adapter.addAll(popItems);
                    adapter.notifyAppended(popItems);
                } else {
                    adapter.clear();
                    adapter.addAll(popItems);
                    adapter.notifyDataSetChanged();
                }

            }
        }, 0L, 0L);
    }

    private final CardClickListener clickListener = new CardClickListener() {
        @Override
        public void onCardClick(PopCardItem item) {
            OnlineCard card = item.getCard();
            Analytics.logEvent("MainPop_Card_Click");
            // 501 and 502 open the designer, and 503 and 504 act and return; 507, 509, 506 and
            // unknown styles fall through to the action check below.
            switch (item.getStyle()) {
                case 501:
                case 502:
                    PresetActivity.openDesigner(getActivity(), "MainPop");
                    return;
                case 507:
                    GooglePlayHelper.openStoreListing(getActivity(), AppContext.getContext().getPackageName());
                    break;
                case 509:
                    Analytics.logEvent("MainPop_Status_Show");
                    break;
                case 503:
                    ToastHelper.recordToastShown(0, 1);
                    WhatsAppHelper.joinWhatsAppGroup(AppContext.getContext(), UserCenter.getInstance().getSupportLink());
                    Analytics.logEvent("MainPop_Join_Click");
                    return;
                case 506:
                    Analytics.logEvent("MainPop_Sticker_Make");
                    ContentOpener.openMakePack(AppContext.getContext(), "Pop", null);
                    break;
                case 504:
                    // Falls back to the application context when the fragment is detached.
                    Context context = getActivity() != null ? getActivity() : AppContext.getContext();
                    // Reads the market pair again at click time instead of from the card, so it
                    // opens whatever PopDataProvider reports now.
                    Pair<String, String> keyValue = PopDataProvider.getNewMarketPack();
                    if (keyValue != null) {
                        ContentOpener.openPack(context, keyValue.first, "home_pop");
                    }
                    return;
                default:
                    break;
            }
            // Cards with no action stop here; otherwise the action string is parsed and routed
            // with the card title as an extra.
            if (StringUtils.isEmpty(card.getAction())) {
                return;
            }
            Bundle b = new Bundle();
            b.putString("title", card.getTitle());
            DeepLinkRouter.open(getActivity(), UriUtils.parseUri(card.getAction()), "Home", b);
        }

        @Override
        public void onCardItemClick(PopCardItem parent, OnlineCardItem item) {
            // Items inside a 501 card are routed by an "action_id" extra on the parent that holds
            // a view id, while items of other cards open their own action as a deep link.
            if (parent.getStyle() == 501) {
                // A zero or missing id does nothing, and so does a detached fragment.
                if(parent.getIntExtra("action_id",0) <= 0) {
                   return;
                }
                if(HomePopFragment.this.getActivity() == null) {
                    return;
                }
                int actionId = parent.getIntExtra("action_id",0);
                String toolStr = "";
                Intent intent = null;
                if (actionId == R.id.meme_btn) {
                        intent = new Intent(getActivity(), StickerGalleryActivity.class);
                        intent.putExtra("type", 0);
                        toolStr = "meme";
                } else if (actionId == R.id.mask_btn) {
                        intent = new Intent(getActivity(), StickerGalleryActivity.class);
                        intent.putExtra("type", 1);
                        toolStr = "mask";

                } else if (actionId == R.id.subject_btn) {
                        intent = new Intent(getActivity(), SubjectMakerActivity.class);
                        toolStr = "subject";
                } else if (actionId == R.id.text_btn) {
                        intent = new Intent(getActivity(), TextMakerActivity.class);
                        toolStr = "text";
                } else if (actionId == R.id.gallery_btn) {
                        // Gallery sets no intent; ContentOpener opens it below instead of
                        // startActivity.
                        toolStr = "gallery";
                }
                // An id that matches none of the buttons leaves toolStr empty, so nothing is
                // logged or opened.
                if (!StringUtils.isEmpty(toolStr)) {
                    Analytics.logEventWithParams("MainPop_Card_Tool_Click", EventParams.create().put("action", toolStr).build());
                }
                // Start failures are swallowed, and the return below skips the generic item log
                // for 501 cards.
                try {
                    if (StringUtils.equals(toolStr, "gallery")) {
                        ContentOpener.openMakePack(getActivity(), "Pop", null);
                    } else if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {

                }
                return;
            }
            Analytics.logEvent("MainPop_Card_Item_Click");
            DeepLinkRouter.open(getActivity(), UriUtils.parseUri(item.getAction()), "Home", null);
        }
    };
}
