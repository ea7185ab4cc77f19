/*
 * Holds a sticker found on the web as a pair of addresses, url and webUrl, and url is the identity
 * that equals and hashCode use. Changing url while the object sits in a hash set or map moves it
 * to a different hash bucket, so the url should stay fixed while the object is stored.
 */
package com.bratelio.sticker.pojo;

import androidx.annotation.Nullable;

import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.utils.StringUtils;

public class WebSticker extends ModelParser {

    private String url;
    private String webUrl;

    public WebSticker(String url) {
        this.url = url;
    }

    /**
     * Equality rests on url alone, and webUrl plays no part. All instances with a
     * null or empty url hash to 0 and are equal to one another.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof WebSticker)) {
            return false;
        }
        String otherUrl = ((WebSticker) obj).url;
        if (StringUtils.isEmpty(url)) {
            return StringUtils.isEmpty(otherUrl);
        }
        return url.equals(otherUrl);
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public int hashCode() {
        if (StringUtils.isEmpty(url)) {
            return 0;
        } else {
            return url.hashCode();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public String toString() {
        return "WebSticker{" +
                "url='" + url + '\'' +
                ", webUrl='" + webUrl + '\'' +
                '}';
    }
}
