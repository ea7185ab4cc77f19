package base;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bratelio.sticker.moudle.main.config.Tab;

/**
 * Base of the app's page fragments. A page carries the title its host shows (toolbar or pager
 * tab), a page name for analytics, and, when it stands for a configured tab, that Tab and its key.
 */
public abstract class BaseFragment extends Fragment {

    private String title;
    private String tabTitle;
    private String tabKey;
    private String pageName;
    private Tab tab;
    private boolean televisionUi;
    /** Where the host was opened from (its page id), passed down to every page. */
    private String source;
    /** The page id the host asks this page to open at first, when it holds pages of its own. */
    public String defaultPageId;

    /** The title set for the page, else the title of its tab. */
    public String getTitle() {
        return title != null ? title : tabTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

    public String getTabKey() {
        return tabKey;
    }

    public void setTabKey(String tabKey) {
        this.tabKey = tabKey;
    }

    public void setPageKey(String key) {
        setTabKey(key);
    }

    /** The tab's name for analytics: its key. */
    public String getTabName() {
        return tabKey;
    }

    /** True when pageId is this page's tab key or the key of a tab nested under its tab. */
    public boolean matchesPageId(String pageId) {
        return pageId != null && (pageId.equals(tabKey) || containsKey(tab, pageId));
    }

    private static boolean containsKey(Tab tab, String key) {
        if (tab == null || tab.getChildren() == null) return false;
        for (Tab child : tab.getChildren()) {
            if (key.equals(child.getKey()) || containsKey(child, key)) return true;
        }
        return false;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /** Where events of this page come from: its tab key, else its page name. */
    public String getPortal() {
        return !TextUtils.isEmpty(tabKey) ? tabKey : pageName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTab(Tab tab) {
        bindTab(tab);
    }

    /** Takes the tab's key and title; subclasses that keep the tab override this. */
    public void bindTab(Tab tab) {
        this.tab = tab;
        setTabKey(tab.getKey());
        setTabTitle(tab.getTitle());
    }

    /** The tab this page was built for, or null. */
    public Tab pageConfig() {
        return tab;
    }

    public void setTelevisionUi(boolean televisionUi) {
        this.televisionUi = televisionUi;
    }

    /** Whether the host lays out for a television; child tabs are created the same way. */
    public boolean getTabParams() {
        return televisionUi;
    }

    /** The page is the one on screen: resumed (a pager resumes only its current page) and not hidden. */
    public boolean isTabActive() {
        return isResumed() && !isHidden();
    }

    /** Gives the page the first say on a back press; true when it consumed it. */
    public boolean interceptBack() {
        return false;
    }
}
