/*
 * The contract that NonOverlappingCueQueue and OverlappingCueQueue implement: storing timed
 * samples, finding what is active at a time, finding neighbouring change times, and dropping old
 * samples.
 */
package app.subtitle;

import com.google.common.collect.v_2;

/**
 * 字幕队列接口
 */
interface CueQueue {
    
    /**
     * 添加字幕，并返回它在给定时间是否处于活动状态
     */
    boolean addAndCheckActive(q2.e_2 cue, long timeUs);
    
    /**
     * 获取指定时间的有效字幕
     */
    v_2 getCuesAt(long timeUs);
    
    /**
     * 获取前一个字幕可能发生的时间
     */
    long getPreviousCueTime(long timeUs);
    
    void clear();
    
    /**
     * 获取下一个字幕可能发生的时间
     */
    long getNextCueTime(long timeUs);
    
    void discardBefore(long timeUs);
}
