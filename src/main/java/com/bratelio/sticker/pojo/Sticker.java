/*
 * Represents one sticker image inside a pack through its file name, its emoji tags and its byte
 * size. Instances come from JSON through fromJson, from a Parcel through CREATOR, or from the
 * constructors, and the image-and-emoji constructor fills in a default emoji from
 * LocalStickerHelper when none are given. writeToParcel and the Parcel constructor must keep the
 * same field order, and the transient Extras is never parceled, so it is fresh after a round trip.
 */
package com.bratelio.sticker.pojo;

import app.sticker2.LocalStickerHelper;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratelio.sticker.utils.StringUtils;
import com.bratelio.sticker.utils.CollectionUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sticker implements Parcelable {

    private static final String TAG = "Sticker";

    String imageFileName;
    List<String> emojis = new ArrayList<>();    //标签
    long size;
    private transient Extras mExtras = new Extras();

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    protected Sticker() {
    }

    public Sticker(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        // A fallback emoji is looked up for the file name only when the given list is null or
        // empty; if that lookup also comes back empty, emojis keeps the caller's list, which may
        // be null.
        if (CollectionUtils.isEmpty(emojis)) {
            String emotionEmoji = LocalStickerHelper.getEmotionEmoji(imageFileName);
            if (!StringUtils.isEmpty(emotionEmoji)) {
                this.emojis = new ArrayList<>();
                this.emojis.add(emotionEmoji);
            }
        }
    }

    protected Sticker(Parcel in) {
        this.imageFileName = in.readString();
        this.emojis = in.createStringArrayList();
        this.size = in.readLong();
    }

    /**
     * Reads image_file and the emojis array, and a missing emojis array yields an empty list
     * rather than null. size is not read, so it stays 0.
     */
    public static Sticker fromJson(JSONObject item) {
        Sticker sticker = new Sticker();
        sticker.setImageFileName(item.optString("image_file"));

        JSONArray emojisJSONArray = item.optJSONArray("emojis");
        sticker.emojis = new ArrayList<>();
        for (int i = 0; emojisJSONArray != null && i < emojisJSONArray.length(); i++) {
            sticker.getEmojis().add(emojisJSONArray.optString(i));
        }
        return sticker;
    }

    public List<String> getEmojis() {
        return emojis;
    }

    public Extras getExtras() {
        return mExtras;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public long getSize() {
        return size;
    }

    /**
     * Takes an Object so untyped values can be passed, and anything that is not a List is ignored.
     * The elements are copied into the existing emojis list, so the caller's list is not kept, and
     * every element must be a String.
     */
    public void setEmojis(Object emojis) {
        if (emojis instanceof List) {
            if (this.emojis == null) {
                this.emojis = new ArrayList<>();
            }
            this.emojis.clear();
            this.emojis.addAll((List<? extends String>) emojis);
        }
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    @Override
    public String toString() {
        return "Sticker{" +
                "imageFileName='" + imageFileName + '\'' +
                ", emojis=" + emojis +
                ", size=" + size +
                '}';
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageFileName);
        dest.writeStringList(this.emojis);
        dest.writeLong(this.size);
    }
}
