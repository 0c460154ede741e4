/*
 * Passes a ShopItem as a Parcelable extra to FinishTransactionDialogActivity when building or
 * firing its launch intent, optionally with extra flags. The same key holds the item in the
 * saved-state bundle written by save. The accessors check for and read the item from the launching
 * intent.
 */
package com.albedor.dogryapp.view.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albedor.dogryapp.model.ShopItem;

public final class FinishTransactionDialogActivityStarter {

  private static final String ITEM_KEY = "com.albedor.dogryapp.view.dialogs.itemStarterKey";

  /**
   * @see FinishTransactionDialogActivity#item
   */
  public static void fill(FinishTransactionDialogActivity target, Bundle savedInstanceState) { }

  public static void save(FinishTransactionDialogActivity target, Bundle outState) {
    outState.putParcelable(ITEM_KEY, target.getItem());
  }

  public static boolean isFilledValueOfItemFrom(FinishTransactionDialogActivity target) {
    Intent intent = target.getIntent();
    return intent != null && intent.hasExtra(ITEM_KEY);
  }

  public static ShopItem getValueOfItemFrom(FinishTransactionDialogActivity target) {
    // The type argument fixes the result as ShopItem, and the call yields null when no extra sits
    // under the key. Check isFilledValueOfItemFrom first, which also copes with a missing intent.
    return target.getIntent().<ShopItem>getParcelableExtra(ITEM_KEY);
  }

  /**
   * Create an intent to start {@link FinishTransactionDialogActivity}
   * @see FinishTransactionDialogActivity#item
   */
  public static Intent getIntent(Context context, ShopItem item) {
    Intent intent = new Intent(context, FinishTransactionDialogActivity.class);
    intent.putExtra(ITEM_KEY, item);
    return intent;
  }

  /**
   * Start activity {@link FinishTransactionDialogActivity}
   */
  public static void start(Context context, ShopItem item) {
    context.startActivity(getIntent(context, item));
  }

  /**
   * Start activity {@link FinishTransactionDialogActivity}
   */
  public static void startWithFlags(Context context, ShopItem item, int flags) {
    Intent intent = getIntent(context, item);
    intent.addFlags(flags);
    context.startActivity(intent);
  }
}
