/*
 * Keeps samples sorted by b, with ties in insertion order, and lets any number of them be active
 * at once. A sample counts as active while b <= nowUs < d. Queries scan from the front and stop at
 * the first sample whose b lies after the query time, which relies on that order.
 */
package app.subtitle;

import com.google.common.collect.O_2;
import com.google.common.collect.v_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 可重叠的字幕队列：同一时刻可以有多个字幕处于活动状态。
 */
final class OverlappingCueQueue implements CueQueue {
    
    /**
     * Used only in getCuesAt, where it is passed with the active samples to v_2.J before their a
     * values are gathered.
     */
    private static final O_2 ordering =
            O_2.d()
                    // 样本按触发时间排序
                    .h(sample -> ((q2.e_2) sample).b)
                    // 触发时间相同时，再按 c 排序
                    .a(O_2.d().i().h(sample -> ((q2.e_2) sample).c));
    private final List samples;
    
    public OverlappingCueQueue() {
        samples = new ArrayList<>();
    }
    
    /**
     * 添加字幕，并返回它在给定时间是否处于活动状态。
     */
    @Override
    public boolean addAndCheckActive(q2.e_2 sample, long nowUs) {
        E1.a_2.a(sample.b != -9223372036854775807L);
        E1.a_2.a(sample.c != -9223372036854775807L);
        // Unlike the non-overlapping queue, later samples never clear this flag, because
        // overlapping samples can all be active together.
        boolean active = sample.b <= nowUs && nowUs < sample.d;
        
        // 样本按触发时间升序存储
        for (int i = samples.size() - 1; i >= 0; i--) {
            if (sample.b >= ((q2.e_2) samples.get(i)).b) {
                // 如果样本在队列中比当前样本更早，则在它之后插入，以保持顺序
                samples.add(i + 1, sample);
                return active;
            }
        }
        
        // 现在基于我们见过的所有其他触发时间是最早的字幕。
        samples.add(0, sample);
        return active;
    }
    
    /**
     * 获取指定时间的有效字幕
     * 给定一个时间，找到所有在给定时间处于激活状态的字幕项目，排序后合并返回。
     */
    @Override
    public v_2 getCuesAt(long nowUs) {
        if (samples.isEmpty() || nowUs < ((q2.e_2) samples.get(0)).b) {
            return v_2.B();
        }
        
        List activeSamples = new ArrayList<>();
        
        for (int i = 0; i < samples.size(); i++) {
            q2.e_2 sample = (q2.e_2) samples.get(i);
            if (nowUs >= sample.b && nowUs < sample.d) {
                activeSamples.add(sample);
            }
            if (nowUs < sample.b) {
                // 后面的样本不会是活动的，因为它们还没有触发
                break;
            }
        }
        // Only the active samples are ordered, and each one's a goes into a single builder in that
        // order.
        activeSamples = v_2.J(ordering, activeSamples);
        v_2.a_2 cues = v_2.u();
        for (int i = 0; i < activeSamples.size(); i++) {
            cues.j(((q2.e_2) activeSamples.get(i)).a);
        }
        return cues.k();
    }
    
    @Override
    public long getPreviousCueTime(long nowUs) {
        if (samples.isEmpty() || nowUs < ((q2.e_2) samples.get(0)).b) {
            return -9223372036854775807L;
        }
        long previousCueTime = ((q2.e_2) samples.get(0)).b;
        
        for (int i = 0; i < samples.size(); i++) {
            long cue = ((q2.e_2) samples.get(i)).b;
            long heldUntil = ((q2.e_2) samples.get(i)).d;
            
            // Takes the latest of each ended sample's d and each started sample's b. For example,
            // with (b 0, d 50) and (b 20, d 200) at 100, the first sample gives 50, and max(50,
            // 20) keeps it at 50.
            if (heldUntil <= nowUs) {
                // 当前字幕不再保持活动，检查以前的结束次数。
                previousCueTime = Math.max(previousCueTime, heldUntil);
            } else if (cue <= nowUs) {
                previousCueTime = Math.max(previousCueTime, cue);
            } else {
                // cue 尚未触发
                break;
            }
        }
        
        return previousCueTime;
    }
    
    @Override
    public void clear() {
        samples.clear();
    }
    
    @Override
    public long getNextCueTime(long nowUs) {
        long nextCueTime = -9223372036854775807L;
        
        for (int i = 0; i < samples.size(); i++) {
            long cue = ((q2.e_2) samples.get(i)).b;
            long heldUntil = ((q2.e_2) samples.get(i)).d;
            
            // The result is the smallest d among active samples, or the b of the first sample that
            // has not started, whichever is earlier. For example, adding (300, 400) to the samples
            // above, at 100 the second sample's d of 200 wins over 300.
            if (nowUs >= cue && nowUs < heldUntil) {
                // 当前字幕处于活动状态，取其结束时间。
                nextCueTime = (nextCueTime == -9223372036854775807L)
                        ? heldUntil
                        : Math.min(nextCueTime, heldUntil);
            } else if (nowUs < cue) {
                nextCueTime = (nextCueTime == -9223372036854775807L)
                        ? cue
                        : Math.min(nextCueTime, cue);
                break;
            }
        }
        
        // The sentinel only marks that the loop found nothing; callers get Long.MIN_VALUE instead.
        return nextCueTime == -9223372036854775807L ? Long.MIN_VALUE : nextCueTime;
    }
    
    @Override
    public void discardBefore(long timeUs) {
        for (int i = 0; i < samples.size(); i++) {
            long myTime = ((q2.e_2) samples.get(i)).b;
            // Removes samples whose b and d both lie before timeUs, and stops at the first sample
            // whose b comes after it. Decrementing i revisits the index the removal shifted into.
            // With the samples above and timeUs 100, only (0, 50) is removed.
            if (timeUs > myTime && timeUs > ((q2.e_2) samples.get(i)).d) {
                samples.remove(i);
                --i;
            } else if (timeUs < myTime) {
                return;
            }
        }
    }
}
