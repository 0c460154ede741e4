// Stand-in for the ShowcaseView (GuideView) library: where a tap dismisses a GuideView.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /** A tap outside the target view. */
    outside,
    /** A tap anywhere. */
    anywhere,
    /** A tap on the target view. */
    targetView
}
