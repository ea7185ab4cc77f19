/*
 * State transform that rebuilds a Play Core split-install session state with status 6 and the
 * stored value, keeping everything else from the current state.
 */
package app.state;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

public final class ProgressOverride implements StateTransform {
    public final int progress;

    public ProgressOverride(int progress) {
        this.progress = progress;
    }

    @Override
    public final SplitInstallSessionState transform(SplitInstallSessionState currentState) {
        int newProgress = progress;
        int marker = TagState.marker;
        // With no current state there is nothing to copy, so the transform yields null rather than
        // a new state.
        if (currentState == null) {
            return null;
        }
        // Session id, both byte counts, module names and languages are copied; only the status and
        // third argument of create change.
        return SplitInstallSessionState.create(
                currentState.sessionId(),
                6,
                newProgress,
                currentState.bytesDownloaded(),
                currentState.totalBytesToDownload(),
                currentState.moduleNames(),
                currentState.languages()
        );
    }
}
