// Stand-in for the support library's LoaderManager (shrunk name w), handing on to android.app.LoaderManager.
package android.support.v4.app;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.a.d;

public class w {
    private final LoaderManager manager;

    public interface a<D> {
        d<D> a(int id, Bundle args);

        void a(d<D> loader, D data);

        void a(d<D> loader);
    }

    w(LoaderManager manager) {
        this.manager = manager;
    }

    /** Starts the loader of that id, or reuses it, like initLoader. */
    public <D> d<D> a(int id, Bundle args, final a<D> callbacks) {
        return (d<D>) manager.initLoader(id, args, new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                return callbacks.a(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callbacks.a((d<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callbacks.a((d<D>) loader);
            }
        });
    }
}
