// Stand-in for Square Mortar 0.20's mortar.bundler.BundleServiceRunner (not served by any
// registry): a small working replacement. Held as a scope service under SERVICE_NAME, it keeps the
// saved state of the BundleServices of its scope and carries it in and out of the activity's
// Bundle through onCreate and onSaveInstanceState.
package mortar.bundler;

import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class BundleServiceRunner {

    public static final String SERVICE_NAME = BundleServiceRunner.class.getName();

    private final Map<String, BundleService> services = new LinkedHashMap<>();
    private Bundle state = new Bundle();

    public static BundleServiceRunner getBundleServiceRunner(Context context) {
        return (BundleServiceRunner) context.getSystemService(SERVICE_NAME);
    }

    BundleService requestBundleService(String scopeName) {
        BundleService service = services.get(scopeName);
        if (service == null) {
            service = new BundleService(this, scopeName);
            services.put(scopeName, service);
        }
        return service;
    }

    Bundle getState() {
        return state;
    }

    /** Restores the state kept in the activity's Bundle and hands it to the registered bundlers. */
    public void onCreate(Bundle savedInstanceState) {
        Bundle saved = savedInstanceState == null ? null : savedInstanceState.getBundle(SERVICE_NAME);
        if (saved != null) {
            state = saved;
            for (BundleService service : services.values()) {
                service.loadAll();
            }
        }
    }

    /** Saves every registered bundler's state into the activity's Bundle. */
    public void onSaveInstanceState(Bundle outState) {
        for (BundleService service : services.values()) {
            service.saveAll();
        }
        outState.putBundle(SERVICE_NAME, state);
    }
}
