/*
 * Builds intents that open SetNewPassActivity with an email string under one package-qualified
 * key, and starts it plainly, with extra flags, or for a result from a calling Activity. save
 * writes the activity's current email into the state bundle under that same key. The two accessors
 * read the email back from the launching intent.
 */
package com.albedor.dogryapp.view.activities.setnewpass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class SetNewPassActivityStarter {

  private static final String EMAIL_KEY = "com.albedor.dogryapp.view.activities.setnewpass.emailStarterKey";

  /**
   * @see SetNewPassActivity#email
   */
  public static void fill(SetNewPassActivity target, Bundle savedInstanceState) { }

  public static void save(SetNewPassActivity target, Bundle outState) {
    outState.putString(EMAIL_KEY, target.getEmail());
  }

  public static boolean isFilledValueOfEmailFrom(SetNewPassActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(EMAIL_KEY);
  }

  public static String getValueOfEmailFrom(SetNewPassActivity target) {
    // getStringExtra yields null when the key is missing, so a null here does not show whether an
    // email was passed; isFilledValueOfEmailFrom answers that and also tolerates a null intent,
    // which this method does not.
    return target.getIntent().getStringExtra(EMAIL_KEY);
  }

  /**
   * Create an intent to start {@link SetNewPassActivity}
   * @see SetNewPassActivity#email
   */
  public static Intent getIntent(Context context, String email) {
    Intent intent = new Intent(context, SetNewPassActivity.class);
    intent.putExtra(EMAIL_KEY, email);
    return intent;
  }

  /**
   * Start activity {@link SetNewPassActivity}
   */
  public static void start(Context context, String email) {
    context.startActivity(getIntent(context, email));
  }

  /**
   * Start activity {@link SetNewPassActivity}
   */
  public static void startWithFlags(Context context, String email, int flags) {
    Intent intent = getIntent(context, email);
    intent.addFlags(flags);
    context.startActivity(intent);
  }

  /**
   * Start activity {@link SetNewPassActivity} for results.
   */
  public static void startForResult(Activity activity, String email, int requestCode) {
    Intent intent = getIntent(activity, email);
    // The request code comes back in the caller's onActivityResult, letting it match the result to
    // this launch.
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Start activity {@link SetNewPassActivity} for results.
   */
  public static void startWithFlagsForResult(Activity activity, String email, int requestCode,
      int flags) {
    Intent intent = getIntent(activity, email);
    intent.addFlags(flags);
    activity.startActivityForResult(intent, requestCode);
  }
}
