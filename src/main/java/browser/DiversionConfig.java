/*
 * Parses a JSON string into a read-only dialog config (title, subtitle, link, button text,
 * cancelable flag, cold-show count), returning null rather than a partial object when the input is
 * empty, malformed or yields no link. A weighted package pick from the linkV2 object, when
 * non-empty, overrides the plain link with one built by GooglePlayHelper.
 */
package browser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.diversion.DiversionManager;
import app.diversion.GooglePlayHelper;

public class DiversionConfig {
    private String version = "1";
    private String title = "";
    private String subtitle = "";
    private String link = "";
    private String buttonText = "Ok";
    private Boolean cancelable = false;
    private int coldShowCount;

    /**
     * Private so that instances come only from parse.
     */
    private DiversionConfig() {

    }

    public static DiversionConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DiversionConfig diversion;
        try {
            diversion = new DiversionConfig();
            JSONObject jsonObject = new JSONObject(json);
            diversion.version = jsonObject.optString("version", "1");
            diversion.title = jsonObject.optString("title");
            diversion.subtitle = jsonObject.optString("subtitle");
            diversion.cancelable = jsonObject.optBoolean("cancelable");
            diversion.link = jsonObject.optString("link");
            // An absent coldShowCount becomes Integer.MAX_VALUE, not the field's 0.
            diversion.coldShowCount = jsonObject.optInt("coldShowCount", Integer.MAX_VALUE);
            // a non-empty pick from linkV2 replaces the plain link
            JSONObject linkV2 = jsonObject.optJSONObject("linkV2");
            String pkg = DiversionManager.INSTANCE.pickWeightedPackage(linkV2);
            if (!TextUtils.isEmpty(pkg)) {
                diversion.link = GooglePlayHelper.linkBuilder().withPackageName(pkg).withSource("Diversion").build();
            }
            // Checked before buttontext is read, so a missing link returns null without reading
            // the rest.
            if (TextUtils.isEmpty(diversion.link)) return null;
            // The key is lowercase "buttontext"; when it is absent optString returns an empty
            // string, which replaces the "Ok" field default.
            diversion.buttonText = jsonObject.optString("buttontext");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return diversion;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getColdShowCount() {
        return coldShowCount;
    }

    public String getLink() {
        return link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
