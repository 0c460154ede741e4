/*
 * Launches UsageManagerDialogActivity with a boolean step extra under one package-qualified key,
 * optionally adding intent flags. save stores the activity's current step in the state bundle
 * under the same key. The two accessors read the value back from the launching intent.
 */
package com.albedor.dogryapp.view.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class UsageManagerDialogActivityStarter {

  private static final String STEP_KEY = "com.albedor.dogryapp.view.dialogs.stepStarterKey";

  /**
   * @see UsageManagerDialogActivity#step
   */
  public static void fill(UsageManagerDialogActivity target, Bundle savedInstanceState) { }

  public static void save(UsageManagerDialogActivity target, Bundle outState) {
    outState.putBoolean(STEP_KEY, target.getStep());
  }

  public static boolean isFilledValueOfStepFrom(UsageManagerDialogActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(STEP_KEY);
  }

  public static boolean getValueOfStepFrom(UsageManagerDialogActivity target) {
    // Returns the default false when the key is absent, the same as a stored false; use
    // isFilledValueOfStepFrom to distinguish them. This method needs a non-null intent.
    return target.getIntent().getBooleanExtra(STEP_KEY, false);
  }

  /**
   * Create an intent to start {@link UsageManagerDialogActivity}
   * @see UsageManagerDialogActivity#step
   */
  public static Intent getIntent(Context context, boolean step) {
    Intent intent = new Intent(context, UsageManagerDialogActivity.class);
    intent.putExtra(STEP_KEY, step);
    return intent;
  }

  /**
   * Start activity {@link UsageManagerDialogActivity}
   */
  public static void start(Context context, boolean step) {
    context.startActivity(getIntent(context, step));
  }

  /**
   * Start activity {@link UsageManagerDialogActivity}
   */
  public static void startWithFlags(Context context, boolean step, int flags) {
    Intent intent = getIntent(context, step);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
