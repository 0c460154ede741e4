/*
 * Packs a title id and an image id into a HowItWorksPageFragment's arguments Bundle and reads each
 * one back separately. Each value has an isFilled check that copes with missing arguments and
 * should guard the matching getter. save stores the fragment's current ids under the same keys as
 * the arguments, while fill ignores the saved Bundle.
 */
package com.albedor.dogryapp.view.fragments.howitworks;

import android.os.Bundle;

public final class HowItWorksPageFragmentStarter {
    private static final String TITLE_ID_KEY = "com.albedor.dogryapp.view.fragments.howitworks.titleIdStarterKey";

    private static final String IMAGE_ID_KEY = "com.albedor.dogryapp.view.fragments.howitworks.imageIdStarterKey";

    public static void fill(HowItWorksPageFragment fragment, Bundle savedInstanceState) {

    }

    public static void save(HowItWorksPageFragment fragment, Bundle bundle) {
        bundle.putInt(TITLE_ID_KEY, fragment.getTitleId());
        bundle.putInt(IMAGE_ID_KEY, fragment.getImageId());
    }

    public static boolean isFilledValueOfTitleIdFrom(HowItWorksPageFragment fragment) {

        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(TITLE_ID_KEY);
    }

    /**
     * Bundle.getInt returns 0 for an absent key, so without the isFilled check an unset title
     * looks the same as an id of 0. It throws NullPointerException if the fragment has no
     * arguments.
     */
    public static int getValueOfTitleIdFrom(HowItWorksPageFragment fragment) {
        return fragment.getArguments().getInt(TITLE_ID_KEY);
    }

    public static boolean isFilledValueOfImageIdFrom(HowItWorksPageFragment fragment) {

        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(IMAGE_ID_KEY);
    }

    public static int getValueOfImageIdFrom(HowItWorksPageFragment fragment) {
        return fragment.getArguments().getInt(IMAGE_ID_KEY);
    }

    public static HowItWorksPageFragment newInstance(int titleId, int imageId) {
        HowItWorksPageFragment fragment = new HowItWorksPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TITLE_ID_KEY, titleId);
        bundle.putInt(IMAGE_ID_KEY, imageId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
