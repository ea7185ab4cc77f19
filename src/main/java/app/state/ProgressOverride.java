package app.state;

import install.SessionState;

public final class ProgressOverride implements StateTransform {
    public final int progress;

    public ProgressOverride(int progress) {
        this.progress = progress;
    }

    @Override
    public final SessionState transform(SessionState currentState) {
        int newProgress = progress;
        int marker = TagState.marker;
        // Progress needs an existing session, so without one the result stays null.
        if (currentState == null) {
            return null;
        }
        // Stage is forced to 6 and the progress value goes into the completed slot, while the
        // other fields are kept.
        return SessionState.create(
                currentState.count(),
                6,
                newProgress,
                currentState.total(),
                currentState.loaded(),
                currentState.files(),
                currentState.failures()
        );
    }
}
