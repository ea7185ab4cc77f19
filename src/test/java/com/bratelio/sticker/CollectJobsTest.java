package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.collection.data.CollectionManager;
import app.collection.data.StickerItem;

import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.mine.favorite.CollectionDetailActivity;
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean;
import com.bratelio.sticker.moudle.message.function.UserNotificationHandlerActivity;
import com.bratelio.sticker.moudle.stickers.detail.StickerDetailStyle1Activity;
import com.bratelio.sticker.moudle.stickers.detail.StickerOperationBarView;
import com.bratelio.sticker.push.PushMessagingService;
import com.calrolin.collection.CollectionsDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import notification.CollectionNotificationListener;

/** Collections from the sticker detail (and after a restart) and the social push's notification. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

    /**
     * The detail's heart and "add to collection" keep the sticker in the Room database across a restart; with the remote
     * content switch on, adding it to a collection and the app going to the background posts the bookmark notification,
     * whose tap opens that collection (taking it out posts none).
     */
    @Test
    public void favouriteAndNewCollectionFromTheStickerDetailSurviveARestart() throws Exception {
        // ProcessLifecycleOwner is JVM-wide and watches the first test's Application only: attach it to this one.
        new androidx.lifecycle.ProcessLifecycleInitializer().create(RuntimeEnvironment.getApplication());
        Screens.remote("key_is_open_content_callback", "{\"isOpen\":true,\"time\":500}");
        Screens.useServer();
        ActivityController<StickerDetailStyle1Activity> detail = openSticker("s1");
        StickerOperationBarView bar = bar(detail);
        bar.binding.rightCard.performClick();  // the heart
        bar.binding.topCard.performClick();    // add to collection: no collection yet, so "new collection"
        Screens.idle(Duration.ofSeconds(1));
        Fragment create = detail.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("dialog_bookmark_create");
        ((EditText) create.getView().findViewById(R.id.new_edt)).setText("Lazy cats");
        Screens.tap(create.getView().findViewById(R.id.done_btn));
        Screens.idle(Duration.ofSeconds(1));
        assertEquals(detail.get().getString(R.string.toast_success), ShadowToast.getTextOfLatestToast());
        detail.pause().stop().destroy();

        restart();
        Screens.idle(Duration.ofSeconds(1));  // the process's stop (after its 700 ms)
        Thread.sleep(1000);  // and past the remote 500 ms delay
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue("no bookmark notification", Screens.await(() -> shadowOf(nm).getNotification(4) != null));
        Notification bookmark = shadowOf(nm).getNotification(4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dc_your_sticker_bookmarked),
                bookmark.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(bookmark.contentIntent).getSavedIntent();
        assertEquals(CollectionDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Lazy cats", tap.getStringExtra("name"));
        nm.cancelAll();
        detail = openSticker("s1");
        bar = bar(detail);
        assertTrue("the heart is on", bar.binding.icon3.isActivated());
        assertTrue("the sticker is in a collection", bar.binding.collectionButton.isActivated());
        assertEquals(List.of("s1"), CollectionManager.INSTANCE.getStickersInCollection("Lazy cats").stream().map(StickerItem::getId).toList());

        bar.binding.topCard.performClick();  // the collections, "Lazy cats" checked: uncheck it
        Screens.idle(Duration.ofSeconds(1));
        View select = detail.get().getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("dialog_bookmark_select").getView();
        assertTrue(Screens.await(() -> Screens.findText(select, "Lazy cats") != null));
        Screens.tap(Screens.findText(select, "Lazy cats"));
        Screens.tap(select.findViewById(R.id.complete));
        Screens.idle(Duration.ofSeconds(1));
        assertTrue(CollectionManager.INSTANCE.getStickersInCollection("Lazy cats").isEmpty());
        detail.pause().stop().destroy();
        Screens.closeHome();  // the app goes to the background

        Screens.idle(Duration.ofSeconds(1));
        Thread.sleep(1000);
        assertNull("taking a sticker out posts no notification", shadowOf(nm).getNotification(4));
    }

    /** An update over the first version of the collection database, with two collections of one name: it opens, and the sticker shows as collected. */
    @Test
    public void collectionsOfTheFirstVersionOpenAfterTheUpdate() throws Exception {
        Screens.useServer();
        File file = updateFromVersion1();
        try {
            ActivityController<StickerDetailStyle1Activity> detail = openSticker("s1");
            assertTrue("the sticker is in a collection", bar(detail).binding.collectionButton.isActivated());
            detail.pause().stop().destroy();
        } finally { // the next test's collections start empty, as on a new install
            CollectionsDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).close();
            SQLiteDatabase.deleteDatabase(file);
        }
    }

    /** A social push (someone downloaded my sticker) while the app is in the background: its tap opens that sticker. */
    @Test
    public void socialPushNotificationOpensTheStickerItNames() throws Exception {
        Screens.useServer();
        Screens.startHome();
        Screens.closeHome();
        Screens.idle(Duration.ofSeconds(1));
        socialPush("s2");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int i = 0; i < 150 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UserNotificationHandlerActivity.class.getName(), tap.getComponent().getClassName());

        ActivityController<UserNotificationHandlerActivity> handler = Robolectric.buildActivity(UserNotificationHandlerActivity.class, tap).setup();
        Intent next = Screens.awaitStarted(handler.get(), Duration.ofSeconds(10));
        assertNotNull("the tap opened nothing", next);
        assertEquals(StickerDetailStyle1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("s2", next.getStringExtra("sticker"));
        assertTrue(handler.get().isFinishing());
        handler.pause().stop().destroy(); // the app leaves the foreground once its screens stop (ProcessLifecycleOwner counts them)
    }

    /** Two social pushes in the background: the first notification's tap still opens the first sticker, not the second. */
    @Test
    public void firstOfTwoSocialPushesOpensItsOwnSticker() throws Exception {
        Screens.useServer();
        Screens.startHome();
        Screens.closeHome();
        Screens.idle(Duration.ofSeconds(1));
        socialPush("s3");
        socialPush("s4");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int i = 0; i < 150 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Notification first = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("bean") instanceof UserMsgPushBean b && "s3".equals(b.getId()))
                .findFirst().orElseThrow(() -> new AssertionError("no notification for the first push"));
        assertFalse("the second push cancelled the first notification's tap", shadowOf(first.contentIntent).isCanceled());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        first.contentIntent.send();  // the user taps the first notification
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserNotificationHandlerActivity.class.getName(), tap.getComponent().getClassName());

        ActivityController<UserNotificationHandlerActivity> handler = Robolectric.buildActivity(UserNotificationHandlerActivity.class, tap).setup();
        Intent next = Screens.awaitStarted(handler.get(), Duration.ofSeconds(10));
        assertNotNull("the tap opened nothing", next);
        assertEquals("s3", next.getStringExtra("sticker"));
        handler.pause().stop().destroy();
    }

    /** A social push (someone downloaded my sticker id) as FCM hands it to the app's messaging service. */
    private static void socialPush(String id) {
        Intent fcm = new Intent(RuntimeEnvironment.getApplication(), PushMessagingService.class)
                .putExtra("pushType", "0").putExtra("id", id).putExtra("data", "{\"dCount\":3}");
        Robolectric.buildService(PushMessagingService.class, fcm).create().startCommand(0, 1);
    }

    @After
    public void restoreConfig() {
        Screens.restoreRemote();
    }

    /** From the start, the sticker's link (as a shared /s/ link opens it); returns its detail once the sticker loaded. */
    private static ActivityController<StickerDetailStyle1Activity> openSticker(String id) throws Exception {
        ActivityController<MainActivity> home = Screens.startHome();
        home.pause().newIntent(new Intent(home.get(), MainActivity.class)
                .putExtra("deep_link", Uri.parse("https://" + home.get().getPackageName() + "/s/" + id))).resume();
        Intent open = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        ActivityController<StickerDetailStyle1Activity> detail = Robolectric.buildActivity(StickerDetailStyle1Activity.class, open).setup();
        for (int i = 0; i < 300 && bar(detail).getOnFavorTap() == null; i++) {
            Screens.idle(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return detail;
    }

    /** The operation bar in the detail's list header (the one the page wires up). */
    private static StickerOperationBarView bar(ActivityController<StickerDetailStyle1Activity> detail) {
        return detail.get().findViewById(R.id.operation_bar_x05c6);
    }

    /**
     * The app as updated over version 1 of its collection database (collections keyed by id): the file holds "Lazy cats"
     * twice, with sticker s1, and the database's shared instance and CollectionManager's DAO open it anew, as a new process does.
     * Returns the file.
     */
    private static File updateFromVersion1() throws Exception {
        java.lang.reflect.Field instance = CollectionsDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((CollectionsDatabase) instance.get(null)).close();
        instance.set(null, null);
        File file = RuntimeEnvironment.getApplication().getDatabasePath("app_collection_database.db");
        SQLiteDatabase.deleteDatabase(file);
        file.getParentFile().mkdirs();
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            v1.execSQL("CREATE TABLE `lib_entry_collection` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `anim` INTEGER NOT NULL, "
                    + "`allowSearch` INTEGER NOT NULL, `updateId` INTEGER NOT NULL, `cloneId` TEXT, PRIMARY KEY(`id`))");
            v1.execSQL("CREATE TABLE `lib_entry_sticker` (`id` TEXT NOT NULL, `anim` INTEGER NOT NULL, `thumbnail` TEXT NOT NULL, PRIMARY KEY(`id`))");
            v1.execSQL("CREATE TABLE `lib_entry_collection_sticker` (`collectionName` TEXT NOT NULL, `stickerId` TEXT NOT NULL, "
                    + "PRIMARY KEY(`collectionName`, `stickerId`))");
            for (String id : new String[]{"c1", "c2"}) {
                v1.execSQL("INSERT INTO `lib_entry_collection` VALUES (?, ?, 0, 1, 1, NULL)", new Object[]{id, "Lazy cats"});
            }
            v1.execSQL("INSERT INTO `lib_entry_sticker` VALUES (?, 0, ?)", new Object[]{"s1", ""});
            v1.execSQL("INSERT INTO `lib_entry_collection_sticker` VALUES (?, ?)", new Object[]{"Lazy cats", "s1"});
            v1.setVersion(1);
        }
        java.lang.reflect.Field delegate = CollectionManager.class.getDeclaredField("dao$delegate");
        delegate.setAccessible(true);
        Object dao = delegate.get(null);
        java.lang.reflect.Field value = dao.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(dao, CollectionsDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).entryCollectionDao());
        return file;
    }

    /**
     * A new process: the home closes, the collection database's file is closed and its shared instance dropped, the
     * manager's listeners go and the app's own starts again. CollectionManager keeps its lazy DAO (a final delegate), whose
     * database opens the file again on its next query, so what shows after this was read back from the file.
     */
    private static void restart() throws Exception {
        Screens.closeHome();
        java.lang.reflect.Field instance = CollectionsDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((CollectionsDatabase) instance.get(null)).close();
        instance.set(null, null);
        java.lang.reflect.Field listeners = CollectionManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        CollectionNotificationListener.INSTANCE.start();  // as the new process's MainApplication does
    }
}
