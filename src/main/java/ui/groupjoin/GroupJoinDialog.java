/*
 * Bottom sheet that gets a group invite link and opens it through WhatsAppHelper. Once the view
 * exists, startJoin uses a link stored under LANRONO_JOIN_LINK if there is one. Otherwise it
 * fetches a link through GroupApi on an io thread and handles the result on the main thread. The
 * container shows one child at a time: second while checking, third while loading, and first, with
 * a retry button, on error. Handler callbacks add one-second pauses between states, and both
 * success paths notify the listener and then dismiss.
 */
package ui.groupjoin;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.ImageIncludeBinding;
import app.storage.PreferenceStore;
import app.sticker2.WhatsAppHelper;
import viewutils.RecyclerUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.http.Result;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import tenor.GroupApi;

/**
 * Bottom sheet that fetches a WhatsApp group invite link and opens it.
 */
public class GroupJoinDialog extends BottomSheetDialogFragment {
    /**
     * Optional, and may be null; it is notified after a link is opened and before the dialog
     * dismisses.
     */
    private GroupJoinDialog.CompletionListener listener;
    private ImageIncludeBinding binding;
    /**
     * Bound to the looper of the thread that constructs the dialog, so every delayed step runs
     * there; because all steps share this handler, onDestroyView can clear them in one call.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as a field so the same instance can be removed in showOnlyChild and dismiss.
     */
    private final Runnable dismissTask = () -> GroupJoinDialog.this.stopAnimation();
    /**
     * Holds the current link request; a new one replaces it on each fetch.
     */
    private Disposable disposable;

    private void scheduleAutoDismiss() {
        handler.postDelayed(dismissTask, 1000L);
    }

    /**
     * Hides the close image and cancels its pending reveal before switching children, so the image
     * comes back only when showErrorState schedules it again.
     */
    private void showOnlyChild(View view) {
        binding.image.setVisibility(View.GONE);
        handler.removeCallbacks(dismissTask);
        ViewGroup container = binding.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }

    private void stopAnimation() {
        RecyclerUtils.show(binding.image, null);
    }

    /**
     * Wraps the callback API in a Single; the request starts only when the Single is subscribed.
     */
    private Single<String> createLinkSingle() {
        return Single.create(emitter -> GroupJoinDialog.this.requestLink(emitter));
    }

    private void bindClickListeners() {
        binding.image.setOnClickListener(view -> GroupJoinDialog.this.onCloseClicked(view));
        binding.first.retryButton.setOnClickListener(view -> GroupJoinDialog.this.onJoinClicked(view));
    }

    private void requestLink(SingleEmitter<String> emitter) {
        GroupApi.joinLanroNo(new LinkFetchCallback(emitter));
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onJoinClicked(View view) {
        startJoin();
    }

    /**
     * Used on the cached-link path, it opens the link without storing it again.
     */
    private void finishJoin(String link) {
        WhatsAppHelper.joinWhatsAppGroup(getContext(), link);
        if (listener != null) {
            listener.onComplete();
        }
        dismiss();
    }

    private void joinAfterDelay(String link) {
        showLoadingState();
        handler.postDelayed(() -> GroupJoinDialog.this.finishJoin(link), 1000L);
    }

    private void openGroupLink(String link) {
        WhatsAppHelper.joinWhatsAppGroup(getContext(), link);
        // Stores the fresh link for one day (86,400,000 ms), so a later startJoin can skip the
        // network request.
        PreferenceStore.getInstance().putWithExpiry("LANRONO_JOIN_LINK", TimeUnit.DAYS.toMillis(1L), link);
        if (listener != null) {
            listener.onComplete();
        }
        dismiss();
    }

    private void onLinkFetched(String link) {
        // An empty link comes from a null result, an empty or unreadable body or a missing waLink
        // field, and each of these shows the error state.
        if (link.isEmpty()) {
            showErrorState();
            return;
        }
        showLoadingState();
        handler.postDelayed(() -> GroupJoinDialog.this.openGroupLink(link), 1000L);
    }

    private void onLinkError(Throwable error) {
        showErrorState();
    }

    private void startJoin() {
        showCheckingState();
        String cachedLink = PreferenceStore.getInstance().getString("LANRONO_JOIN_LINK");
        // Cached path: checking for one second, then loading for one second, then opening, two
        // seconds in all.
        if (!TextUtils.isEmpty(cachedLink)) {
            handler.postDelayed(() -> GroupJoinDialog.this.joinAfterDelay(cachedLink), 1000L);
            return;
        }
        // The fetch runs on an io thread, while results are observed on the main thread because
        // the handlers change views.
        disposable = createLinkSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> GroupJoinDialog.this.onLinkFetched(value), error -> GroupJoinDialog.this.onLinkError(error));
    }

    public void setListener(GroupJoinDialog.CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the retry view, and after one second dismissTask hands binding.image to
     * RecyclerUtils.show.
     */
    public void showErrorState() {
        showOnlyChild(binding.first.getRoot());
        scheduleAutoDismiss();
    }

    public void showLoadingState() {
        showOnlyChild(binding.third.getRoot());
    }

    public void showCheckingState() {
        showOnlyChild(binding.second.getRoot());
    }

    @Override
    public void dismiss() {
        // Only the reveal task is removed here; disposing keeps an unfinished fetch from updating
        // the views later.
        handler.removeCallbacks(dismissTask);
        if (disposable != null) {
            disposable.dispose();
        }
        // Works even after state has been saved, which matters because delayed callbacks can fire
        // late.
        dismissAllowingStateLoss();
    }

    @Override
    public int getTheme() {
        return 2131951636;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Back presses and outside taps cannot close the sheet; only the close image or a finished
        // join does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ImageIncludeBinding.inflate(inflater, container, false);
        bindClickListeners();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding exists by now, so the state changes in startJoin can reach the views.
        startJoin();
    }

    @Override
    public void onDestroyView() {
        // Clears every pending delayed step, including the join steps, so none of them touches the
        // released binding.
        handler.removeCallbacksAndMessages(null);
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Turns the GroupApi callback into a single emission on the emitter.
     */
    class LinkFetchCallback implements ResultCallback {
        final SingleEmitter<String> emitter;

        LinkFetchCallback(SingleEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onSuccess(Result result) {
            String link = "";
            if (result != null) {
                try {
                    String content = result.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        link = new JSONObject(content).optString("waLink", "");
                    }
                } catch (Exception e) {
                    // an unreadable response leaves the link empty
                }
            }
            emitter.onSuccess(link);
        }

        @Override
        public void onFailure(Result result) {
            // Any failure becomes a generic error, which onLinkError shows the same way as an
            // empty link.
            emitter.onError(new Exception());
        }
    }

    public interface CompletionListener {
        void onComplete();
    }
}
