// Stand-in for the support library's DialogFragment: an i whose dialog shows while it is added.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends i {
    private Dialog dialog;
    private boolean cancelable = true;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = onCreateDialog(savedInstanceState);
        dialog.setCancelable(cancelable);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        dialog.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
    }

    public void b(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** Shows the dialog: adds this fragment under the tag and commits. */
    public void a(s transaction, String tag) {
        transaction.transaction.add(this, tag);
        transaction.b();
    }

    /** Dismisses the dialog and removes this fragment. */
    public void b() {
        dialog.dismiss();
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
