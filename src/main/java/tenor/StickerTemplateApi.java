/*
 * Fetches a sticker template's editor data synchronously. fetchTemplate issues the GET and waits
 * on a latch with a count of one for the callback. It then returns what parseTemplate built from
 * the response JSON. parseTemplate hands the model parser its own Gson instance.
 */
package tenor;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calrolin.common.data.ModelParser;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.pojo.OnlineStickerTemplate;
import com.bratelio.sticker.utils.ThreadUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.sticker5.ServiceLocator;
import remoteconfig.AppConfig;
import log.Logger2;

public abstract class StickerTemplateApi {
    public static OnlineStickerTemplate parseTemplate(String json) {
        // The exclusion strategy skips no field and no class, so only Gson's built-in rules decide
        // which fields are mapped.
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class clazz) {
                        return false;
                    }
                })
                .create();

        return ModelParser.createModel(json, OnlineStickerTemplate.class, gson);
    }

    /**
     * Blocks the calling thread for up to 10 seconds and returns the holder's value, which is set
     * only after a successful parse. Every callback path counts the latch down, so the wait ends
     * as soon as the request settles.
     */
    public static OnlineStickerTemplate fetchTemplate(final String templateId) {
        Map<String, Object> headers = new HashMap<>();
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            AppConfig config = ServiceLocator.getService(AppConfig.class);
            headers.put("client_ver", config.getClientVersion());
        }
        final ThreadUtils.Latch latch = ThreadUtils.newLatch(1);
        final ThreadUtils.ValueHolder holder = new ThreadUtils.ValueHolder();
        HttpApiHelper.get("/r/s/stickerStyles/{stickerId}/editor", headers,
                Collections.singletonMap("stickerId", templateId), false, 0L, new ResultCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        try {
                            OnlineStickerTemplate data = parseTemplate(result.getContent());
                            holder.setValue(data);
                            latch.countDown();
                        } catch (Throwable e) {
                            latch.countDown();
                            Logger2.warn("Api.Http.Style", "error ", e);
                        }
                    }

                    @Override
                    public void onFailure(Result result) {
                        latch.countDown();
                    }
                });
        // If the wait times out, a late callback may still fill the holder, but that value is not
        // returned.
        latch.awaitTimeout(10 * 1000L);
        return (OnlineStickerTemplate) holder.getValue();
    }

}
