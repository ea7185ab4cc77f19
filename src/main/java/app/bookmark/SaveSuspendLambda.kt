/*
 * Suspending helper that persists the bookmark edit state via `persist()`.
 */
package app.bookmark

internal suspend fun saveSuspend(state: BookmarkEditState) {
    state.persist()
}
