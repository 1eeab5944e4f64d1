// Stands in for the Play services processes on the device: a client binds to them at once, gets
// its service, and the service answers every call with an empty reply.
package host;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.lang.reflect.Field;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(BaseGmsClient.class)
public class ShadowBaseGmsClient {

    @RealObject
    private BaseGmsClient<?> client;
    private boolean connected;

    @Implementation
    protected void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        new Handler(client.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Implementation
    protected void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        // Reports the connection at once on the client's looper, where the real client first makes
        // a remote call to fetch its service.
        new Handler(client.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                connectionCallbacks().onConnected(null);
            }
        });
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected IInterface getService() {
        // Wraps a fresh local Binder, so the service it returns reaches no remote process.
        return ReflectionHelpers.callInstanceMethod(client, "createServiceInterface",
                ClassParameter.from(IBinder.class, new Binder()));
    }

    // The callbacks the client was built with, in a field of its own.
    private BaseGmsClient.BaseConnectionCallbacks connectionCallbacks() {
        for (Field field : BaseGmsClient.class.getDeclaredFields()) {
            if (field.getType() == BaseGmsClient.BaseConnectionCallbacks.class) {
                return ReflectionHelpers.getField(client, field.getName());
            }
        }
        return null;
    }
}
