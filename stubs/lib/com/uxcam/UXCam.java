// Stand-in for the UXCam SDK (a session-recording service that cannot run here): records nothing.
package com.uxcam;

public final class UXCam {

    private UXCam() { }

    public static void startWithKey(String appKey) { }
}
