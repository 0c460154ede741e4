package com.albedor.dogryapp.view.activities.resetpass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds intents for ResetPassActivity without extras. fill and save store nothing, since there is
 * no state to carry.
 */
public final class ResetPassActivityStarter {

  /**
   * Create an intent to start {@link ResetPassActivity}
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, ResetPassActivity.class);
    return intent;
  }

  /**
   * Start activity {@link ResetPassActivity}
   */
  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  /**
   * Start activity {@link ResetPassActivity}
   */
  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * Start activity {@link ResetPassActivity} for results.
   */
  public static void startForResult(Activity activity, int requestCode) {
    Intent intent = getIntent(activity);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Start activity {@link ResetPassActivity} for results.
   */
  public static void startWithFlagsForResult(Activity activity, int requestCode, int flags) {
    // The flags are set on the intent before it is handed to startActivityForResult.
    Intent intent = getIntent(activity);
    intent.addFlags(flags);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * @see ResetPassActivity
   */
  public static void fill(ResetPassActivity target, Bundle savedInstanceState) { }

  /**
   * @see ResetPassActivity
   */
  public static void save(ResetPassActivity target, Bundle outState) { }
}
