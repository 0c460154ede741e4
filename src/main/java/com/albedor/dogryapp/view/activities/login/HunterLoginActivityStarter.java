package com.albedor.dogryapp.view.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class HunterLoginActivityStarter {

  private static final String IS_FROM_NOTIFICATION_KEY = "com.albedor.dogryapp.view.activities.login.isFromNotificationStarterKey";

  /**
   * @see HunterLoginActivity#isFromNotification
   */
  public static void fill(HunterLoginActivity target, Bundle savedInstanceState) {
    Intent intent = target.getIntent();

    // Saved state wins over the intent. With neither key present the field keeps its default,
    // false.
    if (savedInstanceState != null && savedInstanceState.containsKey(IS_FROM_NOTIFICATION_KEY)) {
      target.setFromNotification(savedInstanceState.getBoolean(IS_FROM_NOTIFICATION_KEY));
    } else if (intent.hasExtra(IS_FROM_NOTIFICATION_KEY)) {
      target.setFromNotification(intent.getBooleanExtra(IS_FROM_NOTIFICATION_KEY, false));
    }
  }

  public static void save(HunterLoginActivity target, Bundle outState) {
    outState.putBoolean(IS_FROM_NOTIFICATION_KEY, target.isFromNotification());
  }

  /**
   * Create an intent to start {@link HunterLoginActivity}
   * @see HunterLoginActivity#isFromNotification
   */
  public static Intent getIntent(Context context, boolean isFromNotification) {
    Intent intent = new Intent(context, HunterLoginActivity.class);
    intent.putExtra(IS_FROM_NOTIFICATION_KEY, isFromNotification);
    return intent;
  }

  /**
   * Start activity {@link HunterLoginActivity}
   */
  public static void start(Context context, boolean isFromNotification) {
    context.startActivity(getIntent(context, isFromNotification));
  }

  /**
   * Start activity {@link HunterLoginActivity}
   */
  public static void startWithFlags(Context context, boolean isFromNotification, int flags) {
    Intent intent = getIntent(context, isFromNotification);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * Create an intent to start {@link HunterLoginActivity}
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, HunterLoginActivity.class);
    return intent;
  }

  /**
   * Start activity {@link HunterLoginActivity}
   */
  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  /**
   * Start activity {@link HunterLoginActivity}
   */
  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
