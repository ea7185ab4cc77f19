/*
 * Checks the app's resources against the code that uses them. Each test walks files under
 * src/main, either layout XML or Java and Kotlin sources, and runs one step per item through
 * check. check records a failure instead of throwing, and assertNoneFailed then reports every
 * broken layout, binding or id in one run. All inflation uses an inflater over a wrapper that
 * carries the application's theme.
 */
package com.bratelio.sticker;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The app's resources as its code uses them: every layout of src/main/res/layout and every binding class's
 * static inflate(...) work under the application theme, and every numeric resource id written in the code
 * resolves to a resource of the type its type byte stands for.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Context themed = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
    private final LayoutInflater inflater = LayoutInflater.from(themed);
    /**
     * Filled by check. JUnit 4 makes a new instance per test method, so each test asserts only its
     * own failures.
     */
    private final List<String> failed = new ArrayList<>();

    @Test
    public void everyLayoutInflates() throws IOException {
        try (Stream<Path> files = Files.list(Paths.get("src/main/res/layout"))) {
            // Each file name without .xml must be a field of R.layout. A missing field throws from
            // getField and is recorded like an inflation error.
            files.map(f -> f.getFileName().toString().replace(".xml", "")).sorted().forEach(name -> check(name,
                    () -> inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(themed), true)));
        }
        assertNoneFailed("layouts");
    }

    @Test
    public void everyBindingInflatesItsLayout() throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            files.map(f -> Paths.get("src/main/java").relativize(f).toString())
                    .filter(f -> f.matches(".*Binding\\d*\\.(java|kt)")).sorted().forEach(f -> {
                        // The path relative to src/main/java with slashes turned to dots, e.g.
                        // a/b/FooBinding.java gives the class a.b.FooBinding.
                        String name = f.replaceAll("\\.(java|kt)$", "").replace('/', '.');
                        check(name, () -> {
                            Class<?> c = Class.forName(name);
                            for (Method m : ViewBinding.class.isAssignableFrom(c) ? c.getMethods() : new Method[0]) {
                                if (m.getName().equals("inflate") && Modifier.isStatic(m.getModifiers())) {
                                    // Arguments are cut to the method's arity. inflate(inflater)
                                    // gets one, inflate(inflater, parent) two, and
                                    // inflate(inflater, parent, attach) all three, with attach
                                    // false.
                                    m.invoke(null, Arrays.copyOf(new Object[] {inflater, new FrameLayout(themed), false},
                                            m.getParameterCount()));
                                }
                            }
                        });
                    });
        }
        assertNoneFailed("bindings");
    }

    @Test
    public void numericIdsInTheCodeResolve() throws IOException {
        Map<Integer, String> types = Map.of(0x03, "array", 0x06, "color", 0x07, "dimen", 0x08, "drawable", 0x09, "font",
                0x0a, "id", 0x0d, "layout", 0x0e, "menu", 0x12, "string", 0x13, "style");
        // Matches ten-digit decimals starting 213 or 214 and hex literals 0x7f plus six digits. A
        // match is skipped when a word character or dot touches either side.
        Pattern literal = Pattern.compile("(?<![\\w.])(21[34]\\d{7}|0[xX]7[fF][0-9a-fA-F]{6})(?![\\w.])");
        Map<Integer, String> ids = new TreeMap<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().matches(".*\\.(java|kt)")
                    && !f.getFileName().toString().startsWith("R$"))::iterator) {
                Matcher m = literal.matcher(new String(Files.readAllBytes(f)));
                while (m.find()) {
                    long v = Long.decode(m.group().startsWith("21") ? m.group() : m.group().replace("0X", "0x"));
                    // Decimals of 2147483648 and above don't fit an int and are dropped, as are
                    // values whose byte at bits 16-23 is 0x20 or more. The TreeMap keeps each id
                    // once, with the last file that used it.
                    if (v <= Integer.MAX_VALUE && (v >> 16 & 0xff) < 0x20) ids.put((int) v, f.getFileName().toString());
                }
            }
        }
        Resources res = app.getResources();
        ids.forEach((id, user) -> check(String.format("0x%08x (%s)", id, user), () -> {
            String type = res.getResourceTypeName(id);
            // The expected type comes from bits 16-23: 0x7f080012 gives 0x08, so it must be a
            // drawable. An unknown id throws, and a type byte absent from types gives null and
            // fails.
            if (!type.equals(types.get(id >> 16 & 0xff))) throw new AssertionError("is a " + type);
            // The resource itself is then loaded in a way suited to its type, so a broken file or
            // value fails as well.
            switch (type) {
                case "array": res.obtainTypedArray(id).recycle(); break;
                case "drawable": ContextCompat.getDrawable(themed, id); break;
                case "font": ResourcesCompat.getFont(themed, id); break;
                case "id": case "style": res.getResourceEntryName(id); break;
                default: res.getValue(id, new TypedValue(), true);
            }
        }));
        assertNoneFailed("numeric ids");
    }

    private interface Step {
        void run() throws Throwable;
    }

    private void check(String name, Step step) {
        try {
            step.run();
        } catch (Throwable e) {
            while (e.getCause() != null && e.getCause() != e) e = e.getCause();
            failed.add(name + ": " + e);
        }
    }

    private void assertNoneFailed(String what) {
        assertTrue(failed.size() + " " + what + " fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
