/*
 * Keeps samples in one list ordered by b, with ties in insertion order, and treats at most one
 * sample as showing at a time. That sample is the last one whose b is at or before the query time,
 * unless its d is set and already reached. A d equal to -9223372036854775807L leaves a sample
 * open-ended. getPreviousCueTime returns that same value for no time, while getNextCueTime returns
 * Long.MIN_VALUE.
 */
package app.subtitle;

import com.google.common.collect.B_2;
import com.google.common.collect.v_2;

import java.util.ArrayList;

final class NonOverlappingCueQueue implements CueQueue {
    
    private final ArrayList samples;
    
    public NonOverlappingCueQueue() {
        samples = new ArrayList<>();
    }
    
    /**
     * Scans linearly for the first sample whose b is greater than startTime. A sample with b equal
     * to startTime counts as before it, so index - 1 is the latest sample starting at or before
     * startTime.
     */
    private int findInsertionIndex(long startTime) {
        for (int i = 0; i < samples.size(); i++) {
            if (startTime < ((q2.e_2) samples.get(i)).b) {
                return i;
            }
        }
        return samples.size();
    }
    
    @Override
    public boolean addAndCheckActive(q2.e_2 item, long nowUs) {
        E1.a_2.a(item.b != -9223372036854775807L);
        boolean result;
        if (item.b <= nowUs) {
            result = item.d == -9223372036854775807L || nowUs < item.d;
        } else {
            result = false;
        }
        
        // Scans from the end to insert after the last sample whose b is not greater than item.b.
        // Any later-starting sample passed along the way whose b is at or before nowUs would be
        // the one shown, so the result turns false. For example, with a sample at b=100, adding
        // one with b=50 at nowUs=150 returns false.
        for (int i = samples.size() - 1; i >= 0; i--) {
            if (item.b >= ((q2.e_2) samples.get(i)).b) {
                // 找到插入位置
                samples.add(i + 1, item);
                return result;
            }
            if (((q2.e_2) samples.get(i)).b <= nowUs) result = false;
        }
        // 新字幕的开始时间最早，插入队首。
        samples.add(0, item);
        return result;
    }
    
    @Override
    public v_2 getCuesAt(long nowUs) {
        int index = findInsertionIndex(nowUs);
        if (index == 0) {
            return v_2.B();
        }
        q2.e_2 item = (q2.e_2) samples.get(index - 1);
        
        // Example with samples at b 0 (d 50) and b 100: at 70 the latest started sample has
        // already ended, so the result is empty; at 120 the second sample's a is returned.
        if (item.d != -9223372036854775807L && nowUs >= item.d) {
            // 该字幕已结束。
            return v_2.B();
        }
        
        return item.a;
    }
    
    @Override
    public long getPreviousCueTime(long nowUs) {
        if (this.samples.isEmpty() || nowUs < ((q2.e_2) this.samples.get(0)).b) {
            return -9223372036854775807L;
        }
        
        for (int cueIndex = 1; cueIndex < this.samples.size(); cueIndex++) {
            long cueTimeUs = ((q2.e_2) this.samples.get(cueIndex)).b;
            
            if (nowUs == cueTimeUs) {
                return cueTimeUs;
            }
            // With the same samples at 70, the first sample ended at 50, so 50 is returned rather
            // than its b of 0.
            if (nowUs < cueTimeUs) {
                q2.e_2 item = (q2.e_2) this.samples.get(cueIndex - 1);
                
                if (item.d != -9223372036854775807L && item.d <= nowUs) {
                    return item.d;
                } else {
                    return item.b;
                }
            }
        }
        
        q2.e_2 item = (q2.e_2) B_2.d(samples);
        if (item.d != -9223372036854775807L && nowUs >= item.d) {
            // 最后一个字幕已结束
            return item.d;
        }
        
        // 返回最后一个字幕的开始时间。
        return item.b;
    }
    
    @Override
    public void clear() {
        samples.clear();
    }
    
    @Override
    public long getNextCueTime(long nowUs) {
        if (samples.isEmpty()) {
            return Long.MIN_VALUE;
        }
        
        if (nowUs < ((q2.e_2) samples.get(0)).b) {
            // 列表中的第一个字幕尚未活动，因此这是下一个。
            return ((q2.e_2) samples.get(0)).b;
        }
        
        for (int cueIndex = 1; cueIndex < samples.size(); cueIndex++) {
            q2.e_2 item = (q2.e_2) samples.get(cueIndex);
            
            if (nowUs < item.b) {
                // 若前一个字幕在此字幕开始之前结束，则先返回其结束时间。
                long previousEnd = ((q2.e_2) samples.get(cueIndex - 1)).d;
                // With those samples, time 20 gives 50, the first sample's end, and time 70 gives
                // 100.
                if (previousEnd != -9223372036854775807L && previousEnd > nowUs && previousEnd < item.b) {
                    return previousEnd;
                }
                return item.b;
            }
        }
        
        // 我们已经用完了字幕，看看最后一个是否有结束时间。
        long lastEnd = ((q2.e_2) B_2.d(samples)).d;
        if (lastEnd != -9223372036854775807L && nowUs < lastEnd) {
            return lastEnd;
        }
        
        return Long.MIN_VALUE;
    }
    
    @Override
    public void discardBefore(long timeUs) {
        // Drops every cue before the latest one starting at or before timeUs, which may still be
        // showing, using the same tie rule as findInsertionIndex.
        int index = findInsertionIndex(timeUs);
        if (index > 1) {
            samples.subList(0, index - 1).clear();
        }
    }
    
}
