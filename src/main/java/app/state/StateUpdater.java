/*
 * State transform that starts a new session for an install source by running a SourceLoader
 * through TaskRunner.
 */
package app.state;

import core.TaskRunner;
import install.InstallSource;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;

public final class StateUpdater implements StateTransform {
    public final InstallSource source;

    public StateUpdater(InstallSource source) {
        this.source = source;
    }

    @Override
    public final SplitInstallSessionState transform(SplitInstallSessionState currentState) {
        InstallSource source = this.source;
        // The loader's result is returned cast to a session state, with TaskRunner.run doing the
        // actual call.
        return (SplitInstallSessionState) TaskRunner.run(new SourceLoader(currentState, source));
    }
}
