/*
 * Builds HowItWorksFragment instances that may carry a viewPacked flag in their arguments Bundle,
 * and reads that flag back. Callers should check isFilledValueOfViewPackedFrom before calling
 * getValueOfViewPackedFrom, because the getter calls getArguments() without a null check. save
 * writes the fragment's current flag under the same key that the arguments use, while fill ignores
 * the saved Bundle.
 */
package com.albedor.dogryapp.view.fragments.howitworks;

import android.os.Bundle;

public final class HowItWorksFragmentStarter {
    private static final String VIEW_PACKED_KEY = "com.albedor.dogryapp.view.fragments.howitworks.viewPackedStarterKey";

    public static void fill(HowItWorksFragment fragment, Bundle savedInstanceState) {

    }

    public static void save(HowItWorksFragment fragment, Bundle bundle) {
        bundle.putBoolean(VIEW_PACKED_KEY, fragment.getViewPacked());
    }

    public static boolean isFilledValueOfViewPackedFrom(HowItWorksFragment fragment) {

        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(VIEW_PACKED_KEY);
    }

    public static boolean getValueOfViewPackedFrom(HowItWorksFragment fragment) {
        return fragment.getArguments().getBoolean(VIEW_PACKED_KEY);
    }

    public static HowItWorksFragment newInstance(boolean viewPacked) {
        HowItWorksFragment fragment = new HowItWorksFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(VIEW_PACKED_KEY, viewPacked);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No arguments are set here, so isFilledValueOfViewPackedFrom returns false for this fragment.
     */
    public static HowItWorksFragment newInstance() {
        HowItWorksFragment fragment = new HowItWorksFragment();
        return fragment;
    }
}
