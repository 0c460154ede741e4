// Stand-in for the ActivityStarter library: fill and save hand the target on, by reflection, to the
// <Target>Starter class written for it (for example TermsActivityStarter.fill(TermsActivity, Bundle)).
// A target without such a class, or without a matching method, is left as it is.
package activitystarter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityStarter {

    private ActivityStarter() { }

    public static void fill(Activity activity, Bundle savedInstanceState) {
        callStarter("fill", activity, savedInstanceState, Bundle.class);
    }

    public static void fill(Fragment fragment, Bundle savedInstanceState) {
        callStarter("fill", fragment, savedInstanceState, Bundle.class);
    }

    public static void fill(BroadcastReceiver receiver, Intent intent) {
        callStarter("fill", receiver, intent, Intent.class);
    }

    public static void save(Activity activity, Bundle outState) {
        callStarter("save", activity, outState, Bundle.class);
    }

    public static void save(Fragment fragment, Bundle outState) {
        callStarter("save", fragment, outState, Bundle.class);
    }

    /**
     * Looks for <class name>Starter.methodName(class, argType) from the target's own class up through
     * its superclasses, and calls the first one found.
     */
    private static void callStarter(String methodName, Object target, Object arg, Class<?> argType) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Method method;
            try {
                Class<?> starter = Class.forName(c.getName() + "Starter", true, c.getClassLoader());
                method = starter.getMethod(methodName, c, argType);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(null, target, arg);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
            return;
        }
    }
}
