/*
 * Carries a boolean isPoints flag into TermsActivity through its launch intent and keeps it across
 * recreation through the saved-state bundle, both under the same key.
 */
package com.albedor.dogryapp.view.activities.terms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class TermsActivityStarter {

  private static final String IS_POINTS_KEY = "com.albedor.dogryapp.view.activities.terms.isPointsStarterKey";

  /**
   * @see TermsActivity#isPoints
   */
  public static void fill(TermsActivity target, Bundle savedInstanceState) {
    Intent intent = target.getIntent();

    // Saved state wins over the intent. If the activity was launched with true but held false when
    // save ran, recreation restores false. When neither source holds the key, setPoints is not
    // called and the field keeps its current value.
    if (savedInstanceState != null && savedInstanceState.containsKey(IS_POINTS_KEY)) {
      target.setPoints(savedInstanceState.getBoolean(IS_POINTS_KEY));
    } else if (intent.hasExtra(IS_POINTS_KEY)) {
      target.setPoints(intent.getBooleanExtra(IS_POINTS_KEY, false));
    }
  }

  public static void save(TermsActivity target, Bundle outState) {
    outState.putBoolean(IS_POINTS_KEY, target.isPoints());
  }

  /**
   * Create an intent to start {@link TermsActivity}
   * @see TermsActivity#isPoints
   */
  public static Intent getIntent(Context context, boolean isPoints) {
    Intent intent = new Intent(context, TermsActivity.class);
    intent.putExtra(IS_POINTS_KEY, isPoints);
    return intent;
  }

  /**
   * Start activity {@link TermsActivity}
   */
  public static void start(Context context, boolean isPoints) {
    context.startActivity(getIntent(context, isPoints));
  }

  /**
   * Start activity {@link TermsActivity}
   */
  public static void startWithFlags(Context context, boolean isPoints, int flags) {
    Intent intent = getIntent(context, isPoints);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
