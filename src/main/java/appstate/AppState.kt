package appstate

import core.AppContext

/** Whether the home screen is alive in this process (the "main_actived" flag MainActivity keeps). */
class AppState {
    companion object {
        fun isActive(): Boolean = AppContext.get("main_actived") != null
    }
}
