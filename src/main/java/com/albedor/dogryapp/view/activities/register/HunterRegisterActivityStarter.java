/*
 * Builds launch intents for HunterRegisterActivity and starts it from a given Context, optionally
 * with extra intent flags. The overloads that take startFromLogin store it as a boolean extra
 * under one package-qualified key, and the overloads without it add no extra. save writes the
 * activity's current flag into the state bundle under that same key. The two accessors read the
 * flag back from the launching intent.
 */
package com.albedor.dogryapp.view.activities.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class HunterRegisterActivityStarter {

  private static final String START_FROM_LOGIN_KEY = "com.albedor.dogryapp.view.activities.register.startFromLoginStarterKey";

  /**
   * @see HunterRegisterActivity#startFromLogin
   */
  public static void fill(HunterRegisterActivity target, Bundle savedInstanceState) { }

  public static void save(HunterRegisterActivity target, Bundle outState) {
    outState.putBoolean(START_FROM_LOGIN_KEY, target.getStartFromLogin());
  }

  /**
   * Needed because getValueOfStartFromLoginFrom returns false both when the key is absent and when
   * false was stored; this tells the two apart, and returns false when the activity has no intent.
   */
  public static boolean isFilledValueOfStartFromLoginFrom(HunterRegisterActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(START_FROM_LOGIN_KEY);
  }

  public static boolean getValueOfStartFromLoginFrom(HunterRegisterActivity target) {
    // Dereferences the intent unchecked, so a launching intent must exist; after the no-argument
    // getIntent overload the key is absent and the default false comes back.
    return target.getIntent().getBooleanExtra(START_FROM_LOGIN_KEY, false);
  }

  /**
   * Create an intent to start {@link HunterRegisterActivity}
   * @see HunterRegisterActivity#startFromLogin
   */
  public static Intent getIntent(Context context, boolean startFromLogin) {
    Intent intent = new Intent(context, HunterRegisterActivity.class);
    intent.putExtra(START_FROM_LOGIN_KEY, startFromLogin);
    return intent;
  }

  /**
   * Start activity {@link HunterRegisterActivity}
   */
  public static void start(Context context, boolean startFromLogin) {
    context.startActivity(getIntent(context, startFromLogin));
  }

  /**
   * Start activity {@link HunterRegisterActivity}
   */
  public static void startWithFlags(Context context, boolean startFromLogin, int flags) {
    Intent intent = getIntent(context, startFromLogin);
    // addFlags ORs into the new intent's flags, which start at zero, so the launch carries exactly
    // the given flags.
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * Create an intent to start {@link HunterRegisterActivity}
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, HunterRegisterActivity.class);
    return intent;
  }

  /**
   * Start activity {@link HunterRegisterActivity}
   */
  public static void start(Context context) {
    context.startActivity(getIntent(context));
  }

  /**
   * Start activity {@link HunterRegisterActivity}
   */
  public static void startWithFlags(Context context, int flags) {
    Intent intent = getIntent(context);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
