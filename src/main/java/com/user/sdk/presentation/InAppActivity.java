package com.user.sdk.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.user.sdk.UserCom;
import com.user.sdk.events.InAppEvent;

/**
 * Shows an in-app message as a dialog over the app and finishes when the dialog goes away. Its
 * opening and a tap on its button are reported as in-app events under the message id; the button
 * opens the message link. A null button title shows no button.
 */
public class InAppActivity extends Activity {
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_BUTTON_TITLE = "action_button_title";
    private static final String EXTRA_BUTTON_LINK = "action_button_link";

    public static Intent createIntent(Context context, String id, String title, String message, String buttonTitle, String buttonLink) {
        return new Intent(context, InAppActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_BUTTON_TITLE, buttonTitle)
                .putExtra(EXTRA_BUTTON_LINK, buttonLink);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_ID);
        String link = intent.getStringExtra(EXTRA_BUTTON_LINK);
        UserCom.getInstance().track(InAppEvent.createOpened(id));

        new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra(EXTRA_TITLE))
                .setMessage(intent.getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(intent.getStringExtra(EXTRA_BUTTON_TITLE), (dialog, which) -> openLink(id, link))
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    private void openLink(String id, String link) {
        UserCom.getInstance().track(InAppEvent.createClicked(id));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
