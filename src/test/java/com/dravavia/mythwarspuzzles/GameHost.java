/*
 * Runs the app under Robolectric as a device and a game would. The constructor starts the backend,
 * fixes the process pid, binds the push service, launches UnityPlayerActivity and starts the
 * Firebase messaging service. Tests drive it through call, which invokes activity methods by name
 * and then settles. settle pumps the main looper and hands started activities and services to
 * Robolectric, sharing screens, pendingResults and opened as its state. A JVM-wide security
 * manager catches System.exit only while call runs.
 */
package com.dravavia.mythwarspuzzles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.PushNotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Plays the Android host's part around the app under Robolectric (a main process named after the
 * package, the activities and services the app starts, their results) and the game's part (calls
 * of the activity's public methods by name). The launcher and the tests share it; a test class
 * using it needs {@code @LazyApplication(LazyLoad.ON)} so that the application is created after
 * the main process is set.
 */
public final class GameHost {
    /**
     * The package name doubles as the process name that enterMainProcess fakes and as the package
     * for resource id lookups.
     */
    public static final String PACKAGE = "com.dravavia.mythwarspuzzles";
    /**
     * Created once per JVM and shared by every host, so later starts reuse the same pid.
     */
    private static Process mainProcess = null;

    public final Application app;
    public final Backend backend;
    public final UnityPlayerActivity activity;
    /** The app's Firebase messaging service, started as FCM starts it when the install registers. */
    public Service messagingService = null;
    /** The intents the app started that are no screen of this app (chooser, store, browser). */
    public final List<Intent> outsideIntents = new ArrayList<Intent>();
    /**
     * Controllers of screens still open, oldest first with the main activity at index 0; top
     * searches it from the end.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Each entry is {controller, caller, intent} for a screen started for a result, and is
     * consumed when that screen finishes.
     */
    private final List<Object[]> pendingResults = new ArrayList<Object[]>();
    /**
     * Every screen ever built, never pruned, so screen can still find one that has closed.
     */
    private final List<Activity> opened = new ArrayList<Activity>();
    private final ActivityController<UnityPlayerActivity> main;
    /**
     * Sum of all advance calls; it is added to the wall clock when deciding whether an RTC alarm
     * is due.
     */
    private long advancedMillis = 0;
    /** The status the app ended its process with (System.exit), or null while it runs. */
    public Integer exitStatus = null;
    /**
     * Set only for the span of a method invoked by call; volatile so that the exit check sees it
     * from whichever thread calls System.exit.
     */
    private static volatile GameHost calling = null;

    /** The app's System.exit during a call ends the call, as the host ends the process. */
    private static final class ProcessExit extends SecurityException {
    }

    static {
        // Installed once per JVM; the empty permission checks allow everything else, and outside a
        // call an exit is neither recorded nor stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                GameHost host = calling;
                if (host != null) {
                    host.exitStatus = status;
                    throw new ProcessExit();
                }
            }
        });
    }

    /**
     * Order matters here. The application is created lazily, so the pid must be set before
     * getApplication, and the push service binding must be registered before the activity's start
     * binds it.
     */
    private GameHost(String link) throws Exception {
        backend = Backend.start();
        enterMainProcess();
        app = RuntimeEnvironment.getApplication();
        bindPushService();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (link != null) {
            launch.setData(android.net.Uri.parse(link));
        }
        main = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        screens.add(main);
        activity = main.get();
        settle();
        startMessagingService();
    }

    /** Starts the backend stand-in and the app, and lets the start settle. */
    public static GameHost start() throws Exception {
        return new GameHost(null);
    }

    /** Starts the app as a tap on a link that opens it does. */
    public static GameHost start(String link) throws Exception {
        return new GameHost(link);
    }

    /**
     * GameApplication initialises only in the process named after the package: a helper process
     * with that name lends its pid. Call before the application is created.
     */
    public static void enterMainProcess() throws Exception {
        if (mainProcess == null) {
            // exec -a replaces bash with cat, whose argv[0] is the package name, so the OS reports
            // that name for the pid; cat then blocks on its open stdin and keeps the process
            // alive.
            mainProcess = new ProcessBuilder("bash", "-c", "exec -a " + PACKAGE + " cat").start();
            Runtime.getRuntime().addShutdownHook(new Thread(mainProcess::destroy));
            Thread.sleep(100);
        }
        // Set on every call, since Robolectric resets shadow state between tests while the helper
        // process lives on.
        ShadowProcess.setPid((int) mainProcess.pid());
        // the device's id, set once at a device's first boot
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1e0c3b7d2f4e68");
    }

    /** The push service that Karma binds, as the system would bind it. */
    private void bindPushService() {
        // The service is created and bound by hand, and its binder is registered for this intent,
        // so the app's bindService for it is answered with that binder.
        Intent intent = new Intent(app, PushNotificationService.class);
        Service service = Robolectric.buildService(PushNotificationService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, PushNotificationService.class), binder);
    }

    @SuppressWarnings("unchecked")
    private void startMessagingService() throws Exception {
        // Every service declared for MESSAGING_EVENT in this package is created; when several
        // match, messagingService keeps the last.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(PACKAGE);
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(event, 0)) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            messagingService = Robolectric.buildService(service, event).create().get();
        }
        settle();
    }

    /** The game goes to the background (another app comes to the front). */
    public void background() throws Exception {
        main.pause().stop();
        settle();
    }

    /** The game comes back to the front. */
    public void foreground() throws Exception {
        main.restart().resume();
        settle();
    }

    /**
     * Calls the activity's public method by name, with the arguments given as text, as the game
     * does, then lets the app settle; returns what the method returns.
     */
    public Object call(String name, String... args) throws Exception {
        // Matches on name and argument count only; if overloads share both, the first one
        // getMethods returns wins.
        for (Method method : UnityPlayerActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], types[i]);
                }
                Object result = null;
                // calling is set just before the invoke so that an exit inside it is caught and
                // turned into exitStatus.
                calling = this;
                try {
                    result = method.invoke(activity, values);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // An exit is swallowed and the call returns null; any other exception from the
                    // method is rethrown.
                    if (!(e.getCause() instanceof ProcessExit)) {
                        throw e;
                    }
                } finally {
                    calling = null;
                }
                // Settled after every call, exits included, so replies and started screens are in
                // place before the test reads them.
                settle();
                return result;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** The game's role login report (submitData 1001): account u1, role r1 "hero", level 3, area 1. */
    public void roleLogin() throws Exception {
        // Twenty text arguments, each converted to submitData's parameter type by convert; a text
        // that does not parse as a numeric parameter's type fails the call.
        call("submitData", "100", "1", "0", "1.0", "guild", "u1", "r1", "hero", "3", "0", "1", "area1",
                "0", "USD", "-", "-", "0", "c", "g", "1001");
    }

    /**
     * Only int, long, double and boolean are parsed; any other parameter gets the text itself,
     * except that "null" becomes a null reference. For example, "3" becomes 3 for an int, while
     * "abc" for an int throws NumberFormatException and "yes" for a boolean gives false.
     */
    private static Object convert(String text, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text.equals("null") ? null : text;
    }

    /**
     * Runs the main looper, starts the screens and services the app starts and hands their results
     * back, until nothing has happened for a while: background work (network replies) settles too.
     */
    public void settle() throws Exception {
        // Returns once 700 ms pass with no work in any of the four steps, or after 30 s at most,
        // without raising. For example, a network reply that arrives 500 ms after the last busy
        // round makes the looper busy again and restarts the quiet interval.
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - start < 30000) {
            boolean busy = false;
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            busy |= startScreens();
            busy |= startServices();
            busy |= closeFinishedScreens();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 700) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Lets time pass: the main looper's delayed messages run, and the alarms due by then fire (the
     * app reads the wall clock, so its alarms are due against it plus the time let pass).
     */
    public void advance(long millis) throws Exception {
        // Example: an RTC alarm set for the wall clock plus 5000 ms fires after advance(5000),
        // because the wall clock plus advancedMillis now reaches it. Elapsed-time alarms are
        // compared with SystemClock.elapsedRealtime, which idleFor moves forward.
        advancedMillis += millis;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() + advancedMillis : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
            }
        }
        settle();
    }

    /** How many rows the app's database holds in the given table. */
    public int storedRows(String table) {
        // The table name goes into the SQL text as given; the count query always returns one row,
        // read at column 0.
        Cursor cursor = KarmaSDK.getInstance().getDatabase(app).getReadableDatabase()
                .rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int rows = cursor.getInt(0);
        cursor.close();
        return rows;
    }

    /** The notifications the app has posted and not cancelled. */
    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The newest screen that is not finishing; when all are finishing, the main activity.
     */
    private Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing()) {
                return screens.get(i).get();
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private boolean startScreens() throws Exception {
        boolean started = false;
        ShadowActivity.IntentForResult next;
        // Each start is read from the for-result queue; the matching entry in the plain
        // started-activity queue is taken too, so the two queues stay in step.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            started = true;
            Intent intent = next.intent;
            ComponentName component = intent.resolveActivity(app.getPackageManager());
            Class<?> screen = null;
            // Only components of this package whose class loads are built as screens; anything
            // else is recorded in outsideIntents.
            if (component != null && component.getPackageName().equals(PACKAGE)) {
                try {
                    screen = Class.forName(component.getClassName());
                } catch (ClassNotFoundException e) {
                    screen = null;
                }
            }
            if (screen == null || screen == UnityPlayerActivity.class) {
                if (screen == UnityPlayerActivity.class) {
                    // A start aimed at the main activity reaches the running instance as a new
                    // intent rather than creating a second copy.
                    activity.onNewIntent(intent);
                } else {
                    outsideIntents.add(intent);
                }
                continue;
            }
            // The caller is taken before the new screen is added, so a result goes back to the
            // screen that was on top.
            Activity caller = top();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup();
            screens.add(controller);
            opened.add(controller.get());
            if (next.requestCode >= 0) {
                pendingResults.add(new Object[]{controller, caller, intent});
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private boolean startServices() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started = true;
            try {
                // The service class comes from the intent's component; a failure is printed and
                // skipped so that one service cannot stop settle.
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("Host: cannot start service " + intent + ": " + e);
            }
        }
        return started;
    }

    private boolean closeFinishedScreens() {
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            Activity screen = controller.get();
            // The main activity is never closed here, even when finishing, so it stays at the
            // bottom of screens.
            if (screen == activity || !screen.isFinishing()) {
                continue;
            }
            closed = true;
            screens.remove(controller);
            for (Object[] pending : new ArrayList<Object[]>(pendingResults)) {
                if (pending[0] == controller) {
                    pendingResults.remove(pending);
                    // The finished screen's result code and intent go to the caller before the
                    // screen is destroyed.
                    shadowOf((Activity) pending[1]).receiveResult((Intent) pending[2],
                            shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
            }
            controller.pause().stop().destroy();
        }
        return closed;
    }

    /** The last screen of that class the app opened, still open or not. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T screen(Class<T> type) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (type.isInstance(opened.get(i))) {
                return (T) opened.get(i);
            }
        }
        return null;
    }

    /** The game's replies so far, each as printed. */
    public List<String> messages() {
        return com.unity3d.player.UnityPlayer.sentMessages();
    }

    /** The game's replies to the given method, in order, as their message text. */
    public List<String> messagesTo(String method) {
        List<String> found = new ArrayList<String>();
        // Example: the line UnitySendMessage SDKManager.OnLoginFailed(401token not issued) yields
        // 401token not issued; the closing parenthesis is cut by dropping the last character.
        String prefix = "UnitySendMessage SDKManager." + method + "(";
        for (String line : messages()) {
            if (line.startsWith(prefix)) {
                found.add(line.substring(prefix.length(), line.length() - 1));
            }
        }
        return found;
    }
}
