/*
 * Shows any layout, given by resource id, as a titleless fragment in the activity's content view.
 * install() stores the layout id in the fragment arguments as well as a field, so the id survives
 * recreation by the system. A click on the inflated root view goes to PopupViewClickListener. An
 * optional CreateViewListener is called right after inflation, so callers can look up child views
 * through findView().
 */
package at.zenvebex.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import unnamed.PopupViewClickListener;

public class PopupDialog extends DialogFragment {
    private FragmentManager fragmentManager;

    private int layoutId;

    private View view;
    private CreateViewListener createViewListener;

    public interface CreateViewListener {
        void onCreatedView();
    }

    public static PopupDialog install(FragmentManager fm, int layoutId) {
        PopupDialog d = new PopupDialog();
        d.fragmentManager = fm;
        d.layoutId = layoutId;
        // Arguments are kept by the fragment framework across recreation, while the fields set
        // here are not.
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        d.setArguments(args);
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        if (getArguments() != null) {
            // The field's current value is used when the key is absent.
            layoutId = getArguments().getInt("layoutId", layoutId);
        }
        // After recreation the manager passed to install() is gone; the manager the fragment is
        // attached to is used instead, so show() and close() still act.
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that findView() can search it later.
        view = inflater.inflate(layoutId, container, false);

        if(view != null) {
            view.setOnClickListener(new PopupViewClickListener(this));
        }

        // Runs after the view field is set, so findView() already works inside the callback. The
        // listener is not kept across recreation.
        if(createViewListener!=null) {
            createViewListener.onCreatedView();
        }

        return view;
    }

    public CreateViewListener getCreateViewListener() {
        return createViewListener;
    }

    public void setCreateViewListener(CreateViewListener createViewListener) {
        this.createViewListener = createViewListener;
    }

    /**
     * Returns null before onCreateView() has run, or when the id is not in the layout.
     */
    public View findView(int id) {
        if(view != null) {
            return view.findViewById(id);
        } else {
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        return dialog;
    }

    public void show() {
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Put on the back stack so that back removes the popup; commitAllowingStateLoss does
            // not throw after the state is saved.
            fragmentTransaction.add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    public void close() {
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.remove(this).commitAllowingStateLoss();
        }
    }
}
