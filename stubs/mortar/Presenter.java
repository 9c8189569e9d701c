// Stand-in for Square Mortar 0.20's mortar.Presenter (not served by any registry): a small
// working replacement. A presenter outlives its views; taking a view registers it with the
// view's BundleService, which hands it its saved state (onLoad) and asks it to save (onSave).
package mortar;

import android.os.Bundle;

import mortar.bundler.BundleService;
import mortar.bundler.Bundler;

public abstract class Presenter<V> {

    private V view;
    private BundleService bundleService;

    private final Bundler registration = new Bundler() {
        @Override
        public String getMortarBundleKey() {
            return Presenter.this.getClass().getName();
        }

        @Override
        public void onLoad(Bundle savedInstanceState) {
            if (hasView()) {
                Presenter.this.onLoad(savedInstanceState);
            }
        }

        @Override
        public void onSave(Bundle outState) {
            Presenter.this.onSave(outState);
        }
    };

    /** The BundleService of the scope the view lives in. */
    protected abstract BundleService extractBundleService(V view);

    public void takeView(V view) {
        if (view == null) {
            throw new NullPointerException("new view must not be null");
        }
        if (this.view == view) {
            return;
        }
        if (this.view != null) {
            dropView(this.view);
        }
        this.view = view;
        bundleService = extractBundleService(view);
        bundleService.register(registration);
    }

    /** Drops the view if it is the current one, saving the presenter's state first. */
    public void dropView(V view) {
        if (view == null) {
            throw new NullPointerException("dropped view must not be null");
        }
        if (this.view == view) {
            bundleService.save(registration);
            this.view = null;
        }
    }

    protected final V getView() {
        return view;
    }

    protected final boolean hasView() {
        return view != null;
    }

    /** Called when a view is taken, with the state saved last time or null. */
    protected void onLoad(Bundle savedInstanceState) {
    }

    protected void onSave(Bundle outState) {
    }
}
