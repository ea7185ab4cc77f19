/*
 * Helpers that make sure a directory exists and that rename a file, and that describe any failure
 * with nested exceptions. Each custom exception can carry a more specific cause. ensureDirectory
 * sends its checked MkdirException out through rethrow, so callers need not declare it. renameFile
 * throws RenameException, whose cause depends on the state of the files after the failure.
 */
package app.io;

import util.Checks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class FileUtils {
    public static class CannotRenameException extends FileNotFoundException {
        public CannotRenameException(String s) {
            super(s);
        }
    }

    public static class FileNotDeletedException extends IOException {
        public FileNotDeletedException(String s) {
            super(s);
        }
    }

    public static class MkdirException extends IOException {
        public MkdirException(String s) {
            super(s);
        }

        public MkdirException(String s, Throwable cause) {
            super(s);
            initCause(cause);
        }
    }

    public static class RenameException extends IOException {
        public RenameException(String s, Throwable cause) {
            super(s);
            initCause(cause);
        }
    }

    /**
     * If a plain file sits at the path, it is deleted first so the directory can be made there.
     */
    public static void ensureDirectory(File directory) {
        try {
            if (directory.exists()) {
                if (directory.isDirectory()) {
                    return;
                }
                if (!directory.delete()) {
                    throw new MkdirException(directory.getAbsolutePath(), new FileNotDeletedException(directory.getAbsolutePath()));
                }
            }
            // mkdirs returns false when the directory already appeared meanwhile, so isDirectory
            // accepts that case instead of failing.
            if (!(directory.mkdirs() || directory.isDirectory())) {
                throw new MkdirException(directory.getAbsolutePath());
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked ones included, without wrapping
            // it.
            throw rethrow(thrown);
        }
    }

    public static void renameFile(File from, File to) throws RenameException {
        Checks.checkNotNull(from);
        Checks.checkNotNull(to);
        // The target is deleted first so renameTo can replace it; a failed delete is not checked
        // here but shows up below as FileNotDeletedException.
        to.delete();
        if (!from.renameTo(to)) {
            // Picks the cause in this order: the target still exists, giving
            // FileNotDeletedException; the source's parent is missing, giving
            // CannotRenameException; the source is missing, giving FileNotFoundException;
            // otherwise the cause is null.
            IOException extra = to.exists() ? new FileNotDeletedException(to.getAbsolutePath()) : from.getParentFile().exists() ? !from.exists() ? new FileNotFoundException(from.getAbsolutePath()) : null : new CannotRenameException(from.getAbsolutePath());
            throw new RenameException("Unknown error renaming " + from.getAbsolutePath() + " to " + to.getAbsolutePath(), extra);
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as it is. The declared
        // return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
