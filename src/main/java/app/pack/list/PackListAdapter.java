package app.pack.list;

import android.view.LayoutInflater;

import com.bratelio.sticker.moudle.main.config.Tab;

/**
 * Adapter of an online pack list tab: the rows of StickerListAdapter in the tab's layout type,
 * together with the list key and the tab it shows.
 */
public class PackListAdapter extends StickerListAdapter {
    private String listKey;
    private boolean debugMode;
    private Tab tabConfig;

    public PackListAdapter(LayoutInflater layoutInflater, PackAdCallback packAdCallback) {
        super(layoutInflater, packAdCallback);
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setTabConfig(Tab tabConfig) {
        this.tabConfig = tabConfig;
    }

    /** The tab's uiStyle; it picks the row layout of every online pack. */
    public void setLayoutType(int layoutType) {
        setDisplayMode(layoutType);
    }
}
