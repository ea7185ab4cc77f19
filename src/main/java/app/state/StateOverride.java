/*
 * State transform that overrides chosen fields of a split-install session state, letting each
 * nullable field fall back to the current value.
 */
package app.state;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import java.util.ArrayList;
import java.util.List;

public final class StateOverride implements StateTransform {
    public final Integer remaining;
    public final int stage;
    public final int completed;
    public final Long total;
    public final Long loaded;
    public final List files;
    public final List failures;

    public StateOverride(Integer remaining, int stage, int completed, Long total, Long loaded, List files, List failures) {
        this.remaining = remaining;
        this.stage = stage;
        this.completed = completed;
        this.total = total;
        this.loaded = loaded;
        this.files = files;
        this.failures = failures;
    }

    @Override
    public final SplitInstallSessionState transform(SplitInstallSessionState currentState) {
        Integer newRemaining = remaining;
        int newStage = stage;
        int newCompleted = completed;
        Long newTotal = total;
        Long newLoaded = loaded;
        List newFiles = files;
        List newFailures = failures;
        int marker = TagState.marker;

        // A missing current state is replaced by one with all numbers zero and empty lists, so the
        // fallbacks below never read null.
        if (currentState == null) {
            currentState = SplitInstallSessionState.create(0, 0, 0, 0L, 0L, new ArrayList<>(), new ArrayList<>());
        }

        // Stage and completed are plain ints and always override; total feeds the fourth argument
        // and loaded the fifth, each falling back to that same slot of the current state. Example:
        // remaining null with current session id 5 keeps id 5, while files null keeps the current
        // module names.
        return SplitInstallSessionState.create(
                newRemaining == null ? currentState.sessionId() : newRemaining.intValue(),
                newStage,
                newCompleted,
                newTotal == null ? currentState.bytesDownloaded() : newTotal.longValue(),
                newLoaded == null ? currentState.totalBytesToDownload() : newLoaded.longValue(),
                newFiles == null ? currentState.moduleNames() : newFiles,
                newFailures == null ? currentState.languages() : newFailures
        );
    }
}
