/*
 * Provides file helpers built around a base directory resolved once in the static initializer,
 * externalPath. The helpers copy, write, delete, zip and unzip files. Most write paths funnel into
 * writeBytesToFile. A path containing "/" is opened directly, and a bare name goes to the app's
 * private files directory. Copy and write helpers read the whole source into memory before
 * writing, so memory use grows with file size. Most failures are logged and reported as false or
 * null rather than thrown.
 */
package com.bratelio.sticker.utils;

import core.AppContext;
import com.calrolin.common.utils.DisplayUtils;
import log.Logger2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class FileUtils {
    public static String externalPath;

    static {
        // getExternalFilesDirs can hold null entries when a volume is unavailable, so the loop
        // keeps the first non-null one. If none is found, internal storage is used.
        Context ctx = AppContext.getContext();
        File file = null;
        File[] files = ContextCompat.getExternalFilesDirs(ctx, null);
        for (int i = 0; file == null && i < files.length; i++) {
            file = files[i];
        }
        if (file == null) {
            file = AppContext.getContext().getFilesDir();
        }
        // The base directory is the chosen storage root plus the fixed child name "dratetia".
        externalPath = file.getAbsolutePath() + File.separator + "dratetia";
        Logger2.debug("FileUtils", "EXT_PATH : " + externalPath);
    }

    /**
     * Returns false for a path that doesn't exist. Otherwise a file is deleted alone and a
     * directory recursively.
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else {
            return file.isFile() ? deleteFile(path) : deleteDirectory(path);
        }
    }

    public static boolean copyAssetToFile(String assetfileName, String targetFilePath) {
        InputStream inputStream = null;
        AssetManager am = AppContext.getContext().getAssets();

        try {
            inputStream = am.open(assetfileName);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The asset is buffered in 100-byte reads and written in one go, so the target is only
            // created once the whole asset has been read.
            byte[] b = new byte[100];

            int len;
            while ((len = inputStream.read(b, 0, b.length)) > 0) {
                byteArrayOutputStream.write(b, 0, len);
            }

            return writeBytesToFile(targetFilePath, byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            Logger2.logThrowable("FileUtils", e);
        } finally {
            DisplayUtils.closeQuietly(inputStream);
        }

        return false;
    }

    public static boolean copyFileByPath(String srcPath, String toPath) {
        File srcFile = new File(srcPath);
        return copyFileTo(srcFile, toPath);
    }

    /**
     * The upload manager's hand-off (ManagerRegistry): the finished file at path (absolute, or
     * under the files dir) is copied into externalPath under its own name. Returns the copy's
     * path, or null when the file is missing or the copy fails.
     */
    public static String process(String path) {
        if (path == null || path.isEmpty()) return null;
        File src = new File(path);
        // A relative path, or an absolute one that doesn't exist, is retried under the files
        // directory. getAppFile returns null when that is missing too.
        if (!src.isAbsolute() || !src.exists()) {
            src = getAppFile(path);
        }
        if (src == null || !src.isFile()) {
            Logger2.debug("FileUtils", "process: no file at " + path);
            return null;
        }
        // The copy keeps the source's bare name, so a file with the same name already in
        // externalPath is overwritten.
        makeDirs(externalPath);
        String target = externalPath + File.separator + src.getName();
        return copyFileTo(src, target) ? target : null;
    }

    /**
     * The input stream is opened and closed here, and writeStream does the buffering and writing.
     * Any exception gives false.
     */
    public static boolean copyFileTo(File srcFile, String toPath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            return writeStream(toPath, in);
        } catch (Exception e) {
            return false;
        } finally {
            DisplayUtils.closeQuietly(in);
        }
    }

    public static String copyFileToExternal(String assetPath, String targetFilePath) {
        File file;
        // A path containing "sdcard" or the external storage root is taken as is. Anything else is
        // resolved under the internal files directory.
        if (StringUtils.containsAny(assetPath, "sdcard", Environment.getExternalStorageDirectory().toString())) {
            file = new File(assetPath);
        } else {
            file = new File(AppContext.getContext().getFilesDir(), assetPath);
        }

        Logger2.debug("FileUtils", "copyFileToExt from " + file.getAbsolutePath() + " to " + targetFilePath);
        File targetFile = new File(targetFilePath);
        // An existing target counts as success without copying, even if its content differs from
        // the source.
        if (targetFile.exists()) {
            return targetFilePath;
        } else if (file.exists() && !targetFile.exists()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                fileOutputStream = new FileOutputStream(targetFile);
                // The copy is streamed in 1 KB chunks rather than fully buffered.
                byte[] bytes = new byte[1024];

                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, len);
                }

                fileOutputStream.flush();
                return targetFilePath;
            } catch (Exception e) {
                Logger2.logThrowable("FileUtils", e);
                return null;
            } finally {
                DisplayUtils.closeQuietly(inputStream);
                DisplayUtils.closeQuietly(fileOutputStream);
            }
        } else {
            return null;
        }
    }

    public static void makeDirs(String filePath) {
        try {
            File file;
            // Paths starting with "/" are absolute. Others are resolved against the external
            // storage root, so "a/b" becomes that root plus "/a/b".
            if (StringUtils.startsWithText(filePath, "/")) {
                file = new File(filePath);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + filePath);
            }

            if (file.exists() && file.isDirectory()) {
                return;
            }

            file.mkdirs();
        } catch (Exception e) {
            Logger2.logThrowable("FileUtils", e);
        }

    }

    /**
     * Creates the directory as a side effect, then returns the path with exactly one trailing "/"
     * appended if needed, for example "/x" becomes "/x/".
     */
    private static String ensureTrailingSlash(String strDir) {
        File tmpFile = new File(strDir);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        return StringUtils.endsWithText(strDir, "/") ? strDir : strDir + "/";
    }

    /**
     * Creates every directory named before the last segment of an entry name. For the entry
     * "a/b/c.png" under "/x/" it creates "/x/a/" and "/x/a/b/". String.split drops trailing empty
     * strings, so the directory entry "a/b/" only gets "/x/a/" here, and the caller creates "b".
     */
    private static void createParentDirs(String entryName, String strDir) {
        String[] segs = entryName.split("/");
        if (segs.length > 1) {
            for (int i = 0; i < segs.length - 1; ++i) {
                strDir = strDir + segs[i] + "/";
                File tmpFile = new File(strDir);
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
            }
        }

    }

    /**
     * The name is resolved by Context.deleteFile inside the app's private files directory, and the
     * boolean result is dropped.
     */
    public static void deleteAppFile(String filePath) {
        try {
            Logger2.debug("FileUtils", "del file=" + filePath);
            AppContext.getContext().deleteFile(filePath);
        } catch (Exception e) {
            Logger2.logThrowable("FileUtils", e);
        }

    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving the rest in place. The
     * directory itself is removed only if every child went. A missing path or a plain file gives
     * false.
     */
    public static boolean deleteDirectory(String strDir) {
        if (!StringUtils.endsWithText(strDir, File.separator)) {
            strDir = strDir + File.separator;
        }

        File dirFile = new File(strDir);
        if (dirFile.exists() && dirFile.isDirectory()) {
            boolean flag = true;
            File[] files = dirFile.listFiles();

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }

            return !flag ? false : dirFile.delete();
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths give false without touching anything.
        return file.isFile() && file.exists() ? file.delete() : false;
    }

    public static boolean isAppFileExists(String filePath) {
        try {
            File inputs = AppContext.getContext().getFileStreamPath(filePath);
            return inputs.exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFileExtension(File file) {
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        // The index must be above 0, so a leading-dot name such as ".nomedia" gives "". Only the
        // last dot counts, so "a.tar.gz" gives "gz".
        return index > 0 ? fileName.substring(index + 1) : "";
    }

    /**
     * Returns the file only if it exists, so callers test for null instead of calling exists().
     */
    public static File getAppFile(String filePath) {
        try {
            String _filePath = AppContext.getContext().getFilesDir() + "/" + filePath;
            Logger2.debug("FileUtils", "filePath = " + _filePath);
            File file = new File(_filePath);
            return file.exists() ? file : null;
        } catch (Exception e) {
            Logger2.logThrowable("FileUtils", e);
            return null;
        }
    }

    /**
     * Files become entries named baseDir plus their own name. Directories add no entry of their
     * own and only recurse, passing baseDir plus their name and a separator. Empty directories
     * therefore leave no trace in the archive.
     */
    private static void zipEntry(ZipOutputStream zipOut, File sourceFile, String baseDir) throws IOException {
        BufferedInputStream bi;
        if (!sourceFile.isDirectory()) {
            byte[] buf = new byte[2048];
            Log.i("FileUtils", "the file name is -->>" + sourceFile.getName() + " the base dir -->>" + baseDir);
            bi = new BufferedInputStream(new FileInputStream(sourceFile));
            try {
                ZipEntry entry = new ZipEntry(baseDir + sourceFile.getName());
                zipOut.putNextEntry(entry);

                int count;
                while ((count = bi.read(buf)) != -1) {
                    zipOut.write(buf, 0, count);
                }
            } finally {
                bi.close();
            }
        } else {
            Log.i("FileUtils", "the file is dir name -->>" + sourceFile.getName() + " the baseDir-->>>" + baseDir);
            File[] children = sourceFile.listFiles();
            int length = children.length;

            for (int i = 0; i < length; ++i) {
                File tmpSourceFile = children[i];
                if (tmpSourceFile != null) {
                    if (tmpSourceFile.isDirectory()) {
                        String childDir = baseDir + tmpSourceFile.getName() + File.separator;
                        Log.i("FileUtils", "basDir111-->>" + childDir);
                        zipEntry(zipOut, tmpSourceFile, childDir);
                    } else {
                        Log.i("FileUtils", "basDir222-->>" + baseDir);
                        zipEntry(zipOut, tmpSourceFile, baseDir);
                    }
                }
            }
        }

    }

    public static boolean unzip(String strDir, String zipName) {
        // Entry paths below are built by plain concatenation, so the directory must end with "/".
        // This call also creates the directory.
        strDir = ensureTrailingSlash(strDir);
        // The output stream is kept in an Object so that both the normal end and the catch block
        // can close one left open.
        Object fos = null;
        boolean isSuccess = false;
        ZipInputStream inZip = null;

        try {
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipName)));
            byte[] bs = new byte[2048];

            while (true) {
                ZipEntry ze;
                String szName;
                // The inner loop consumes directory entries and leaves only when a file entry is
                // reached. The outer loop then writes that file.
                while (true) {
                    // Running out of entries is the only way to return true. Errors while closing
                    // are logged but do not change that result.
                    if ((ze = inZip.getNextEntry()) == null) {
                        try {
                            inZip.closeEntry();
                            inZip.close();
                            if (fos != null) {
                                ((OutputStream) fos).close();
                            }
                        } catch (Throwable e) {
                            Logger2.logThrowable("FileUtils", e);
                        }

                        return true;
                    }

                    szName = ze.getName();
                    // reject entries that would end up outside the target directory
                    String canonicalpath = (new File(strDir, szName)).getCanonicalPath();
                    // The separator is appended so that a sibling directory sharing the prefix,
                    // such as "/data/out2" against "/data/out", does not match.
                    String canonicaldestpath = (new File(strDir)).getCanonicalPath() + File.separator;
                    if (!StringUtils.startsWithText(canonicalpath, canonicaldestpath)) {
                        throw new ZipException("Illegal name: " + szName);
                    }

                    Logger2.debug("FileUtils", "ze.getName() = " + szName);
                    createParentDirs(szName, strDir);
                    if (!ze.isDirectory()) {
                        break;
                    }

                    new File(strDir + szName).mkdirs();
                }

                Logger2.debug("FileUtils", "unzip file = " + strDir + szName);

                int j;
                fos = new BufferedOutputStream(new FileOutputStream(strDir + szName));

                while ((j = inZip.read(bs)) != -1) {
                    ((OutputStream) fos).write(bs, 0, j);
                }

                ((OutputStream) fos).flush();
                ((OutputStream) fos).close();
                fos = null;
            }
        } catch (Throwable e) {
            Logger2.logThrowable("FileUtils", e);
            try {
                if (inZip != null) {
                    inZip.closeEntry();
                    inZip.close();
                }

                if (fos != null) {
                    ((OutputStream) fos).close();
                }
            } catch (Throwable e1) {
                Logger2.logThrowable("FileUtils", e1);
            }

        }

        // Any Throwable ends the loop here, so this is false. Entries extracted before the failure
        // stay on disk.
        return isSuccess;
    }

    public static boolean writeBytes(String filePath, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            // The path is used directly, with no routing to private app storage.
            fos = new FileOutputStream(filePath);
            fos.write(bytes);
            fos.close();
            return true;
        } catch (Exception e) {
            Logger2.logThrowable("FileUtils", e);
            return false;
        } finally {
            DisplayUtils.closeQuietly(fos);
        }
    }

    public static boolean saveBytes(String filePath, byte[] buf) {
        // Paths that UriUtils accepts as local storage are written directly. All others go through
        // writeBytesToFile, where a bare name lands in private app storage.
        return UriUtils.isLocalStoragePath(filePath) ? writeBytes(filePath, buf) : writeBytesToFile(filePath, buf);
    }

    /**
     * Reads the stream to its end in 100-byte chunks, then writes it all at once. The stream is
     * not closed here, so the caller must close it.
     */
    public static boolean writeStream(String filePath, InputStream inputStream) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] b = new byte[100];

            int len;
            while ((len = inputStream.read(b, 0, b.length)) > 0) {
                byteArrayOutputStream.write(b, 0, len);
            }

            return writeBytesToFile(filePath, byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            Logger2.logThrowable("FileUtils", e);
            return false;
        }
    }

    public static boolean writeBytesToFile(String filePath, byte[] buf) {
        FileOutputStream fos = null;

        boolean result;
        try {
            // Any "/" marks a filesystem path. A bare name is opened with mode 0
            // (Context.MODE_PRIVATE) in the app's files directory, replacing any existing content.
            if (StringUtils.containsAny(filePath, "/")) {
                fos = new FileOutputStream(new File(filePath));
            } else {
                fos = AppContext.getContext().openFileOutput(filePath, 0);
            }

            fos.write(buf);
            fos.close();
            return true;
        } catch (Throwable e) {
            Logger2.logThrowable("FileUtils", e);
            result = false;
        } finally {
            DisplayUtils.closeQuietly(fos);
        }

        return result;
    }

    public static boolean zipFiles(File[] fs, String zipfilePath) {
        // A null array throws. Null or missing elements inside it are skipped silently.
        if (fs == null) {
            throw new NullPointerException("fs == null");
        } else {
            ZipOutputStream zippedOut = null;

            boolean result = false;
            try {
                zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfilePath)));

                for (File file : fs) {
                    if (file != null && file.exists()) {
                        String baseDir = "";
                        // A directory is archived under its own name, so a folder "img" holding
                        // "sub/x.png" yields "img/sub/x.png". A plain file sits at the archive
                        // root.
                        if (file.isDirectory()) {
                            baseDir = file.getName() + File.separator;
                            zipEntry(zippedOut, file, baseDir);
                        } else {
                            zipEntry(zippedOut, file, baseDir);
                        }
                    }
                }

                // True is set only after every element was written. An exception leaves it false,
                // and closing still happens in finally.
                result = true;
                zippedOut.flush();
                return result;
            } catch (Exception e) {
                Logger2.error("FileUtils", "zip file failed err: " + e.getMessage());
            } finally {
                if (zippedOut != null) {
                    try {
                        zippedOut.closeEntry();
                        zippedOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return result;
        }
    }
}
