/*
 * Launches TurnOnAutostartDialogActivity with a boolean displayStep extra under one
 * package-qualified key, optionally adding intent flags. save stores the activity's current value
 * in the state bundle under that key. The two accessors read the value back from the launching
 * intent.
 */
package com.albedor.dogryapp.view.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class TurnOnAutostartDialogActivityStarter {

  private static final String DISPLAY_STEP_KEY = "com.albedor.dogryapp.view.dialogs.displayStepStarterKey";

  /**
   * @see TurnOnAutostartDialogActivity#displayStep
   */
  public static void fill(TurnOnAutostartDialogActivity target, Bundle savedInstanceState) { }

  public static void save(TurnOnAutostartDialogActivity target, Bundle outState) {
    outState.putBoolean(DISPLAY_STEP_KEY, target.getDisplayStep());
  }

  /**
   * Lets callers tell a stored false apart from no extra at all, since getValueOfDisplayStepFrom
   * returns false in both cases; a null intent also gives false.
   */
  public static boolean isFilledValueOfDisplayStepFrom(TurnOnAutostartDialogActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(DISPLAY_STEP_KEY);
  }

  public static boolean getValueOfDisplayStepFrom(TurnOnAutostartDialogActivity target) {
    return target.getIntent().getBooleanExtra(DISPLAY_STEP_KEY, false);
  }

  /**
   * Create an intent to start {@link TurnOnAutostartDialogActivity}
   * @see TurnOnAutostartDialogActivity#displayStep
   */
  public static Intent getIntent(Context context, boolean displayStep) {
    Intent intent = new Intent(context, TurnOnAutostartDialogActivity.class);
    intent.putExtra(DISPLAY_STEP_KEY, displayStep);
    return intent;
  }

  /**
   * Start activity {@link TurnOnAutostartDialogActivity}
   */
  public static void start(Context context, boolean displayStep) {
    context.startActivity(getIntent(context, displayStep));
  }

  /**
   * Start activity {@link TurnOnAutostartDialogActivity}
   */
  public static void startWithFlags(Context context, boolean displayStep, int flags) {
    // addFlags ORs into the fresh intent's zero flags, so the given flags are the only ones set.
    Intent intent = getIntent(context, displayStep);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
