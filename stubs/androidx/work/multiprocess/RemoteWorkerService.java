// Stand-in for androidx.work:work-multiprocess's RemoteWorkerService, which Maven Central does not serve.
// Callers only name the class (app/priviza/PriviZaHelper.kt passes its name to RemoteListenableWorker);
// this stand-in hosts no remote workers: binding to it yields no binder.
package androidx.work.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteWorkerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
