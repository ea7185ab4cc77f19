/*
 * Saves user tags to the "custom_tags" list in PreferenceStore and reads them back together with
 * the preset tags from AppConfig.
 */
package app.sticker;

import app.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import remoteconfig.AppConfig;
import app.sticker5.ServiceLocator;

/**
 * 自定义标签存储
 */
public abstract class CustomTagStore {
    
    public static void saveCustomTags(String... tags) {
        PreferenceStore.getInstance().addToList("custom_tags", tags);
    }
    
    public static List loadCustomTags() {
        String[] tags = PreferenceStore.getInstance().getStringArray("custom_tags");
        List customTags = new ArrayList(Arrays.asList(tags));
        // The saved tags are reversed first and AppConfig's preset tags are appended after them,
        // so the custom tags lead the returned list in the reverse of their stored order.
        Collections.reverse(customTags);
        
        AppConfig config = ServiceLocator.getService(AppConfig.class);
        List configTags = config.getPresetTags();
        customTags.addAll(configTags);
        
        return customTags;
    }
}
