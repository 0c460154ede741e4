/*
 * Passes a UserQuest to a UserQuestFragment as a Parcelable argument and reads it back. save
 * writes the fragment's current quest under the argument key, while fill leaves the saved Bundle
 * unread.
 */
package com.albedor.dogryapp.view.fragments.userquest;

import android.os.Bundle;

import com.albedor.dogryapp.model.UserQuest;

public final class UserQuestFragmentStarter {
    private static final String USER_QUEST_KEY = "com.albedor.dogryapp.view.fragments.userquest.userQuestStarterKey";

    public static void fill(UserQuestFragment fragment, Bundle savedInstanceState) {

    }

    public static void save(UserQuestFragment fragment, Bundle bundle) {
        bundle.putParcelable(USER_QUEST_KEY, fragment.getUserQuest());
    }

    public static boolean isFilledValueOfUserQuestFrom(UserQuestFragment fragment) {

        Bundle bundle = fragment.getArguments();
        return bundle != null && bundle.containsKey(USER_QUEST_KEY);
    }

    public static UserQuest getValueOfUserQuestFrom(UserQuestFragment fragment) {
        // Returns null if the arguments exist but hold no quest. It throws NullPointerException if
        // the fragment has no arguments, so check isFilledValueOfUserQuestFrom first.
        return fragment.getArguments().getParcelable(USER_QUEST_KEY);
    }

    public static UserQuestFragment newInstance(UserQuest userQuest) {
        UserQuestFragment fragment = new UserQuestFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_QUEST_KEY, userQuest);
        fragment.setArguments(bundle);
        return fragment;
    }
}
