// Stand-in for Square Mortar 0.20's mortar.bundler.Bundler (not served by any registry): what a
// BundleService registers, loads and saves under its key.
package mortar.bundler;

import android.os.Bundle;

public interface Bundler {

    String getMortarBundleKey();

    void onLoad(Bundle savedInstanceState);

    void onSave(Bundle outState);
}
