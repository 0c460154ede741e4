/*
 * Hooks activity and fragment lifecycles so that each create, start and stop becomes a screen
 * event on the EventTracker. With trackAllActivities set, the constructor registers one
 * application-wide callback for every activity and trackActivity only logs a warning, which keeps
 * an activity from being reported twice; otherwise activities are followed one by one through
 * trackActivity. trackFragment adds an observer in either mode.
 */
package com.user.sdk.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class ScreenTracker {

    private final EventTracker tracker;
    /**
     * Fixed at construction; decides both whether the application callbacks are registered and
     * whether trackActivity does anything.
     */
    private final boolean trackAllActivities;

    private static final String TAG = ScreenTracker.class.getSimpleName();

    public ScreenTracker(Application application, EventTracker tracker, boolean trackAllActivities) {
        this.tracker = tracker;
        this.trackAllActivities = trackAllActivities;
        if (trackAllActivities) {
            // Registered once here; activities already past a step when this runs are not reported
            // for that step.
            application.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    tracker.track(ScreenEvent.activityCreated(activity));
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    tracker.track(ScreenEvent.activityStarted(activity));
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    tracker.track(ScreenEvent.activityStopped(activity));
                }
            });
        }
    }

    public void trackActivity(final FragmentActivity activity) {
        if (trackAllActivities) {
            Log.w(TAG, "You tried to track " + activity.getClass().getSimpleName() + " but you have already " + "set .trackAllActivities(true)");
        } else {
            // An androidx Lifecycle brings a newly added observer up to the owner's current state,
            // so adding it after onCreate still delivers ON_CREATE, and after onStart also
            // ON_START.
            activity.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                void onActivityCreated() {
                    Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                    tracker.track(ScreenEvent.activityCreated(activity));
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                void onActivityStarted() {
                    Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
                    tracker.track(ScreenEvent.activityStarted(activity));
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                void onActivityStopped() {
                    Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                    tracker.track(ScreenEvent.activityStopped(activity));
                }
            });
        }
    }

    public void trackFragment(final Fragment fragment) {
        // Each call adds another observer, so tracking the same fragment or activity twice reports
        // each step twice.
        fragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            void onFragmentCreated() {
                tracker.track(ScreenEvent.fragmentCreated(fragment));
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onFragmentStarted() {
                // Started events are the only ones that carry tracked fragment arguments.
                tracker.track(ScreenEvent.fragmentStarted(fragment));
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onFragmentStopped() {
                tracker.track(ScreenEvent.fragmentStopped(fragment));
            }
        });
    }

    /**
     * Gives empty bodies to the lifecycle callbacks the tracker ignores, leaving created, started
     * and stopped to the anonymous subclass in the constructor.
     */
    private abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }


        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
