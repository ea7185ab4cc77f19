package app.state;

import core.TaskRunner;
import install.InstallSource;
import install.SessionState;

public final class StateUpdater implements StateTransform {
    public final InstallSource source;

    public StateUpdater(InstallSource source) {
        this.source = source;
    }

    @Override
    public final SessionState transform(SessionState currentState) {
        InstallSource source = this.source;
        // The load runs through TaskRunner, and its result must be a SessionState or this cast
        // throws.
        return (SessionState) TaskRunner.run(new SourceLoader(currentState, source));
    }
}
