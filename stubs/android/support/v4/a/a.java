// Stand-in for the support library's AsyncTaskLoader (shrunk name a): d() runs in an AsyncTask, the result comes on the main thread.
package android.support.v4.a;

import android.content.Context;
import android.os.AsyncTask;

public abstract class a<D> extends d<D> {
    public a(Context context) {
        super(context);
    }

    public abstract D d();

    @Override
    protected void onForceLoad() {
        new AsyncTask<Void, Void, D>() {
            @Override
            protected D doInBackground(Void... params) {
                return d();
            }

            @Override
            protected void onPostExecute(D data) {
                deliverResult(data);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
