/*
 * Runs a script against the app inside a JUnit run started by main, which passes the script path
 * through the "script" system property and exits with 1 when the test fails. play() sets up the
 * application and the activity. It then splits each line into words, where quotes keep spaces, and
 * either acts out a phone word or reflects a call; an error's cause is printed without stopping
 * the script. After setup and after each line, report() idles the main looper and prints only what
 * changed since the last report. It tracks this with the seen counters and lists, and it also
 * starts or destroys the services the app starts or stops.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.vending.billing.PlayStoreBillingService;
import com.garvidex.mytalkingdog2.R;
import com.garvidex.mytalkingdog2.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start, standing in for the Unity engine and the phone (not Unity's code). Under Robolectric
 * it launches UnityPlayerActivity, makes the stand-in Play Store billing service the bound service
 * for the billing intent, and plays a script, a line each: "Method args" calls the activity's
 * public method, "field.Method args" the object in that field of the activity, "Class.Method args"
 * a project class made once with the activity; $FILES stands for the app's external files dir.
 * Phone words: pause, resume, wait SECONDS, install PACKAGE, grant PERMISSION,
 * rationale PERMISSION true|false, broadcast ACTION, answer OK|CANCELED [name=value ...] (the
 * screen last opened for a result answers; value [a,b] is a string array). After each line it
 * prints what the game was told and what the phone shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptHost {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private Application app;
    private final Map<String, Object> projectObjects = new HashMap<>();
    private int logsSeen, toastsSeen, notificationsSeen;
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private final List<View> windowViews = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private Object lastPermissionRequest;
    private int resultRequestCode = -1;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("script", args[0]);
        Result result = new JUnitCore().run(ScriptHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingService(app));
        System.out.println("> launch UnityPlayerActivity");
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                play(words(line.replace("$FILES", activity.getExternalFilesDir(null).getPath())));
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("  error: " + cause);
            }
            report();
        }
    }

    private void play(List<String> w) throws Exception {
        switch (w.get(0)) {
            case "pause":
                controller.pause().stop();
                return;
            case "resume":
                controller.restart().resume();
                return;
            case "wait":
                Thread.sleep(Long.parseLong(w.get(1)) * 1000);
                SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
                return;
            case "install":
                install(w.get(1));
                return;
            case "broadcast":
                app.sendBroadcast(new Intent(w.get(1)));
                return;
            case "grant":
                shadowOf(app).grantPermissions(w.get(1));
                return;
            case "rationale":
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(w.get(1), Boolean.parseBoolean(w.get(2)));
                return;
            case "answer":
                Intent data = new Intent();
                for (String pair : w.subList(2, w.size())) {
                    String[] nameValue = pair.split("=", 2);
                    if (nameValue[1].startsWith("[")) {
                        data.putExtra(nameValue[0], nameValue[1].replaceAll("[\\[\\]]", "").split(","));
                    } else {
                        Object value = value(nameValue[1]);
                        data.putExtra(nameValue[0], value instanceof Integer ? (Integer) value : String.valueOf(value));
                    }
                }
                // A real result goes back to the request code its activity was started with; here
                // it goes to resultRequestCode, the last one report() matched, or -1 if none has
                // been matched yet.
                shadowOf(activity).callOnActivityResult(resultRequestCode,
                        w.get(1).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                return;
            default:
                call(w);
        }
    }

    /** Calls the method as Unity's AndroidJavaObject does: by name, on the activity or an object it reaches. */
    private void call(List<String> w) throws Exception {
        Object target = activity;
        String name = w.get(0);
        int dot = name.indexOf('.');
        if (dot > 0) {
            String owner = name.substring(0, dot);
            name = name.substring(dot + 1);
            target = fieldOrObject(owner);
        }
        // Unity's AndroidJavaObject picks an overload from the argument types; this instead takes
        // the first match getMethods lists with that name and argument count. A word goes in as a
        // String for a String parameter, and otherwise as whatever value() makes of it: an
        // Integer, a Boolean or a String.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == w.size() - 1) {
                Object[] args = new Object[w.size() - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    args[i] = type == String.class ? w.get(i + 1) : value(w.get(i + 1));
                }
                Object answer = method.invoke(target, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returns " + answer);
                }
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + (w.size() - 1) + " arguments");
    }

    private Object fieldOrObject(String owner) throws Exception {
        for (Field field : UnityPlayerActivity.class.getDeclaredFields()) {
            if (field.getName().equals(owner)) {
                field.setAccessible(true);
                return field.get(activity);
            }
        }
        if (!projectObjects.containsKey(owner)) {
            projectObjects.put(owner, Class.forName("com.garvidex.mytalkingdog2." + owner)
                    .getConstructor(Activity.class).newInstance(activity));
        }
        return projectObjects.get(owner);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /** Prints what happened since the last report. */
    private void report() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.matches("UnitySendMessage|UnityPlayer|FlurryAgent|IronSource")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            } else if (item.tag.matches("Kupovina|test_consumable|IabHelper")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            forResults.add(r);
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            String opened = "activity";
            for (ShadowActivity.IntentForResult r : forResults) {
                if (r.requestCode >= 0 && r.intent.filterEquals(started)) {
                    resultRequestCode = r.requestCode;
                    opened = "activity for result " + r.requestCode;
                }
            }
            System.out.println("  " + opened + ": " + describe(started));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !dialogsSeen.contains(dialog)) {
                dialogsSeen.add(dialog);
                System.out.println("  dialog shown: " + describe(dialog));
            } else if (!dialog.isShowing() && dialogsSeen.remove(dialog)) {
                System.out.println("  dialog closed: " + describe(dialog));
            }
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (notifications.size() != notificationsSeen) {
            notificationsSeen = notifications.size();
            for (Notification n : notifications) {
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tap: " + describe(shadowOf(n.contentIntent).getSavedIntent()));
            }
            if (notifications.isEmpty()) {
                System.out.println("  notifications: none");
            }
        }
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("  service started: " + describe(service));
            String name = service.getComponent() == null ? null : service.getComponent().getClassName();
            if (name != null && !services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1));
            }
        }
        for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null; ) {
            System.out.println("  service stopped: " + describe(service));
            ServiceController<?> running = services.remove(service.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        ShadowActivity.PermissionsRequest permissionRequest = shadowOf(activity).getLastRequestedPermission();
        if (permissionRequest != null && permissionRequest != lastPermissionRequest) {
            lastPermissionRequest = permissionRequest;
            System.out.println("  system permission dialog " + permissionRequest.requestCode + ": " + String.join(", ", permissionRequest.requestedPermissions));
        }
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (!windowViews.contains(view) && isOverlay(view)) {
                System.out.println("  window: added " + view.getClass().getSimpleName() + " over other apps");
            }
        }
        for (View view : windowViews) {
            if (!views.contains(view)) {
                System.out.println("  window: removed " + view.getClass().getSimpleName());
            }
        }
        windowViews.clear();
        for (View view : views) {
            if (isOverlay(view)) {
                windowViews.add(view);
            }
        }
    }

    private static boolean isOverlay(View view) {
        return view.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) view.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        append(s, "action", intent.getAction());
        append(s, "data", intent.getData());
        append(s, "package", intent.getPackage());
        append(s, "component", intent.getComponent() == null ? null : intent.getComponent().getClassName());
        append(s, "type", intent.getType());
        append(s, "subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        append(s, "text", intent.getStringExtra(Intent.EXTRA_TEXT));
        append(s, "stream", intent.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        append(s, "choosing", inner == null ? null : "[" + describe(inner) + "]");
        return s.toString().trim();
    }

    private static void append(StringBuilder s, String name, Object value) {
        if (value != null) {
            s.append(' ').append(name).append('=').append(String.valueOf(value).replace("\n", "\\n"));
        }
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            return "\"" + shadowOf((AlertDialog) dialog).getTitle() + "\" \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"";
        }
        WebView webView = dialog.findViewById(R.id.webView1);
        return webView == null ? dialog.getClass().getSimpleName() : "WebView " + shadowOf(webView).getLastLoadedUrl();
    }

    private static Object value(String word) {
        if (word.matches("-?\\d+")) {
            return Integer.parseInt(word);
        }
        return word.equals("true") || word.equals("false") ? (Object) Boolean.parseBoolean(word) : word;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
