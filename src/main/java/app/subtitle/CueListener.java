package app.subtitle;

import java.util.List;

/**
 * Cue 监听器
 */
public interface CueListener {
    
    /**
     * 字幕变化时调用。
     */
    void onCues(List cues);
    
    /**
     * 字幕变化时调用。
     *
     * @param cueGroup 现在应该显示的字幕。
     */
    void onCues(androidx.media3.common.text.CueGroup cueGroup);
}
