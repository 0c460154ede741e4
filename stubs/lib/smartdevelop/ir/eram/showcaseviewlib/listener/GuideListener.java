// Stand-in for the ShowcaseView (GuideView) library: told when a GuideView is dismissed, with its
// target view.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View view);
}
