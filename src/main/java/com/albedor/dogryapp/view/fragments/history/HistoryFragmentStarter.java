/*
 * Creates HistoryFragment instances without arguments, and its fill and save methods are empty, so
 * no state passes through a Bundle for this fragment.
 */
package com.albedor.dogryapp.view.fragments.history;

import android.os.Bundle;

public final class HistoryFragmentStarter {
    public static void fill(HistoryFragment fragment, Bundle savedInstanceState) { }

    public static void save(HistoryFragment fragment, Bundle bundle) {
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }
}
