/*
 * Binder interface for asking the service with the finsky external-referrer descriptor for install
 * referrer details. Stub.asInterface gives back the local object when the binder lives in this
 * process. Otherwise it wraps the binder in Proxy2. Proxy2 writes the request Bundle into a
 * parcel, sends it with transact from ProxyBase, and reads a Bundle from the reply.
 */
package app.installreferrer;

import binder.BinderBase;
import binder.ParcelHelper;
import binder.ProxyBase;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends BinderBase implements InstallReferrerService {
        public static InstallReferrerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder is local and registered
            // under this descriptor.
            IInterface iin = obj.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (iin == null || !(iin instanceof InstallReferrerService)) {
                // Any remote binder, or a local one of another type, is reached through the proxy
                // instead.
                return new Proxy2(obj);
            }
            return (InstallReferrerService) iin;
        }

        public static class Proxy2 extends ProxyBase implements InstallReferrerService {
            Proxy2(IBinder remote) {
                super(remote);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel obtain = obtainParcel();
                ParcelHelper.writeBundle(obtain, bundle);
                Parcel localParcel = transact(obtain);
                // The reply is read with Bundle.CREATOR before it is recycled, because a recycled
                // parcel must not be read again.
                Bundle bundle1 = (Bundle) ParcelHelper.readParcelable(localParcel, Bundle.CREATOR);
                localParcel.recycle();
                return bundle1;
            }
        }
    }
}
