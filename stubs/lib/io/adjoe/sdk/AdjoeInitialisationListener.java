// Stand-in for the adjoe SDK (an offerwall service that cannot run here): told how Adjoe.init ended.
package io.adjoe.sdk;

public interface AdjoeInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception error);
}
