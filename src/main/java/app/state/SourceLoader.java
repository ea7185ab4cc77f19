package app.state;

import install.InstallException;
import install.InstallSource;
import install.SessionState;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Starts a fresh session from the source, numbering it one past the previous count, or 1 with no
 * previous state.
 */
public final class SourceLoader implements Callable {
    public final SessionState state;
    public final InstallSource source;

    public SourceLoader(SessionState state, InstallSource source) {
        this.state = state;
        this.source = source;
    }

    @Override
    public final Object call() throws InstallException {
        SessionState currentState = state;
        InstallSource apkSource = source;
        int marker = TagState.marker;
        int count = 1;
        int state = 1;
        // a new load is refused while the current state is unfinished
        if (currentState != null && !currentState.isFinished()) {
            throw new InstallException(-1);
        }

        if (currentState != null) {
            // For example, a finished state with count 3 yields a new state with count 4.
            count = currentState.count() + 1;
        }

        long timestamp = 0;
        // Progress and totals start at zero and failures start empty, and a null source throws
        // here.
        return SessionState.create(count, state, 0, timestamp, timestamp, apkSource.files(), new ArrayList());
    }
}
