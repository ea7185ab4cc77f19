/*
 * Builds the default collector list for Stats: Firebase, then Flurry in the main process only,
 * then Facebook.
 */
package analytics;

import android.content.Context;

import collector.StatsCollector;

import com.bratelio.sticker.initializer.ProcessState;

import java.util.ArrayList;
import java.util.List;

public final class DefaultCollectorProvider implements CollectorProvider {

    @Override
    public List createCollectors(Context ctx) {
        List<StatsCollector> result = new ArrayList<>();
        // Firebase and Flurry share one try block, so if the Firebase constructor throws, Flurry
        // is skipped as well; Facebook has its own block, and the list may end up empty.
        try {
            result.add(new FirebaseCollector(true, true));
            if (ProcessState.isMainProcess(ctx)) {
                result.add(new FlurryCollector(true, true));
            }
        } catch (Exception e) {
        }

        try {
            result.add(new FacebookCollector(true, true));
        } catch (Exception e) {
        }
        return result;
    }
}
