/*
 * Callable that starts a new split-install session state from an install source, refusing when the
 * current session is still running.
 */
package app.state;

import com.google.android.play.core.splitinstall.SplitInstallException;
import install.InstallSource;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class SourceLoader implements Callable {
    public final SplitInstallSessionState state;
    public final InstallSource source;

    public SourceLoader(SplitInstallSessionState state, InstallSource source) {
        this.state = state;
        this.source = source;
    }

    @Override
    public final Object call() throws SplitInstallException {
        SplitInstallSessionState currentState = state;
        InstallSource apkSource = source;
        int marker = TagState.marker;
        int count = 1;
        int state = 1;
        // a new load is refused while the current state is unfinished
        if (currentState != null && !currentState.hasTerminalStatus()) {
            throw new SplitInstallException(-1);
        }

        // Session ids continue from the previous state: a terminal state with id 3 gives 4, and no
        // state gives 1.
        if (currentState != null) {
            count = currentState.sessionId() + 1;
        }

        long timestamp = 0;
        // The new state has status 1, zero third argument, zero bytes, the source's files as
        // module names and an empty language list.
        return SplitInstallSessionState.create(count, state, 0, timestamp, timestamp, apkSource.files(), new ArrayList());
    }
}
