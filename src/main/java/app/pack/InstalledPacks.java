/*
 * Lazily created singleton that sorts the app family package ids from remote config into installed
 * and missing lists; load fills the lists, and isInstalled and getInstalledIds read them.
 */
package app.pack;

import core.AppContext;

import app.config2.RemoteConfigLoader;

import com.bratelio.sticker.R;
import com.bratelio.sticker.utils.PackageUtils;

import java.util.LinkedList;
import java.util.List;

public class InstalledPacks {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile InstalledPacks instance;

    private List<String> allIds = new LinkedList<>();
    private List<String> installedIds = new LinkedList<>();
    private List<String> missingIds = new LinkedList<>();

    private InstalledPacks(){}

    public static InstalledPacks getInstance() {
        if (instance == null) {
            synchronized (InstalledPacks.class) {
                if (instance == null) {
                    instance = new InstalledPacks();
                }
            }
        }
        return instance;
    }

    public String getTitle() {
        return AppContext.get().getString(R.string.tab_category);
    }

    public List<String> getInstalledIds() {
        return installedIds;
    }

    /**
     * Each call appends to the existing lists without clearing them, and any exception ends the
     * scan quietly, leaving the lists partly filled.
     */
    public void load() {
        try {
            allIds.addAll(RemoteConfigLoader.getInstance().getAppFamilyPackages());
            for (String id : allIds) {
                if(PackageUtils.isPackageInstalled(AppContext.get(), id)) {
                    installedIds.add(id);
                } else {
                    missingIds.add(id);
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean isInstalled(String packageId) {
        return installedIds.contains(packageId);
    }
}
