/*
 * Gives each screen a fixed set-up order: onCreateView inflates getLayoutId, calls setupActionBar,
 * then initViews. findView and getToolbar search rootView, so they work only after that inflation,
 * which is why both hooks run after it. The navigation helpers build a transaction on the
 * activity's fragment manager and commit it, adding it to the back stack when asked.
 */
package com.alrora.videoeditor.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alrora.video.muses.edit.R;

/**
 * A screen of the app: its layout, the toolbar hook, then the view hook. Screens open one another
 * in the activity's view_container.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The second argument of showFragment, addFragment and replaceFragment: whether the step goes
     * on the back stack, so that Back returns to this screen.
     */
    protected boolean navigationFlag = true;
    /**
     * Being non-null is what stops setupActionBar and initViews from running a second time.
     */
    private View rootView;

    protected abstract int getLayoutId();

    public abstract void initViews();

    /**
     * Gives the toolbar, where the layout has one, the save menu; screens that want another clear
     * it.
     */
    public void setupActionBar() {
        if (getToolbar() != null) {
            getToolbar().inflateMenu(R.menu.menu_save);
        }
    }

    /**
     * The view is built once and kept while the screen waits on the back stack, so it comes back
     * as it was left.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            setupActionBar();
            initViews();
        }
        return rootView;
    }

    public Toolbar getToolbar() {
        return (Toolbar) findView(R.id.toolbar);
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Same as addFragment; there is no separate show step.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        addFragment(fragment, addToBackStack);
    }

    /**
     * Puts the screen over this one.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        commit(requireActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.view_container, fragment), addToBackStack);
    }

    /**
     * Puts the screen in this one's place.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        commit(requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_container, fragment), addToBackStack);
    }

    private void commit(FragmentTransaction transaction, boolean addToBackStack) {
        if (addToBackStack) {
            // The entry has no name, so it is popped by Back like any other.
            transaction.addToBackStack(null);
        }
        // commit schedules the transaction, so the new screen appears on a later main-thread pass.
        transaction.commit();
    }
}
