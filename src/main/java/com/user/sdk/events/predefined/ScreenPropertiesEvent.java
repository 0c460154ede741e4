/*
 * Reads the default display's pixel width and height once, at construction, and reports them as
 * screen_width and screen_height; later rotation or display changes are not reflected.
 */
package com.user.sdk.events.predefined;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.user.sdk.events.Event;

import java.util.HashMap;
import java.util.Map;

@Event(name = "screen_properties")
public class ScreenPropertiesEvent extends ContextEvent {
    private int screenHeight;
    private int screenWidth;

    public ScreenPropertiesEvent(Context context) {
        super(context);
        readMetrics();
    }

    private void readMetrics() {
        Context context = super.context.getApplicationContext();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // Values are in raw pixels, not density-independent units.
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public Map<String, Object> toFlat() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("screen_height", this.screenHeight);
        result.put("screen_width", this.screenWidth);
        return result;
    }
}
