package com.albedor.dogryapp.view.activities.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Both arguments are optional: an intent without an extra leaves the property at its argExtra
 * default (tab 0, no autostart step).
 */
public final class HunterActivityStarter {

  /**
   * The key set on the @Arg, shared by the intent extra and the saved-state entry.
   */
  private static final String SELECTED_TAB_KEY = "STATE_SELECTED_TAB";

  private static final String SHOW_DISPLAY_AUTOSTART_DIALOG_WITH_STEP_KEY = "com.albedor.dogryapp.view.activities.main.showDisplayAutostartDialogWithStepStarterKey";

  /**
   * @see HunterActivity#selectedTab
   * @see HunterActivity#showDisplayAutostartDialogWithStep
   */
  public static void fill(HunterActivity target, Bundle savedInstanceState) { }

  public static void save(HunterActivity target, Bundle outState) {
    outState.putInt(SELECTED_TAB_KEY, target.getSelectedTab());
    outState.putBoolean(SHOW_DISPLAY_AUTOSTART_DIALOG_WITH_STEP_KEY, target.getShowDisplayAutostartDialogWithStep());
  }

  public static boolean isFilledValueOfSelectedTabFrom(HunterActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(SELECTED_TAB_KEY);
  }

  /**
   * An absent extra reads as 0. The intent is not null-checked here.
   */
  public static int getValueOfSelectedTabFrom(HunterActivity target) {
    return target.getIntent().getIntExtra(SELECTED_TAB_KEY, 0);
  }

  public static boolean isFilledValueOfShowDisplayAutostartDialogWithStepFrom(HunterActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(SHOW_DISPLAY_AUTOSTART_DIALOG_WITH_STEP_KEY);
  }

  /**
   * An absent extra reads as false. The intent is not null-checked here.
   */
  public static boolean getValueOfShowDisplayAutostartDialogWithStepFrom(HunterActivity target) {
    return target.getIntent().getBooleanExtra(SHOW_DISPLAY_AUTOSTART_DIALOG_WITH_STEP_KEY, false);
  }

  /**
   * Create an intent to start {@link HunterActivity}
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, HunterActivity.class);
    return intent;
  }

  /**
   * Start activity {@link HunterActivity}
   */
  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  /**
   * Start activity {@link HunterActivity}
   */
  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * Create an intent to start {@link HunterActivity}
   * @see HunterActivity#showDisplayAutostartDialogWithStep
   */
  public static Intent getIntent(Context context, boolean showDisplayAutostartDialogWithStep) {
    Intent intent = new Intent(context, HunterActivity.class);
    intent.putExtra(SHOW_DISPLAY_AUTOSTART_DIALOG_WITH_STEP_KEY, showDisplayAutostartDialogWithStep);
    return intent;
  }

  /**
   * Start activity {@link HunterActivity}
   */
  public static void start(Context context, boolean showDisplayAutostartDialogWithStep) {
    context.startActivity(getIntent(context, showDisplayAutostartDialogWithStep));
  }

  /**
   * Start activity {@link HunterActivity}
   */
  public static void startWithFlags(Context context, boolean showDisplayAutostartDialogWithStep, int flags) {
    Intent intent = getIntent(context, showDisplayAutostartDialogWithStep);
    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK among these flags.
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
