// Stand-in for the support library's Fragment (shrunk name i), handing on to android.app.Fragment.
package android.support.v4.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

public class i extends Fragment {
    /** Tween animation for the view, set by the transaction that adds this fragment. */
    int enterAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = a(inflater, container, savedInstanceState);
        if (view != null && enterAnimation != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(getActivity(), enterAnimation));
        }
        return view;
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        t();
    }

    public void t() {
    }

    public View s() {
        return getView();
    }

    public j m() {
        return (j) getActivity();
    }

    public Context k() {
        return getContext();
    }

    public Bundle i() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
