// Stand-in for Square Mortar 0.20's mortar.bundler.BundleServiceRunner (not served by any
// registry): a small working replacement. Held as a scope service under SERVICE_NAME, it keeps the
// saved state of the BundleServices of its scope for as long as the scope lives.
package mortar.bundler;

import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class BundleServiceRunner {

    public static final String SERVICE_NAME = BundleServiceRunner.class.getName();

    private final Map<String, BundleService> services = new LinkedHashMap<>();
    private final Bundle state = new Bundle();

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
}
