/*
 * Install callback bound to one TagState and its pending and completed lists, timestamp and
 * extras, routing each event to a static TagState method.
 */
package app.state;

import install.AdPlacement;

import java.util.List;

final class CompletionListener implements AdPlacement {
    final TagState owner;
    final List pending;
    final List completed;
    final long timestamp;
    final boolean ready;
    final List extras;

    CompletionListener(TagState owner, List pending, List completed, long timestamp, boolean ready, List extras) {
        this.owner = owner;
        this.pending = pending;
        this.completed = completed;
        this.timestamp = timestamp;
        this.ready = ready;
        this.extras = extras;
    }

    /**
     * Finishing hands the captured lists and timestamp back to TagState.finish for the same owner.
     */
    @Override
    public final void onFinish() {
        TagState.finish(owner, pending, completed, timestamp);
    }

    /**
     * The failure code is passed through unchanged, together with the fixed status 6, to
     * TagState.setStatus.
     */
    @Override
    public final void onFailure(int state) {
        TagState.setStatus(owner, 6, state);
    }

    /**
     * Proceeding only happens when the listener was created with ready false; a ready listener
     * ignores onProceed.
     */
    @Override
    public final void onProceed() {
        if (!ready) {
            TagState.proceed(owner, extras, pending, completed, timestamp, true);
        }
    }
}
