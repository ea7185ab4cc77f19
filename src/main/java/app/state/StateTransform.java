package app.state;

import install.SessionState;

/**
 * Maps one session snapshot to the next; every implementation here accepts a null snapshot.
 */
interface StateTransform {
    SessionState transform(SessionState snapshot);
}
