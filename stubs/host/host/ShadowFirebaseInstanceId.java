// Stands in for the push service's registration on the device: the token is made once per
// install and kept in the app's data.
package host;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("host_push", Context.MODE_PRIVATE);
        if (!pref.contains("token")) {
            pref.edit().putString("token", UUID.randomUUID().toString()).apply();
        }
        final String token = pref.getString("token", "");
        // Returns an already completed task whose id and token are the same stored random value,
        // where the real class registers over the network.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
