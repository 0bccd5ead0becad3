/*
 * Drives the app by hand inside Robolectric. Tests start activities through it, and turn() idles
 * the main looper, delivers each service intent the app queued and builds each activity it asked
 * for, keeping a list of controllers whose last entry counts as the top. One RadioServer is shared
 * by the whole JVM through static state, and plain HTTP reaches it through the proxy properties.
 * settle, rest and until loop turn() with short sleeps and then wait out the AsyncTask pool, so
 * results are read only after background work has posted back to the main thread.
 */
package com.valvodor.mobile.fm.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.service.FmIntentService;

import fmstub.RadioServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part around the app inside Robolectric: it runs the main thread, starts the
 * activities and delivers the service intents the app sends, and points the JVM's HTTP proxy
 * setting at the radio server replacement, so FmApi.API_URL reaches it as written.
 */
public class Phone {

    /**
     * Shared by every Phone in the JVM. It is created lazily by server() and replaced only by
     * freshServer(), and both are synchronized so callers always get one instance.
     */
    private static RadioServer server;

    /**
     * Phone never removes an entry, so the list holds every activity started, finished ones
     * included.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    /** The actions of the service intents delivered, in order. */
    public final List<String> delivered = new ArrayList<String>();
    /**
     * Built and created on the first intent not meant for FmIntentService, then reused for every
     * later one, as a running service would be.
     */
    private ServiceController<? extends Service> playerService;
    /**
     * Rises with each start command, as the start ids passed to onStartCommand do.
     */
    private int startId;

    public static synchronized RadioServer server() throws Exception {
        if (server == null) {
            server = new RadioServer(0);
            // The proxy properties are JVM-wide, so plain HTTP requests go to this server whatever
            // host they name. They are set again for each new server, since its port may differ.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** A new radio server replacement, with the data file's state. */
    public static synchronized RadioServer freshServer() throws Exception {
        // The old server is stopped before being dropped, and the following server() call makes
        // the new one and points the proxy at its port.
        if (server != null) {
            server.stop();
            server = null;
        }
        return server();
    }

    public PhoneApp app() {
        return (PhoneApp) FmApp.getInstance();
    }

    /** The activity on top. */
    public Activity top() {
        // The last controller started, even if that activity is finishing; null before anything
        // has started.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public Service playerService() {
        return playerService == null ? null : playerService.get();
    }

    public <T extends Activity> T start(Class<T> _class) {
        return start(new Intent(FmApp.getContext(), _class));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent _intent) {
        Activity top = top();
        if (top != null && !top.isFinishing()) {
            // Pausing and stopping the covered activity follows the lifecycle a real launch would
            // run. A finishing top is left alone.
            activities.get(activities.size() - 1).pause().stop();
        }
        try {
            // The intent must name its component. turn() resolves implicit intents before calling
            // here, and a class that cannot be loaded ends the test with IllegalStateException.
            Class<T> c = (Class<T>) Class.forName(_intent.getComponent().getClassName());
            // setup() runs create, start, post-create, resume and visible, so the returned
            // activity is already showing.
            ActivityController<T> controller = Robolectric.buildActivity(c, _intent).setup();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One turn of the phone: runs what waits on the main thread, then delivers the service intents
     * and starts the activities the app sent. True when anything was delivered or started.
     */
    public boolean turn() {
        // Idling first lets posted runnables send their intents before the queues are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(FmApp.getInstance());
        boolean moved = false;
        // Both loops drain the queues Robolectric records for startService and startActivity. Any
        // entry marks the turn as moved, even one that is then not acted on.
        for (Intent i; (i = app.getNextStartedService()) != null; moved = true) {
            deliver(i);
        }
        for (Intent i; (i = app.getNextStartedActivity()) != null; moved = true) {
            ComponentName c = i.resolveActivity(FmApp.getContext().getPackageManager());
            // Only activities of this app are built. An intent resolving to another package, or to
            // nothing, is dropped but still counts as movement.
            if (c != null && c.getPackageName().equals(FmApp.getContext().getPackageName())) {
                start(new Intent(i).setComponent(c));
            }
        }
        // A second idle runs whatever the delivered intents and the new activities posted.
        shadowOf(Looper.getMainLooper()).idle();
        return moved;
    }

    public void deliver(Intent _intent) {
        delivered.add(_intent.getAction());
        // FmIntentService gets a fresh instance per intent, created, run and destroyed at once,
        // while every other intent goes to the one player service. A null component would throw
        // here, so only explicit service intents are expected.
        if (_intent.getComponent().getClassName().equals(FmIntentService.class.getName())) {
            Robolectric.buildIntentService(FmIntentService.class, _intent).create().handleIntent().destroy();
        } else {
            if (playerService == null) {
                playerService = Robolectric.buildService(com.valvodor.mobile.fm.activity.service.FmService.class).create();
            }
            playerService.withIntent(_intent).startCommand(0, ++startId);
        }
    }

    /**
     * Turns the phone until a song plays and for half a second nothing was delivered or started,
     * for ten seconds at most, and then until the app's background tasks have ended.
     */
    public void settle() {
        // quiet is reset whenever something moved or nothing plays, so returning early needs a
        // playing engine and half a second without deliveries. After ten seconds the method
        // returns without waiting for tasks.
        long quiet = System.currentTimeMillis();
        long end = quiet + 10000;
        while (System.currentTimeMillis() < end) {
            if (turn() || !FmApp.getInstance().getPlayerEngine().isPlaying()) {
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 500) {
                endTasks(0, 10000);
                return;
            }
            pause();
        }
    }

    /**
     * Turns the phone for half a second and on until the app's background tasks have ended, twenty
     * seconds at most, so that its main thread still takes their results (a task whose result
     * never arrives stays running, and FmUtil starts no other NextTask beside a running one).
     */
    public void rest() {
        endTasks(500, 20000);
    }

    /**
     * Turns the phone until _done holds, for ten seconds at most, and then until the app's
     * background tasks have ended: a NextTask shows its song before its result is taken, and a song
     * change made beside it would be dropped.
     */
    public boolean until(BooleanSupplier _done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            turn();
            if (_done.getAsBoolean()) {
                endTasks(0, 10000);
                return true;
            }
            pause();
        }
        return false;
    }

    /** Turns the phone for at least _least ms and on while a task runs, for _most ms at most. */
    private void endTasks(long _least, long _most) {
        // AsyncTask's shared pool: its active count and its queue tell whether any background task
        // is still pending.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long begin = System.currentTimeMillis();
        // && binds tighter than ||, so the loop always runs for _least ms, and after that only
        // while tasks are pending and _most ms have not passed. For rest() that means 500 ms, then
        // up to 20 s in all while tasks remain.
        while (System.currentTimeMillis() - begin < _least || (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
                && System.currentTimeMillis() - begin < _most) {
            turn();
            pause();
        }
        // A last turn takes any result a task posted just as it ended.
        turn();
    }

    private static void pause() {
        try {
            // Sleeping 20 ms gives background threads time to run between turns without a busy
            // wait.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to the caller, whose
            // loop otherwise just goes on.
            Thread.currentThread().interrupt();
        }
    }
}
