/*
 * Holds the metadata of one locally stored sticker file, such as its path, checksum, fingerprint,
 * author, size, creation time and animation flag, all filled through plain setters. Identity rests
 * on the path alone: equals and hashCode read only that field, so two records of the same file
 * collapse into one in hash-based collections whatever their other fields hold. The generate and
 * obtain methods turn these fields into the values callers ask of a sticker, and several of them
 * return fixed null or false results.
 */
package com.bratelio.sticker.pojo;

import files.FileBytes;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.utils.StringUtils;

public class DalveRo extends ModelParser {

    private String path;
    private String md5;
    private String author;
    private String internalFileName;
    private String fingerPrint;
    private boolean isAnim;
    private int downloadCount;
    private String templateId;
    private long size;
    private long createTime;

    /**
     * Compares paths, which hashCode also takes from. Every instance with a null or empty
     * path hashes to 0, and such instances are all equal to one another.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof DalveRo)) {
            return false;
        }
        String otherPath = ((DalveRo) obj).path;
        if (StringUtils.isEmpty(path)) {
            return StringUtils.isEmpty(otherPath);
        }
        return path.equals(otherPath);
    }

    /**
     * Each generate method below is a thin adapter over a getter or a constant; the author name
     * comes straight from the author field and is null if it was never set.
     */
    public String generateAuthName() {
        return getAuthor();
    }

    public long generateCreateTime() {
        return getCreateTime();
    }

    public String generateSaveId() {
        return getInternalFileName();
    }

    /**
     * Builds the Uri from the stored path through FileBytes; the path is passed as it is, so an
     * unset path reaches FileBytes.of as null.
     */
    public Uri generateStickerUri() {
        return FileBytes.of(getPath()).toUri();
    }

    /**
     * This record has no second image, so callers must handle a null Uri here.
     */
    public Uri generateSecondUri() {
        return null;
    }

    public String getAuthor() {
        return author;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getInternalFileName() {
        return internalFileName;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getTemplateId() {
        return templateId;
    }

    /**
     * The three style flags below are fixed to false for this type, whatever the fields hold.
     */
    public boolean isStyleDiy() {
        return false;
    }

    public boolean isHdSticker() {
        return false;
    }

    public boolean isDiyFlag() {
        return false;
    }

    public boolean isAnim() {
        return isAnim;
    }

    /**
     * True only when templateId is non-empty; null and the empty string both count as no template.
     */
    public boolean isTemplateSticker() {
        return !StringUtils.isEmpty(getTemplateId());
    }

    @Override
    public int hashCode() {
        if (StringUtils.isEmpty(path)) {
            return 0;
        } else {
            return path.hashCode();
        }
    }

    /**
     * Prefers the fingerprint as the key and falls back to md5 when the fingerprint is null or
     * empty. For example, fingerPrint "" with md5 "ab12" yields "ab12", and the result is null
     * when neither field is set.
     */
    public String obtainStickerKey() {
        if (!StringUtils.isEmpty(fingerPrint)) {
            return fingerPrint;
        } else {
            return md5;
        }
    }

    /**
     * Neither a short id nor a sticker id exists for this record, so both methods return null.
     */
    public String generateShortId() {
        return null;
    }

    public String generateStickerId() {
        return null;
    }

    public void setAnim(boolean anim) {
        isAnim = anim;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setInternalFileName(String internalFileName) {
        this.internalFileName = internalFileName;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return "DalveRo{" +
                "path='" + path + '\'' +
                ", md5='" + md5 + '\'' +
                ", author='" + author + '\'' +
                ", internalFileName='" + internalFileName + '\'' +
                ", fingerPrint='" + fingerPrint + '\'' +
                ", isAnim=" + isAnim +
                ", downloadCount=" + downloadCount +
                ", templateId='" + templateId + '\'' +
                ", size=" + size +
                ", createTime=" + createTime +
                '}';
    }
}
