/*
 * Shared stateless file filter, reached through INSTANCE, that accepts a file only when its name
 * ends with ".apk", compared case-sensitively.
 */
package app.state;

import java.io.File;
import java.io.FileFilter;

public final class ApkFileFilter implements FileFilter {
    public static final ApkFileFilter INSTANCE = new ApkFileFilter();

    private ApkFileFilter() {
    }

    @Override
    public final boolean accept(File file) {
        int marker = TagState.marker;
        return file.getName().endsWith(".apk");
    }
}
