/*
 * Wraps an OnlineSticker for mixing, so inherited methods that call overridden getters also
 * resolve against the wrapped sticker. For example, isTemplateSticker, isHdSticker,
 * isPrivateSticker, isStyleDiy, showDiy, the generate methods and getTargetId/getTargetExtras all
 * read wrapped values. supplyModel is not overridden and writes this object's own fields, so JSON
 * parsed into a Mix is invisible to the forwarding getters. Besides those listed in the class
 * comment, getAiTags, getAiDescription, getFullText, getIsFeature, getIsTg, getStyleContent and
 * getTelegramName also read this object's own fields. clone copies the mWrapper reference, so a
 * cloned Mix forwards to the same sticker.
 */
package com.bratelio.sticker.pojo;

import tenor.OnlineStickerApi;

import app.spread.SpreadHelper;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bratelio.sticker.moudle.maker.Material;

import java.util.Date;
import java.util.List;

/**
 * Pairs a wrapped OnlineSticker with a Material, mix text and an optional bitmap. Overridden
 * getters and setters forward to the wrapped sticker, so writes land there and are seen by
 * everyone holding it. Members not overridden use this object's own fields, which stay at their
 * defaults unless set on this object: getStrategy, getDiyFlag, getIsDelete, getcCount, getbCount
 * and toString. The same holds for getStickerTemplate, getRalreLin, isDeleteSticker and
 * getTargetStrategy, which read those fields.
 */
public class OnlineStickerMix extends OnlineSticker {
    @NonNull
    private OnlineSticker mWrapper;
    @NonNull
    private Material mMaterial;
    @NonNull
    private String mMixText;

    /**
     * Stays null until setMixBitmap is called.
     */
    private Bitmap mBitmap;

    /**
     * The implicit super() runs OnlineSticker's no-arg constructor, so this object's own fields
     * start at defaults with its own Extras and Rect, which the forwarding getters never expose.
     */
    public OnlineStickerMix(OnlineSticker sticker, Material mat, String mixText) {
        mWrapper = sticker;
        mMaterial = mat;
        mMixText = mixText;
    }

    @Override
    public int getAllowSearch() {
        return mWrapper.getAllowSearch();
    }

    @Override
    public int getAnim() {
        return mWrapper.getAnim();
    }

    @Override
    public Rect getArea() {
        return mWrapper.getArea();
    }

    @Override
    public int getArtist() {
        return mWrapper.getArtist();
    }

    @Override
    public String getAuthorAvatar() {
        return mWrapper.getAuthorAvatar();
    }

    @Override
    public String getAuthorId() {
        return mWrapper.getAuthorId();
    }

    @Override
    public String getAuthorName() {
        return mWrapper.getAuthorName();
    }

    @Override
    public String getAuthorTypeName() {
        return mWrapper.getAuthorTypeName();
    }

    @Override
    public String getClassification() {
        return mWrapper.getClassification();
    }

    @Override
    public long getContentLang() {
        return mWrapper.getContentLang();
    }

    @Override
    public String getCover() {
        return mWrapper.getCover();
    }

    @Override
    public long getCreateTime() {
        return mWrapper.getCreateTime();
    }

    @Override
    public List<String> getEmojis() {
        return mWrapper.getEmojis();
    }

    /**
     * Forwarding here means the inherited getTargetExtras also returns the wrapped sticker's
     * Extras, not the one created for this object.
     */
    @Override
    public Extras getExtras() {
        return mWrapper.getExtras();
    }

    @Override
    public long getFavor() {
        return mWrapper.getFavor();
    }

    @Override
    public String getId() {
        return mWrapper.getId();
    }

    @Override
    public String getInfo() {
        return mWrapper.getInfo();
    }

    @Override
    public int getIsHD() {
        return mWrapper.getIsHD();
    }

    @Override
    public int getIsTemplate() {
        return mWrapper.getIsTemplate();
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public Bitmap getMixBitmap() {
        return mBitmap;
    }

    public String getMixText() {
        return mMixText;
    }

    /**
     * The wrapped sticker's cover-then-original rule applies; this object's own cover and original
     * fields are ignored.
     */
    @Override
    public String getOriginal() {
        return mWrapper.getOriginal();
    }

    @Override
    public String getPortal() {
        return mWrapper.getPortal();
    }

    @Override
    public float getScore() {
        return mWrapper.getScore();
    }

    @Override
    public SpreadHelper.SpreadInfo getSdSpreadInfo() {
        return mWrapper.getSdSpreadInfo();
    }

    @Override
    public String getShareLink() {
        return mWrapper.getShareLink();
    }

    @Override
    public String getShortId() {
        return mWrapper.getShortId();
    }

    @Override
    public String getSignedUrl() {
        return mWrapper.getSignedUrl();
    }

    @Override
    public long getSize() {
        return mWrapper.getSize();
    }

    @Override
    public int getState() {
        return mWrapper.getState();
    }

    @Override
    public String getStyleId() {
        return mWrapper.getStyleId();
    }

    @Override
    public List<String> getTags() {
        return mWrapper.getTags();
    }

    @Override
    public String getTemplateId() {
        return mWrapper.getTemplateId();
    }

    @Override
    public String getTextField() {
        return mWrapper.getTextField();
    }

    @Override
    public String getThumb() {
        return mWrapper.getThumb();
    }

    /**
     * The whole fallback runs on the wrapped sticker, using its thumbnail and its getOriginal.
     */
    @Override
    public String getThumbWithSize(ThumbSize size) {
        return mWrapper.getThumbWithSize(size);
    }

    @Override
    public String getThumbnail() {
        return mWrapper.getThumbnail();
    }

    @Override
    public long getThumbup() {
        return mWrapper.getThumbup();
    }

    @Override
    public Date getUpdateTime() {
        return mWrapper.getUpdateTime();
    }

    @Override
    public String getUrl() {
        return mWrapper.getUrl();
    }

    @Override
    public int getVipLevel() {
        return mWrapper.getVipLevel();
    }

    @Override
    public long getdCount() {
        return mWrapper.getdCount();
    }

    @Override
    public long getlCount() {
        return mWrapper.getlCount();
    }

    @Override
    public long getrCount() {
        return mWrapper.getrCount();
    }

    @Override
    public long getsCount() {
        return mWrapper.getsCount();
    }

    @Override
    public boolean hadHdDiySpreadInfo() {
        // Checks the wrapped sticker's sdSpreadInfo; a value assigned directly to this object's
        // own field is not considered.
        return mWrapper.hadHdDiySpreadInfo();
    }

    @Override
    public boolean isArtist() {
        return mWrapper.isArtist();
    }

    @Override
    public boolean isValid() {
        return mWrapper.isValid();
    }

    @Override
    public long operate(OnlineStickerApi.StickerOperation operation, String others) {
        // Increments the wrapped sticker's counter and returns that counter's value from before
        // the increment; this object's own counters never change.
        return mWrapper.operate(operation, others);
    }

    @Override
    public void setAllowSearch(int allowSearch) {
        mWrapper.setAllowSearch(allowSearch);
    }

    @Override
    public void setAnim(int anim) {
        mWrapper.setAnim(anim);
    }

    @Override
    public void setArea(Rect area) {
        // Replaces the wrapped sticker's Rect reference; the Rect created for this object stays
        // unused.
        mWrapper.setArea(area);
    }

    @Override
    public void setArtist(int artist) {
        mWrapper.setArtist(artist);
    }

    @Override
    public void setAuthorAvatar(String authorAvatar) {
        mWrapper.setAuthorAvatar(authorAvatar);
    }

    @Override
    public void setAuthorId(String authorId) {
        mWrapper.setAuthorId(authorId);
    }

    @Override
    public void setAuthorName(String authorName) {
        mWrapper.setAuthorName(authorName);
    }

    @Override
    public void setClassification(String classification) {
        mWrapper.setClassification(classification);
    }

    @Override
    public void setContentLang(long contentLang) {
        mWrapper.setContentLang(contentLang);
    }

    @Override
    public void setCover(String cover) {
        mWrapper.setCover(cover);
    }

    @Override
    public void setEmojis(List<String> emojis) {
        mWrapper.setEmojis(emojis);
    }

    @Override
    public void setFavor(long favor) {
        mWrapper.setFavor(favor);
    }

    @Override
    public void setId(String id) {
        mWrapper.setId(id);
    }

    @Override
    public void setInfo(String info) {
        mWrapper.setInfo(info);
    }

    @Override
    public void setIsHD(int isHD) {
        mWrapper.setIsHD(isHD);
    }

    @Override
    public void setIsTemplate(int isTemplate) {
        mWrapper.setIsTemplate(isTemplate);
    }

    /**
     * Stored on this object only; the wrapped sticker is unaffected.
     */
    public void setMixBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setMixText(String mixText) {
        mMixText = mixText;
    }

    @Override
    public void setOriginal(String original) {
        // Lands on the wrapped sticker, where it still only shows through getOriginal when that
        // sticker's cover is empty.
        mWrapper.setOriginal(original);
    }

    @Override
    public void setPortal(String portal) {
        mWrapper.setPortal(portal);
    }

    @Override
    public void setScore(float score) {
        mWrapper.setScore(score);
    }

    @Override
    public void setSdSpreadInfo(SpreadHelper.SpreadInfo sdSpreadInfo) {
        mWrapper.setSdSpreadInfo(sdSpreadInfo);
    }

    @Override
    public void setShareLink(String shareLink) {
        mWrapper.setShareLink(shareLink);
    }

    @Override
    public void setShortId(String shortId) {
        mWrapper.setShortId(shortId);
    }

    @Override
    public void setSignedUrl(String signedUrl) {
        mWrapper.setSignedUrl(signedUrl);
    }

    @Override
    public void setSize(long size) {
        mWrapper.setSize(size);
    }

    @Override
    public void setState(int state) {
        mWrapper.setState(state);
    }

    @Override
    public void setStyleId(String styleId) {
        mWrapper.setStyleId(styleId);
    }

    @Override
    public void setTags(List<String> tags) {
        mWrapper.setTags(tags);
    }

    @Override
    public void setTemplateId(String templateId) {
        mWrapper.setTemplateId(templateId);
    }

    @Override
    public void setTextField(String textField) {
        mWrapper.setTextField(textField);
    }

    @Override
    public void setThumbnail(String thumbnail) {
        mWrapper.setThumbnail(thumbnail);
    }

    @Override
    public void setThumbup(long thumbup) {
        mWrapper.setThumbup(thumbup);
    }

    @Override
    public void setUpdateTime(Date updateTime) {
        mWrapper.setUpdateTime(updateTime);
    }

    @Override
    public void setValid(boolean valid) {
        mWrapper.setValid(valid);
    }

    @Override
    public void setVipLevel(int vipLevel) {
        mWrapper.setVipLevel(vipLevel);
    }

    /**
     * The counter setters write into the wrapped sticker, matching operate, which also increments
     * the wrapped counters.
     */
    @Override
    public void setdCount(long dCount) {
        mWrapper.setdCount(dCount);
    }

    @Override
    public void setlCount(long lCount) {
        mWrapper.setlCount(lCount);
    }

    @Override
    public void setrCount(long rCount) {
        mWrapper.setrCount(rCount);
    }

    @Override
    public void setsCount(long sCount) {
        mWrapper.setsCount(sCount);
    }
}
