package com.pet.moyasdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevo.lantian.vhaiw.SyteVo;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/**
 * The host's and the player's part of a run under Robolectric: Android has already created the manifest's
 * Application (MOApplication); this starts the server stand-in and the launcher activity, plays the Unity game's
 * calls on MainHunterActivity and the player's clicks and typing on the window in front, and prints every
 * activity, dialog, toast and outside intent that comes up. Unity's messages are printed by the Unity stand-in.
 */
public class GameRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> shown = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private int dialogsSeen;
    private int toastsSeen;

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
        info.signatures = new Signature[] {new Signature("3082porax".getBytes())};
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); show("activity", a.getClass().getSimpleName()); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
        });
        Robolectric.buildActivity(MainHunterActivity.class, new Intent(app, MainHunterActivity.class)).setup();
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
        if (line.isEmpty() || line.startsWith("#")) return;
        System.out.println("> " + line);
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "wait": step(Long.parseLong(rest)); return;
            case "click": click(rest); return;
            case "answer": answer(rest); return;
            case "type": String[] t = rest.split(" ", 2); type(t[0], t.length > 1 ? t[1] : ""); return;
            default: call(words[0], rest);
        }
    }

    /** The Unity game calls a public method of MainHunterActivity, with one string argument where it takes one. */
    public void call(String method, String arg) throws Exception {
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
        if (v instanceof AdapterView && w.length > 1) {
            AdapterView<?> list = (AdapterView<?>) v;
            int row = Integer.parseInt(w[1]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        } else {
            v.performClick();
        }
        step(300);
    }

    /** The player answers the outside screen (the sign-in) the window in front opened for a result: "ok" or "cancel". */
    public void answer(String how) {
        ShadowActivity.IntentForResult[] screen = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activities.get(0)).getNextStartedActivityForResult()) != null) {
                if (ours(next.intent) == null) screen[0] = next;
            }
            return screen[0] != null;
        }, 5000);
        if (screen[0] == null) throw new IllegalStateException("no screen to answer");
        Activity front = activities.get(activities.size() - 1);
        boolean ok = how.equals("ok");
        shadowOf(front).receiveResult(screen[0].intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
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
        View v = res == 0 ? null : front.findViewById(res);
        if (v == null) throw new IllegalArgumentException("no view " + id + " in " + front);
        return v;
    }

    /** The window in front: the newest dialog still showing, else the newest live activity. */
    public View front() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i).getWindow().getDecorView();
        }
        throw new IllegalStateException("no window");
    }

    /** Lets the app run for ms: the main looper and the threads it waits for; starts the activities it asked for. */
    public void step(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            launchStarted();
            report();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or ms have passed; true if it holds. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) step(10);
        step(50);
        return condition.getAsBoolean();
    }

    /** The messages the game received from the SDK through Unity, oldest first. */
    public List<String> unityMessages() {
        return UnityPlayer.getSentMessages();
    }

    private void launchStarted() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = ours(intent);
            if (type == null) {
                show("intent", intent.getAction() + " " + intent.getDataString());
            } else {
                Robolectric.buildActivity(type, intent).setup();
            }
        }
    }

    /** The activity class of this program that the intent starts, or null for an outside screen. */
    private static Class<? extends Activity> ours(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void report() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) show("dialog", dialogs.get(dialogsSeen++).getClass().getSimpleName());
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.hashCode() != toastsSeen) {
            toastsSeen = toast.hashCode();
            show("toast", ShadowToast.getTextOfLatestToast());
        }
    }

    private void show(String kind, String what) {
        shown.add(kind + ": " + what);
        System.out.println(kind + ": " + what);
    }
}
