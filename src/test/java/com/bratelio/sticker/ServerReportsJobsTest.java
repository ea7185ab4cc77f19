package com.bratelio.sticker;

import static com.bratelio.sticker.ServerJobsTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.StickerServer;

/** Reports the app sends while it runs and the recall push, from the app's start against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerReportsJobsTest {

    /** Remote config of this class's tests (OperationReporter reads its rule once per process, so every test sets the same). */
    @Before
    public void remoteConfig() {
        Screens.remote("event_operation_config", "{\"Noti_Permission_Allow\":[{\"api_action_name\":\"push_allowed\",\"portal\":\"flash\"}]}",
                "main_search_suggest_style", "style_latest_view", // the home's search header opens the search screen
                "server_analysis_config", "{\"enable\":true,\"showReportLimitCount\":1}",
                "push_recall_config", "{\"count\":100,\"delay\":1000,\"type\":\"sticker\"}");
    }

    /** Allowing notifications on the splash matches the remote behaviour rule: the operation is posted to /r/u/users/{id}/behaviour. */
    @Test
    public void operationReportReachesTheServer() throws Exception {
        Screens.useServer();
        Screens.startHome();
        await(() -> StickerServer.instance().records().stream().anyMatch(r -> r.get("path").getAsString().endsWith("/behaviour")
                && r.get("body").toString().contains("push_allowed")));
    }

    /** Stickers seen in search results are logged to the server's view logs once they leave the screen (the log interceptor
     *  keeps the debug API host). */
    @Test
    public void viewLogsOfSearchResultsReachTheServer() throws Exception {
        Screens.useServer();
        int mark = StickerServer.instance().requests().size();
        ActivityController<MainActivity> home = Screens.startHome();
        home.get().findViewById(R.id.search_card).performClick();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        EditText input = search.get().findViewById(R.id.input_field_x06f8);
        input.setText("cat");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ServerJobsTest.since(mark).stream().anyMatch(r -> r.startsWith("GET /img/"))); // the results show their stickers
        for (int i = 0; i < 10; i++) { Screens.idle(Duration.ofMillis(100)); Thread.sleep(50); } // seen longer than the view limit (wall clock)
        search.pause().stop().destroy(); // a seen sticker is logged when it leaves the screen (ItemShowerObserver)
        await(() -> StickerServer.instance().records().stream().anyMatch(r -> r.get("path").getAsString().endsWith("/viewLogs")
                && r.get("body").toString().contains("\"portal\":\"Search")));
    }

    /** Going to the background schedules the recall push, which asks the server for its suggestion (the notification itself
     *  waits for its cover through Fresco, which has no native image pipeline under Robolectric). */
    @Test
    public void recallPushAsksTheServerWhenTheAppGoesToTheBackground() throws Exception {
        // ProcessLifecycleOwner is JVM-wide and watches the first test's Application only: attach it to this one.
        new androidx.lifecycle.ProcessLifecycleInitializer().create(org.robolectric.RuntimeEnvironment.getApplication());
        app.storage.PreferenceStore.getInstance().remove("sticker_push_recall_last_fetch_day"); // today's suggestions not fetched yet
        Screens.useServer();
        int mark = StickerServer.instance().requests().size();
        ActivityController<MainActivity> home = Screens.startHome();
        home.pause().stop();
        await(() -> ServerJobsTest.since(mark).stream().anyMatch(r -> r.startsWith("GET /v1/r/u/users/suggest/push")));
    }
}
