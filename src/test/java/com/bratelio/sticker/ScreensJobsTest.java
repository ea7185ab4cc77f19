package com.bratelio.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.base.ContentOpener;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.user.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Screens: the user profile; the walk from the start over every screen up to three touches away. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensJobsTest {

    /** An author's link (u/{id}, AppNavigator.openUser) opens the profile: the user the server has under that id, with the packs they published. */
    @Test
    public void userProfileShowsTheServersUser() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        int mark = server.StickerServer.instance().requests().size();
        ContentOpener.openUserDetail(home.get(), "u1", "PackList");
        Intent next = Screens.awaitStarted(home.get(), Duration.ofSeconds(5));
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UserDetailActivity> profile = Robolectric.buildActivity(UserDetailActivity.class, next).setup();
        View root = profile.get().getWindow().getDecorView();
        for (int i = 0; i < 120 && (Screens.findText(root, "Mia Lane") == null || Screens.findText(root, "Happy Cats") == null); i++) {
            Screens.idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull("the profile does not show the user's name", Screens.findText(root, "Mia Lane"));
        assertNotNull("the profile does not list the user's pack", Screens.findText(root, "Happy Cats"));
        Screens.save(profile.get(), "profile");
        assertTrue(server.StickerServer.instance().requests().subList(mark, server.StickerServer.instance().requests().size())
                .stream().anyMatch(r -> r.startsWith("GET /v1/r/u/users/u1/public")));
        profile.pause().stop().destroy();
    }

    /**
     * From the start at phone size (360 x 740 dp), three touches deep: each bottom tab, each screen or dialog one of
     * its controls opens, and each screen or dialog a control there opens (each kind of screen walked once): every
     * shown control (a view with a click listener) has a size, lies on the screen (or in a list that scrolls or a page
     * beside the shown one) and takes a touch at its centre. Each screen's views, with size and place, go to
     * target/shots/walk_*.txt beside its picture.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void walkFromTheStartReachesEveryControl() throws Exception {
        Screens.useServer();
        ActivityController<MainActivity> home = Screens.startHome();
        List<String> faults = new ArrayList<>();
        java.util.Set<String> walked = new java.util.HashSet<>(); // controls and screens walked (the hover's cards are on every tab)
        View nav = home.get().findViewById(R.id.nav_container), tabs = home.get().findViewById(R.id.navigation_container);
        for (String tab : new String[] {"tenor", "pack", "sticker", "collection", "mine", "maker"}) {
            if (nav.findViewWithTag(tab) == null) continue;
            Screens.tap(nav.findViewWithTag(tab));
            Screens.idle(Duration.ofSeconds(2));
            check(home.get().getWindow().getDecorView(), "walk_" + tab, faults);
            Screens.save(home.get(), "walk_" + tab);
            walk(home.get(), tabs, "walk_" + tab, 2, walked, faults, () -> {
                if (!home.get().getSupportFragmentManager().isStateSaved()) home.get().getSupportFragmentManager().popBackStackImmediate();
                Screens.tap(nav.findViewWithTag(tab));
                Screens.idle(Duration.ofSeconds(1));
            });
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Taps each shown control on activity once (leaving out skip), back and close last, and checks the screen or dialog
     * each opens; while touches are left, a screen opened is walked in turn. after runs after each tap.
     */
    private static void walk(android.app.Activity activity, View skip, String base, int touches, java.util.Set<String> walked,
            List<String> faults, Runnable after) throws Exception {
        View root = activity.getWindow().getDecorView();
        Map<String, View> controls = new LinkedHashMap<>();
        controls(root, skip, controls);
        controls.keySet().removeAll(walked);
        walked.addAll(controls.keySet());
        List<String> order = new ArrayList<>(controls.keySet());
        java.util.Collections.reverse(order);
        int n = 0;
        for (String key : order) {
            if (activity.isFinishing()) return;
            controls.clear();
            controls(root, skip, controls); // found again: a list may have bound new rows since the last tap
            View control = controls.get(key);
            if (control == null || !reached(root, control)) continue;
            String name = base + "_" + (n++) + "_" + idName(control);
            ShadowDialog.reset();
            try {
                Screens.tap(control);
                Screens.idle(Duration.ofSeconds(1));
                Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    @SuppressWarnings("unchecked")
                    Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(next.getComponent().getClassName());
                    ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(type, next).setup();
                    Screens.idle(Duration.ofSeconds(2));
                    name += "_" + type.getSimpleName();
                    check(screen.get().getWindow().getDecorView(), name, faults);
                    Screens.save(screen.get(), name);
                    checkDialog(screen.get(), name, faults);
                    if (touches > 1 && walked.add(type.getName())) walk(screen.get(), null, name, touches - 1, walked, faults, () -> { });
                    screen.pause().stop().destroy();
                }
                checkDialog(activity, name, faults);
            } catch (Throwable e) {
                faults.add(name + ": the tap threw " + e);
            }
            Screens.idle(Duration.ofSeconds(1));
            after.run();
        }
    }

    /** Checks and closes the dialog the last tap showed over activity, if any. */
    private static void checkDialog(android.app.Activity activity, String name, List<String> faults) throws Exception {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return;
        check(dialog.getWindow().getDecorView(), name + "_dialog", faults);
        Screens.save(activity, dialog, name + "_dialog");
        dialog.dismiss();
    }

    /** The shown controls under view, one per id (a list's first row stands for its rows), leaving out skip (the bottom bar's tabs). */
    private static void controls(View view, View skip, Map<String, View> into) {
        if (view == skip || !view.isShown()) return;
        if (view.hasOnClickListeners() && view.isEnabled()) into.putIfAbsent(view.getId() == View.NO_ID ? view.toString() : idName(view), view);
        if (!(view instanceof android.view.ViewGroup)) return;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) controls(group.getChildAt(i), skip, into);
    }

    /** Writes root's views with size and place to target/shots/name.txt and adds a fault for each control that is 0 px, off the screen or covered. */
    private static void check(View root, String name, List<String> faults) throws Exception {
        StringBuilder dump = new StringBuilder();
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            int depth = 0;
            for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) depth++;
            dump.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(' ').append(idName(v))
                    .append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']')
                    .append(v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " gone" : " invisible")
                    .append(v.hasOnClickListeners() ? " click" : "")
                    .append(v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "").append('\n');
            // A control off (disabled) or given a size of 0 on purpose (the search's Cancel, the hover's centre slot) is left out.
            android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
            boolean weighted = lp instanceof android.widget.LinearLayout.LayoutParams && ((android.widget.LinearLayout.LayoutParams) lp).weight > 0;
            if (!v.isShown() || !v.hasOnClickListeners() || !v.isEnabled() || lp != null && !weighted && (lp.width == 0 || lp.height == 0)) continue;
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                if (wantsRoom(v)) faults.add(name + ": " + idName(v) + " is 0 px");
            } else if (!v.getGlobalVisibleRect(new android.graphics.Rect())) {
                if (!inList(v, true)) faults.add(name + ": " + idName(v) + " is off the screen");
            } else if (!reached(root, v) && !inList(v, false)) faults.add(name + ": " + idName(v) + " is covered by " + idName(hit(root, centre(v))));
        }
        java.io.File dir = new java.io.File("target/shots");
        dir.mkdirs();
        java.nio.file.Files.writeString(new java.io.File(dir, name + ".txt").toPath(), dump);
    }

    /** Whether v has something to show: a frame whose content the code hid or has not filled yet (an empty holder) has not. */
    private static boolean wantsRoom(View v) {
        if (!(v instanceof android.view.ViewGroup)) return true;
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        boolean room = v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0;
        v.requestLayout();
        return room;
    }

    private static void collect(View v, List<View> into) {
        into.add(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), into);
        }
    }

    /** Whether v lies in a list that scrolls (a user brings it out from under a floating bar or from off the screen), or in a page beside the shown one. */
    private static boolean inList(View v, boolean pages) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof android.widget.ScrollView || p instanceof android.widget.HorizontalScrollView || p instanceof androidx.core.widget.NestedScrollView
                    || p instanceof androidx.viewpager.widget.ViewPager || p instanceof android.widget.AdapterView
                    || p instanceof androidx.recyclerview.widget.RecyclerView && (pages || !(((View) p).getParent() instanceof androidx.viewpager2.widget.ViewPager2))) return true;
        }
        return false;
    }

    private static int[] centre(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        return new int[] {r.centerX(), r.centerY()};
    }

    /** Whether a touch at the centre of v's shown part goes to v (or to a control inside it). */
    private static boolean reached(View root, View v) {
        View hit = hit(root, centre(v));
        for (View h = hit; h != null; h = h.getParent() instanceof View ? (View) h.getParent() : null) if (h == v) return true;
        return false;
    }

    /** The view a touch at the window point xy goes to first: the topmost shown view there that takes touches. */
    private static View hit(View v, int[] xy) {
        if (v.getVisibility() != View.VISIBLE) return null;
        android.graphics.Rect r = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(r) || !r.contains(xy[0], xy[1])) return null;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), xy);
                if (found != null) return found;
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static String idName(View v) {
        if (v == null) return "nothing";
        if (v.getId() == View.NO_ID) return v.getClass().getSimpleName();
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return v.getClass().getSimpleName() + "#" + v.getId();
        }
    }
}
