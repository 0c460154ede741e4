package com.albedor.dogryapp.view.activities.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The intent extra and the saved-state entry share one key. Without the extra, unauthorized keeps
 * its argExtra default, false.
 */
public final class IntroActivityStarter {

  private static final String UNAUTHORIZED_KEY = "com.albedor.dogryapp.view.activities.intro.unauthorizedStarterKey";

  /**
   * @see IntroActivity#unauthorized
   */
  public static void fill(IntroActivity target, Bundle savedInstanceState) { }

  public static void save(IntroActivity target, Bundle outState) {
    outState.putBoolean(UNAUTHORIZED_KEY, target.getUnauthorized());
  }

  public static boolean isFilledValueOfUnauthorizedFrom(IntroActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(UNAUTHORIZED_KEY);
  }

  /**
   * An absent extra reads as false. The intent is not null-checked here.
   */
  public static boolean getValueOfUnauthorizedFrom(IntroActivity target) {
    return target.getIntent().getBooleanExtra(UNAUTHORIZED_KEY, false);
  }

  /**
   * Create an intent to start {@link IntroActivity}
   * @see IntroActivity#unauthorized
   */
  public static Intent getIntent(Context context, boolean unauthorized) {
    Intent intent = new Intent(context, IntroActivity.class);
    intent.putExtra(UNAUTHORIZED_KEY, unauthorized);
    return intent;
  }

  /**
   * Start activity {@link IntroActivity}
   */
  public static void start(Context context, boolean unauthorized) {
    context.startActivity(getIntent(context, unauthorized));
  }

  /**
   * Start activity {@link IntroActivity}
   */
  public static void startWithFlags(Context context, boolean unauthorized, int flags) {
    Intent intent = getIntent(context, unauthorized);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * Create an intent to start {@link IntroActivity}
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, IntroActivity.class);
    return intent;
  }

  /**
   * Start activity {@link IntroActivity}
   */
  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  /**
   * Start activity {@link IntroActivity}
   */
  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
