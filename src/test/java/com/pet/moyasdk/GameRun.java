package com.pet.moyasdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.floatwindow.view.FloatLayout;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/**
 * The host's and the player's part of a run under Robolectric: Android has already created the manifest's
 * Application (MOApplication); this starts the server stand-in and the launcher activity, plays the Unity game's
 * calls (on MainHunterActivity, and the static ones of its Java libraries) and the player's taps and typing, and
 * prints every activity, dialog, toast, float window and outside intent that comes up, and the number of alarms
 * set. Unity's messages are printed by the Unity stand-in.
 * Started intents and services run as Android runs them: an activity only where the package manager resolves the
 * intent to one of this app's, a service until it is stopped.
 */
public class GameRun {
    /**
     * Everything reported, in order, as "kind: what". Tests search it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> shown = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * What report has already printed, so each dialog, toast, float window and alarm count is
     * printed once.
     */
    private int dialogsSeen;
    private int toastsSeen;
    private FloatLayout floatSeen;
    private int alarmsSeen;

    /** Starts the server stand-in and the launcher activity, and waits for the SDK's initialisation. */
    public static GameRun start() {
        SdkServer.start();
        GameRun run = new GameRun();
        run.launch();
        return run;
    }

    void launch() {
        // The device's part: the app's signing certificate, which Robolectric's package manager lacks.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Robolectric's package info carries no signatures. One is set so code that reads the
        // signing certificate finds a non-empty array.
        info.signatures = new Signature[] {new Signature("3082porax".getBytes())};
        // Registered before the first activity is built, so the launcher is recorded too. The
        // activities list is in creation order, newest last.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); show("activity", a.getClass().getSimpleName()); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
        });
        controllers.add(Robolectric.buildActivity(MainHunterActivity.class, new Intent(app, MainHunterActivity.class)).setup());
        // Returns after at most 5 s whether or not initialisation succeeded. InitFailureTest
        // relies on this.
        waitFor(() -> SyteVo.shared().aasClient != null, 5000);
    }

    /** The game's activity: the newest MainHunterActivity. */
    public MainHunterActivity game() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof MainHunterActivity) return (MainHunterActivity) activities.get(i);
        }
        throw new IllegalStateException("no MainHunterActivity");
    }

    /** Runs one line of a script: a game call, or click / type / wait. */
    public void exec(String line) throws Exception {
        line = line.trim();
        // Blank lines and lines starting with "#" are skipped.
        if (line.isEmpty() || line.startsWith("#")) return;
        System.out.println("> " + line);
        // Splits at the first space only, e.g. "type mosdk_name hello world" types "hello world"
        // into mosdk_name.
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait": step(Long.parseLong(rest)); return;
            case "click": click(rest); return;
            case "tap": tap(rest); return;
            case "float": tapFloat(); return;
            case "answer": answer(rest); return;
            case "wifi": wifi(Integer.parseInt(rest)); return;
            case "java": java(rest); return;
            case "type": String[] t = rest.split(" ", 2); type(t[0], t.length > 1 ? t[1] : ""); return;
            // Any other first word is taken as a method name of MainHunterActivity.
            default: call(words[0], rest);
        }
    }

    /** The Unity game calls a public method of MainHunterActivity, with one string argument where it takes one. */
    public void call(String method, String arg) throws Exception {
        // The first public method with that name wins, whatever its overloads. With one parameter
        // it gets the argument, otherwise none.
        for (Method m : MainHunterActivity.class.getMethods()) {
            if (m.getName().equals(method)) {
                if (m.getParameterCount() == 1) m.invoke(game(), arg); else m.invoke(game());
                step(300);
                return;
            }
        }
        throw new IllegalArgumentException("no game call " + method);
    }

    /** The player taps the view of that id name in the window in front; on a list, the row after the name. */
    public void click(String idAndRow) {
        String[] w = idAndRow.split(" ");
        View v = find(w[0]);
        // A row is clicked through performItemClick with a freshly built row view, so the list's
        // item click listener runs.
        if (v instanceof AdapterView && w.length > 1) {
            AdapterView<?> list = (AdapterView<?>) v;
            int row = Integer.parseInt(w[1]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        } else {
            v.performClick();
        }
        step(300);
    }

    /**
     * The Unity game calls a public static method, as C# does with AndroidJavaClass.CallStatic: Context and Activity
     * parameters get the game's activity, the others the words in turn (the last one the rest of the line, a HashMap
     * as key=value,key=value). Prints what it returns.
     */
    public void java(String line) throws Exception {
        String[] words = line.split(" ", 2);
        // The class is everything before the last dot and the method everything after, e.g.
        // "a.b.C.m x" calls C.m with "x".
        int dot = words[0].lastIndexOf('.');
        for (Method m : Class.forName(words[0].substring(0, dot)).getMethods()) {
            if (!m.getName().equals(words[0].substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            int given = 0;
            // Only non-Context parameters take words. The line is split into exactly that many
            // pieces, so the last piece keeps its spaces.
            for (Class<?> t : types) if (!Context.class.isAssignableFrom(t)) given++;
            String[] values = given == 0 || words.length < 2 ? new String[0] : words[1].split(" ", given);
            // Overloads needing a different number of words are skipped. With no words given, only
            // methods whose parameters are all Context match.
            if (values.length != given) continue;
            Object[] args = new Object[types.length];
            for (int i = 0, k = 0; i < types.length; i++) {
                // Only parameters of exact type HashMap are parsed as maps. Every other parameter
                // receives the string.
                args[i] = Context.class.isAssignableFrom(types[i]) ? game() : types[i] == HashMap.class ? map(values[k++]) : values[k++];
            }
            Object result = m.invoke(null, args);
            if (m.getReturnType() != void.class) show("returned", String.valueOf(result));
            step(300);
            return;
        }
        throw new IllegalArgumentException("no static method " + line);
    }

    private static HashMap<String, String> map(String pairs) {
        HashMap<String, String> map = new HashMap<>();
        // Each pair splits at its first "=", e.g. "a=1,b=x=y" gives {a=1, b=x=y}. A pair with no
        // "=" throws.
        for (String pair : pairs.split(",")) map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        return map;
    }

    /** The player taps the view showing that text: in the float window's open menu, else in the window in front. */
    public void tap(String text) {
        FloatLayout overlay = floatWindow();
        View v = overlay == null ? null : withText(overlay, text);
        if (v == null) v = withText(front(), text);
        if (v == null) throw new IllegalArgumentException("no \"" + text + "\" in " + front());
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        step(300);
    }

    /** The last view under root (the one drawn on top) that shows this text on the screen, or null. */
    public static TextView withText(View root, String text) {
        // Hidden subtrees are skipped. Children are searched last to first so the view drawn on
        // top wins.
        if (!root.isShown()) return null;
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? (TextView) root : null;
    }

    /** The float window among the windows on the screen, or null. */
    public FloatLayout floatWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof FloatLayout) return (FloatLayout) v;
        }
        return null;
    }

    /** The player taps the floating button. */
    public void tapFloat() {
        FloatLayout button = floatWindow();
        if (button == null) throw new IllegalStateException("no float window");
        // Down and up at the same point make a tap, not a drag.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        step(100);
    }

    /** A touch on the view at (x, y). */
    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /** The device's Wi-Fi signal changes to that strength (percent), and Android broadcasts it. */
    public void wifi(int percent) {
        // The level is set as a fraction, e.g. 75 becomes 0.75.
        ShadowWifiManager.setSignalLevelInPercent(percent / 100f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        step(50);
    }

    /**
     * The player answers the outside screen the window in front opened for a result (the sign-in, the overlay
     * permission's settings): "ok" or "cancel". An ok on the overlay screen grants the overlay.
     */
    public void answer(String how) {
        ShadowActivity.IntentForResult[] screen = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the requests started from the first activity. Those resolving to this app's
            // activities are dropped, and the last outside one is kept. It keeps polling until one
            // appears or 5 s pass.
            while ((next = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
                if (ours(next.intent) == null) screen[0] = next;
            }
            return screen[0] != null;
        }, 5000);
        if (screen[0] == null) throw new IllegalStateException("no screen to answer");
        boolean ok = how.equals("ok");
        if (ok && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(screen[0].intent.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
        }
        // The result goes to the front activity. "ok" returns the request's intent as data, and a
        // cancel returns an empty Intent.
        shadowOf(frontActivity()).receiveResult(screen[0].intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? screen[0].intent : new Intent());
        step(300);
    }

    /** The player types text into the view of that id name in the window in front. */
    public void type(String id, String text) {
        ((TextView) find(id)).setText(text);
        step(50);
    }

    public View find(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        View front = front();
        // getIdentifier returns 0 for an unknown name, which is reported the same way as a view
        // missing from the window.
        View v = res == 0 ? null : front.findViewById(res);
        if (v == null) throw new IllegalArgumentException("no view " + id + " in " + front);
        return v;
    }

    /** The window in front: the newest dialog still showing, else the newest live activity. */
    public View front() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // getShownDialogs also lists dialogs already dismissed, so isShowing decides.
            if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
        }
        return frontActivity().getWindow().getDecorView();
    }

    private Activity frontActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i);
        }
        throw new IllegalStateException("no window");
    }

    /** Lets the app run for ms: the main looper and the threads it waits for; starts the activities and services. */
    public void step(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // The main looper advances in 10 ms slices, with a real sleep between so background
            // threads also progress.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            launchStarted();
            destroyFinished();
            runServices();
            report();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or ms have passed; true if it holds. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) step(10);
        // Always runs at least 50 ms more, even when the condition already held.
        step(50);
        return condition.getAsBoolean();
    }

    /** The messages the game received from the SDK through Unity, oldest first. */
    public List<String> unityMessages() {
        return UnityPlayer.getSentMessages();
    }

    private void launchStarted() {
        Intent intent;
        // This app's activities are built up to resumed. Outside ones are only printed as action
        // and data.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = ours(intent);
            if (type == null) {
                show("intent", intent.getAction() + " " + intent.getDataString());
            } else {
                controllers.add(Robolectric.buildActivity(type, intent).setup());
            }
        }
    }

    /** The activity class of this app that the package manager resolves the intent to, or null for an outside screen. */
    private Class<? extends Activity> ours(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) return null;
        try {
            return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the activities that finished, as Android does once they have left the screen. */
    private void destroyFinished() {
        // Iterates over a copy because finished controllers are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
            if (c.get().isFinishing()) {
                controllers.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /** Creates and starts the services the app started, and destroys those it stopped. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // A service already running ignores further starts, so onStartCommand runs once per
            // creation.
            if (services.containsKey(name)) continue;
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                services.put(name, Robolectric.buildService(type, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
    }

    private void report() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) show("dialog", dialogs.get(dialogsSeen++).getClass().getSimpleName());
        Toast toast = ShadowToast.getLatestToast();
        // The toast's hashCode marks which one was printed, so the same toast is not printed on
        // every step.
        if (toast != null && toast.hashCode() != toastsSeen) {
            toastsSeen = toast.hashCode();
            show("toast", ShadowToast.getTextOfLatestToast());
        }
        FloatLayout overlay = floatWindow();
        // Printed when a different float window appears, not when it goes away.
        if (overlay != floatSeen && (floatSeen = overlay) != null) show("window", "FloatLayout");
        int alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
        // Printed whenever the number of scheduled alarms changes, up or down.
        if (alarms != alarmsSeen) show("alarms", String.valueOf(alarmsSeen = alarms));
    }

    private void show(String kind, String what) {
        shown.add(kind + ": " + what);
        System.out.println(kind + ": " + what);
    }
}
