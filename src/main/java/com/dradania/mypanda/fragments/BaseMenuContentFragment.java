/*
 * Gives menu content fragments a lookup of the enclosing ContextualMenuFragment by scanning the
 * activity's support fragment manager for the first instance, returning null when none is
 * attached.
 */
package com.dradania.mypanda.fragments;

import android.support.v4.app.Fragment;

public class BaseMenuContentFragment extends Fragment {
    protected ContextualMenuFragment getContextualMenuFragment() {
        ContextualMenuFragment contextualMenuFragment = null;
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContextualMenuFragment) {
                contextualMenuFragment = (ContextualMenuFragment) fragment;
                break;
            }
        }
        return contextualMenuFragment;
    }
}
