// Stand-in for Square Mortar 0.20's mortar.bundler.BundleService (not served by any registry): a
// small working replacement. Keeps the state of the Bundlers registered in one scope, in the
// Bundle of that scope's BundleServiceRunner.
package mortar.bundler;

import android.content.Context;
import android.os.Bundle;


import mortar.MortarScope;

public class BundleService {

    private final BundleServiceRunner runner;
    private final String scopeName;

    BundleService(BundleServiceRunner runner, String scopeName) {
        this.runner = runner;
        this.scopeName = scopeName;
    }

    /** The BundleService of the scope that the context serves. */
    public static BundleService getBundleService(Context context) {
        BundleServiceRunner runner = BundleServiceRunner.getBundleServiceRunner(context);
        if (runner == null) {
            throw new IllegalStateException("No BundleServiceRunner is served by " + context);
        }
        MortarScope scope = MortarScope.getScope(context);
        return runner.requestBundleService(scope == null ? "" : scope.getName());
    }

    /** Registers the bundler and hands it the state saved under its key (null when none). */
    public void register(Bundler bundler) {
        bundler.onLoad(runner.getState().getBundle(key(bundler)));
    }

    /** Asks the bundler to save its state, kept under its key. */
    public void save(Bundler bundler) {
        Bundle outState = new Bundle();
        bundler.onSave(outState);
        runner.getState().putBundle(key(bundler), outState);
    }

    private String key(Bundler bundler) {
        return scopeName + "/" + bundler.getMortarBundleKey();
    }
}
