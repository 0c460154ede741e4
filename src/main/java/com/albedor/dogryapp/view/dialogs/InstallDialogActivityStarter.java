/*
 * Passes a Quest as a Parcelable extra to InstallDialogActivity when building or firing its launch
 * intent, optionally with extra flags. save writes the activity's current quest into the state
 * bundle under the same key. The accessors check for and read the quest from the launching intent.
 */
package com.albedor.dogryapp.view.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albedor.dogryapp.model.Quest;

public final class InstallDialogActivityStarter {

  private static final String QUEST_KEY = "com.albedor.dogryapp.view.dialogs.questStarterKey";

  /**
   * @see InstallDialogActivity#quest
   */
  public static void fill(InstallDialogActivity target, Bundle savedInstanceState) { }

  public static void save(InstallDialogActivity target, Bundle outState) {
    outState.putParcelable(QUEST_KEY, target.getQuest());
  }

  public static boolean isFilledValueOfQuestFrom(InstallDialogActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(QUEST_KEY);
  }

  public static Quest getValueOfQuestFrom(InstallDialogActivity target) {
    // Yields null when no quest extra is present, and dereferences the intent without a check;
    // isFilledValueOfQuestFrom guards both cases.
    return target.getIntent().<Quest>getParcelableExtra(QUEST_KEY);
  }

  /**
   * Create an intent to start {@link InstallDialogActivity}
   * @see InstallDialogActivity#quest
   */
  public static Intent getIntent(Context context, Quest quest) {
    Intent intent = new Intent(context, InstallDialogActivity.class);
    intent.putExtra(QUEST_KEY, quest);
    return intent;
  }

  /**
   * Start activity {@link InstallDialogActivity}
   */
  public static void start(Context context, Quest quest) {
    context.startActivity(getIntent(context, quest));
  }

  /**
   * Start activity {@link InstallDialogActivity}
   */
  public static void startWithFlags(Context context, Quest quest, int flags) {
    Intent intent = getIntent(context, quest);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
