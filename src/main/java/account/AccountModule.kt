package account

import com.calrolin.uc.UserCenter

/** The account module, set up by MainApplication.onCreate: reads the stored user once at start. */
object AccountModule {

    fun init() {
        UserCenter.getInstance()
    }
}
