// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): fragment
// transactions of the support flow.
package com.helpshift.support.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.helpshift.support.fragments.FaqFlowFragment;

public class FragmentHelper {

    public static FaqFlowFragment findFaqFlowFragment(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof FaqFlowFragment) {
                return (FaqFlowFragment) fragment;
            }
        }
        return null;
    }

    /** Shows the fragment in the container; a back-stack name puts the change on the back stack. */
    public static void addFragment(FragmentManager fragmentManager, int containerId, Fragment fragment,
            String fragmentTag, String backStackName, boolean allowStateLoss) {
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragmentTag);
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
