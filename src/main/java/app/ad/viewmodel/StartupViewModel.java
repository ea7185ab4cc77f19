/*
 * Holds launch actions: prepareLaunch clears the stored authorization, resets the auth time and
 * then requests API authorization, in that order; initSplash erases user data.
 */
package app.ad.viewmodel;

import androidx.lifecycle.ViewModel;

import com.calrolin.uc.UserCenter;

import tenor.UserApi;

public final class StartupViewModel extends ViewModel {

    public final void prepareLaunch() {
        UserCenter.getInstance().clearAuthorization();
        UserCenter.getInstance().resetAuthTime();
        UserCenter.getInstance().getApiAuthorization();
    }

    public final void initSplash() {
        UserApi.eraseUserData();
    }
}
