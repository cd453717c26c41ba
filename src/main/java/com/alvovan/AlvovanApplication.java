/*
 * Sets up the application process at startup and exposes process-wide state through static
 * accessors. onCreate first starts crash reporting through CrashlyticsWrapper and stores the
 * application context. It then initializes ModuleLoader and EventManager and schedules the crash
 * handler, so code reached from those steps can already call getAppContext. The crash handler, the
 * lazily built AVInfoReader and the lazily built analytics Tracker all use that stored context or
 * the application itself.
 */
package com.alvovan;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alvovan.ffmpeg.AVInfoReader;
import com.alvovan.loader.ModuleLoader;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.EventTracker;
import com.alvovan.util.events.CrashReporter;
import com.alvovan.util.events.EventManager;
import com.alvovan.util.events.EventType;
import com.alvovan.videokit.AppConfig;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Android Application class used to initialize whole application
 */
public class AlvovanApplication extends MultiDexApplication {

    /**
     * Null until onCreate assigns it. getAppContext, getFfmpegHelper and the crash handler read
     * it.
     */
    private static Context appContext;
    private static AVInfoReader ffmpegHelper = null;
    private static boolean debugMode = false;

    @Override
    public void onCreate() {
        Log.i(AppLog.TAG, "AlvovanApplication.onCreate");

        CrashlyticsWrapper.initFabric(this);

        AppLog.setUseLogWriter(!AppConfig.sVerbose);
        appContext = this;

        // Every Throwable from these three init steps is logged and reported, and startup goes on.
        // A failure in ModuleLoader.init skips both EventManager init and the crash handler.
        try {
            ModuleLoader.init(getApplicationContext(), true);

            EventManager.getInstance().init(getApplicationContext());

            installCrashHandler();
        } catch (Throwable t) {
            AppLog.error("AlvovanApplication.onCreate: " + t.toString());
            CrashlyticsWrapper.logException(t);
            t.printStackTrace();
        }

        try {
            // Loads AsyncTask and runs its static initializer on the thread running onCreate. Any
            // failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        // super.onCreate() runs only after the custom setup above, and Fabric.with after it.
        super.onCreate();

        Fabric.with(this, new Crashlytics());
    }

    private void installCrashHandler() {
        // install the uncaught exception handler after a delay, chaining to the previous default handler
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Read when the task runs, five seconds after scheduling, so it chains to whatever
                // handler is the default at that moment. Crashes before then never reach this
                // handler.
                final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread thread, Throwable thrown) {
                        Log.i(AppLog.TAG, "AlvovanApplication.uncaughtException:" + thrown.toString());
                        CrashReporter.getInstance().reportCrash(getAppContext());
                        EventManager.getInstance().logEvent(EventType.EVENT_CRASH_OCCURED, getAppContext());
                        EventTracker.getInstance().flush();

                        // check thread name - if AdWorker thread thrown an exception,
                        // we mustn't kill our app!
                        if (thread.getName().startsWith("AdWorker")) {
                            AppLog.warn("ADMOB - AdWorker thread thrown an exception." + thrown.toString());
                        } else {
                            // A crash on any other thread goes on to the previous handler. With
                            // none, the thrown RuntimeException carries the original as its cause.
                            if (defaultHandler != null) {
                                defaultHandler.uncaughtException(thread, thrown);
                            } else {
                                throw new RuntimeException("No default uncaught exception handler.", thrown);
                            }
                        }
                    }
                });
            }
        }, 5, TimeUnit.SECONDS);
        // The delayed task still runs after shutdown, because ScheduledThreadPoolExecutor keeps
        // existing delayed tasks by default. shutdown then lets its single thread end once the
        // task is done.
        executor.shutdown();
    }

    @Override
    public void onLowMemory() {
        // With totalMemory at 64 MB and freeMemory at 16 MB, the log shows USED: 48. Integer
        // division drops any partial megabyte.
        final int MB = (1024 * 1024);
        //Getting the runtime reference from system
        Runtime runtime = Runtime.getRuntime();
        AppLog.error("!!!!!!!LOW MEMORY !!!!!!! USED: " + ((runtime.totalMemory() - runtime.freeMemory()) / MB) + " MAX HEAP: " + (runtime.maxMemory() / MB));
        super.onLowMemory();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AVInfoReader getFfmpegHelper() {
        // Built on the first call with the stored context and reused after that. If called before
        // onCreate, it is given a null context.
        if (ffmpegHelper == null) {
            ffmpegHelper = new AVInfoReader(AlvovanApplication.getAppContext());
        }
        return ffmpegHelper;
    }

    /*
     * Google analytics
	 */
    private Tracker analyticsTracker = null;

    /**
     * Synchronized so the lazy creation below runs once. The tracker id is chosen from
     * AppConfig.sFeatureEnabled, and a(true) is called once on the new tracker.
     */
    synchronized public Tracker getTracker() {
        if (analyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.a(this);
            if (AppConfig.sFeatureEnabled) {
                analyticsTracker = analytics.a("UA-00000000-3");
            } else {
                analyticsTracker = analytics.a("UA-00000000-2");
            }
            analyticsTracker.a(true);
        }
        return analyticsTracker;
    }

    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
