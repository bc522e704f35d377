/*
 * Drives the app's activities under Robolectric from a text file of steps, one per line: run plays
 * each step and then calls follow, which launches what the app started, runs services it started,
 * ends finished activities and passes their results down. The class keeps its own screen stack of
 * activity controllers, a parallel list of the intents and request codes that started them, a set
 * of stopped controllers, and the intent that left the app, if any. AsyncTask work is held in a
 * static queue and fed to the thread pool by idle, one request at a time, only when the pool is
 * empty. Touch steps find views by resource id in the top window or in the dialog it shows; screen
 * and shot print the view tree or save it as a PNG. pointAtBackend must run before any launch,
 * since it sets the static URLs the app reads.
 */
package com.app.yesu;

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
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.server.BackendServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import media.video.extractor.HttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the start: launches the manifest's launcher activity under Robolectric and plays
 * the steps of the file named by -Dsteps=FILE (see README) against the backend stand-in. The first step may be
 * {@code start Class key=value...} or {@code view URL} instead of the launcher; a later {@code start} opens the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Task.class)
public class Device {

    /** The system's side of finishAffinity: the screens under the activity leave with it. */
    @Implements(Activity.class)
    public static class Task extends ShadowActivity {
        /**
         * Activities that called finishAffinity. Each is recorded before the real call marks it
         * finishing, so that follow, when it ends that activity, also ends every screen below it
         * and removes the entry.
         */
        static final java.util.Set<Activity> AFFINITY = new java.util.HashSet<>();

        @Implementation
        @Override
        protected void finishAffinity() {
            AFFINITY.add(realActivity);
            super.finishAffinity();
        }
    }

    /**
     * AsyncTask runnables caught by the overridden executor. The queue is static because idle and
     * settle are static; idle hands them to the thread pool one at a time.
     */
    private static final java.util.Queue<Runnable> REQUESTS = new java.util.concurrent.ConcurrentLinkedQueue<>();
    /**
     * Index 0 is the bottom screen and the last element is the foreground one. Index i always
     * matches index i of started, because launch adds to both and end removes from both.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * A request code of -1 means no result was asked for; follow then hands no result to the
     * screen below.
     */
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<>(); // what started each, and its request code
    /**
     * For each web view, the last (url, data, data with base URL) triple that load reported as
     * finished. A page is reported once until one of the three changes; weak keys let destroyed
     * views drop out.
     */
    private final java.util.Map<View, Object> pages = new java.util.WeakHashMap<>();
    /**
     * An intent that resolved to no activity of the app. While it is set the top screen stays
     * stopped, and back or pick answer it.
     */
    private Intent outside;
    /**
     * The request code that came with outside; -1 means back sends no result.
     */
    private int outsideCode;
    /**
     * Controllers that pauseTop paused and stopped. Checking this set keeps pause/stop and
     * restart/resume from being applied twice, and lets end skip the pause for a screen already
     * stopped.
     */
    private final java.util.Set<ActivityController<?>> stopped = new java.util.HashSet<>();
    /**
     * Text found under EXTRA_TEXT in the inner intent of the last outside intent; the step "view
     * shared" opens it from its first "http" on.
     */
    private String shared = "";
    private Application app;
    /**
     * pick copies files here when no outside request waits; run creates the folder.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);

    /** Points the app at the backend stand-in, as a run does. */
    public static void pointAtBackend() {
        // The queue is static, so requests left over from an earlier test are dropped before the
        // executor is redirected.
        REQUESTS.clear();
        ShadowPausedAsyncTask.overrideExecutor(REQUESTS::add);
        // The app's static endpoints are pointed at addresses from BackendServer, so its network
        // calls reach that server.
        YesUApp.serviceUrl = BackendServer.start();
        HttpClient.playerHost = BackendServer.playerHost();
        CommonUtils.s3Endpoint = BackendServer.s3Endpoint();
    }

    @Test
    public void run() throws Exception {
        // Must come first: the launch below may start AsyncTasks that read these URLs.
        pointAtBackend();
        app = RuntimeEnvironment.getApplication();
        String file = System.getProperty("steps");
        // Without the steps property the list is empty: only the launcher starts and the test
        // ends.
        List<String> steps = file == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(file));
        downloads.mkdirs(); // as on a phone
        // The static method is reached by reflection and invoked with a null receiver.
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null); // as the phone does for the app's target
        // The raw first line is checked before comments are skipped, so a file that opens with a
        // comment or a blank line still starts the launcher. With "start Main" first, nothing is
        // launched here and that step's clear(0) finds an empty stack.
        String first = steps.isEmpty() ? "" : steps.get(0).trim();
        if (!first.startsWith("start") && !first.startsWith("view ")) launch(launcher(), -1);
        for (String step : steps) {
            step = step.trim();
            // Blank lines and lines starting with # are not steps.
            if (step.isEmpty() || step.startsWith("#")) continue;
            System.out.println("> " + step);
            play(step);
            // Every step is followed so that screens, services and results it caused are handled
            // before the next step.
            follow();
        }
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * For "start Main id=5 flag" the words are [Main, id=5, flag]: the component becomes the
     * package plus ".Main", with string extras id="5" and flag="". A bare "start" splits to one
     * empty word and gets the launcher intent.
     */
    private Intent startIntent(String[] words) {
        if (words[0].isEmpty()) return launcher();
        Intent intent = new Intent();
        // A name with a dot is taken as a full class name; any other is prefixed with the package.
        String name = words[0].contains(".") ? words[0] : app.getPackageName() + "." + words[0];
        intent.setComponent(new ComponentName(app.getPackageName(), name));
        for (int i = 1; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return intent;
    }

    /** Starts INTENT as the system does: REQUEST is the code the app asked a result for, or -1. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int request) throws Exception {
        // An implicit intent is resolved against the app's own package only.
        if (intent.getComponent() == null) {
            Intent inApp = new Intent(intent).setPackage(app.getPackageName());
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(inApp, 0);
            // A permission request opens no screen: allow answers it at once. It is checked before
            // the null resolve test because no in-app activity handles that action.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                allow();
                return;
            }
            // Nothing in the app handles the intent: it is kept as the outside screen and the top
            // screen is stopped beneath it. When a chooser wraps an intent carrying text, that
            // text is kept for "view shared".
            if (info == null) {
                System.out.println("intent outside the app: " + intent);
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (inner != null && inner.hasExtra(Intent.EXTRA_TEXT)) {
                    shared = inner.getStringExtra(Intent.EXTRA_TEXT);
                    System.out.println("shared: " + shared);
                }
                outside = intent;
                outsideCode = request;
                pauseTop();
                return;
            }
            // The resolved activity is written into the intent, so the class lookup below and
            // later readers see an explicit component.
            intent.setClassName(app.getPackageName(), info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            // The activity class is loaded by name; a missing class fails the run with an
            // AssertionError.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(intent.getComponent().getClassName() + " is not in the build yet", e);
        }
        int flags = intent.getFlags();
        // CLEAR_TASK only counts together with NEW_TASK and then empties the whole stack.
        // CLEAR_TOP alone ends the topmost activity of the same class and all above it; clear
        // returns -1, which stops the loop after that one match. A fresh instance is then built in
        // both cases.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            clear(0);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).get().getClass() == type) i = clear(i);
        }
        // The old top is stopped before setup drives the new activity up to resumed.
        pauseTop();
        System.out.println("started: " + type.getSimpleName());
        // Added to stack and started together so the two lists keep their indexes aligned.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        started.add(new ShadowActivity.IntentForResult(intent, request));
        // Runs the work that onCreate, onStart and onResume started.
        idle();
    }

    /** Closes the screens from index FROM up, without results, as a cleared task does. */
    private int clear(int from) {
        while (stack.size() > from) end(stack.size() - 1);
        // The -1 is assigned to the CLEAR_TOP loop's index and ends that loop.
        return -1;
    }

    /** Takes the activity at index I off the screen stack and destroys it. */
    private Activity end(int i) {
        ActivityController<? extends Activity> gone = stack.remove(i);
        // A screen already stopped by pauseTop only needs destroying; any other is paused and
        // stopped first, so the lifecycle runs in order.
        if (!stopped.remove(gone)) gone.pause().stop();
        started.remove(i);
        // The destroyed activity is returned so follow can read the result code and intent it set.
        return gone.destroy().get();
    }

    /** Answers the top activity's runtime-permission request as a user who allows it. */
    private void allow() {
        // Takes the last request made by the top activity and grants every permission named in it.
        Activity activity = top().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        System.out.println("permissions allowed: " + Arrays.toString(request.requestedPermissions));
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false); // the request is answered
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so each permission reads as
        // granted; for two permissions the array is {0, 0}.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** Starts what the app started, drops finished activities and loads the pages that web views were given. */
    private void follow() throws Exception {
        // At most 20 rounds. A round handles one started activity, or else one started service, or
        // else sweeps finished screens; it ends the loop when it finds none of these.
        for (int guard = 0; guard < 20; guard++) {
            // The instrumentation shadow's method is called by name through reflection; it hands
            // back the next started intent with its request code, or null.
            ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(
                    Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult");
            if (next != null) {
                launch(next.intent, next.requestCode);
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            boolean changed = false;
            // Walks down from the top. The size check guards the index once ends in this sweep
            // have shrunk the stack.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (i < stack.size() && stack.get(i).get().isFinishing()) {
                    // Removing the entry both tests for finishAffinity and clears it from the set.
                    boolean affinity = Task.AFFINITY.remove(stack.get(i).get());
                    // Read before end removes the entry at this index.
                    ShadowActivity.IntentForResult request = started.get(i);
                    Activity done = end(i);
                    if (affinity) {
                        while (i > 0) end(--i); // and the screens under it
                    } else if (i > 0 && request.requestCode >= 0) {
                        // The result goes to the screen now just below, only when it asked for
                        // one. For example, if B was started with code 7 and sets RESULT_OK with
                        // data before finishing, A receives (7, RESULT_OK, data).
                        shadowOf(stack.get(i - 1).get()).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    changed = true;
                }
            }
            // Nothing had finished, so the loop is done; otherwise the new top resumes and another
            // round looks for what the results started.
            if (!changed) break;
            resumeTop();
        }
        // When the rounds are over, web views on the top screen report their pages.
        if (!stack.isEmpty()) load(top().get().getWindow().getDecorView());
    }

    /** Plays the web engine: a page that a web view was asked to load reports its progress up to 100 and its end. */
    private void load(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            ShadowWebView engine = shadowOf(web);
            List<Object> page = Arrays.asList(engine.getLastLoadedUrl(), engine.getLastLoadData(), engine.getLastLoadDataWithBaseURL());
            // put returns the triple stored before, so the callbacks fire only when the page
            // differs from the one last reported: progress 100 first, then onPageFinished with the
            // view's URL.
            if (!page.equals(pages.put(view, page))) {
                if (engine.getWebChromeClient() != null) engine.getWebChromeClient().onProgressChanged(web, 100);
                if (engine.getWebViewClient() != null) engine.getWebViewClient().onPageFinished(web, web.getUrl());
            }
        }
        // Visits every child depth-first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) load(((ViewGroup) view).getChildAt(i));
    }

    /** Runs a service that the app started, as the system would. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        // The service class comes from the intent's component. The service is created and given
        // one start command with start id 1; it is not destroyed afterwards.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle();
    }

    /** The top activity goes to the background, as when another screen covers it. */
    private void pauseTop() {
        // add returns false for a screen already stopped, so it is never paused twice.
        if (!stack.isEmpty() && stopped.add(top())) top().pause().stop();
    }

    /** The top activity comes back to the foreground, if it had left it. */
    private void resumeTop() {
        // Only a screen that pauseTop stopped is restarted, so an already running top is left
        // alone.
        if (!stack.isEmpty() && stopped.remove(top())) top().restart().resume();
    }

    private ActivityController<? extends Activity> top() {
        // The last element is the foreground screen; the stack must not be empty.
        return stack.get(stack.size() - 1);
    }

    /** Runs background work and the main looper, delayed posts included, as the step {@code wait} does. */
    public static void settle() throws InterruptedException {
        // Ten rounds, each letting requests finish and then running every main-looper task,
        // delayed ones included.
        for (int i = 0; i < 10; i++) {
            idle();
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
    }

    /** Lets background work finish and runs what it posts to the main looper. Requests wait until the
     *  main thread does, so that they never run beside it, as on a slow network. */
    public static void idle() throws InterruptedException {
        // Installed again on every call, so AsyncTasks started since then still land in REQUESTS.
        ShadowPausedAsyncTask.overrideExecutor(REQUESTS::add);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 400 rounds; it stops after 3 quiet rounds in a row. With one request: round 1
        // finds the pool empty and executes it; later rounds see it active; once it ends, the
        // looper is idled, running its onPostExecute, and three quiet rounds end the loop.
        for (int i = 0, quiet = 0; i < 400 && quiet < 3; i++) {
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            if (!busy) {
                // A request starts only when the pool is idle, so no two run at once; the main
                // looper is idled only when no request waits.
                Runnable request = REQUESTS.poll();
                if (request != null) pool.execute(request);
                else shadowOf(Looper.getMainLooper()).idle();
                busy = request != null;
            }
            quiet = busy ? 0 : quiet + 1;
            // Waits 5 ms after a busy round and 20 ms after a quiet one.
            Thread.sleep(busy ? 5 : 20);
        }
    }

    /**
     * Steps whose second word names a view; that view must pass touch before the step acts on it.
     */
    private static final List<String> TOUCH = Arrays.asList("tap", "type", "done", "search", "hold", "check", "item", "link", "scroll");

    private void play(String step) throws Exception {
        // At most three parts: verb, target, and the rest with its spaces kept, as in "type query
        // hello world".
        String[] w = step.split("\\s+", 3);
        Activity activity = stack.isEmpty() ? null : top().get();
        View view = TOUCH.contains(w[0]) ? touch(find(w[1]), step) : null;
        // A touch step on a hidden or disabled view ends here; the idle at the end is skipped.
        if (TOUCH.contains(w[0]) && view == null) return;
        switch (w[0]) {
            case "tap": view.performClick(); break;
            case "type": ((TextView) view).setText(w.length > 2 ? w[2] : ""); break;
            case "done": ((TextView) view).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "search": ((TextView) view).onEditorAction(EditorInfo.IME_ACTION_SEARCH); break;
            case "hold": view.performLongClick(); break;
            case "check": ((CompoundButton) view).toggle(); break;
            case "item": item(view, Integer.parseInt(w[2])); break;
            case "link": link((TextView) view, Integer.parseInt(w[2])); break;
            case "scroll": scroll(view); break;
            case "start": // the app is closed and opened again from its launcher, or as Class key=value...
                // The stack is emptied, the outside screen forgotten, and the rest after the word
                // "start" names the screen.
                clear(0);
                outside = null;
                launch(startIntent(step.substring(5).trim().split("\\s+")), -1);
                break;
            case "back":
                // Back goes first to an outside screen, then to a dialog the top screen shows,
                // then to the top activity.
                if (outside != null) back();
                else if (shownDialog() != null) shownDialog().onBackPressed(); // a cancelable dialog closes
                else activity.onBackPressed();
                break;
            case "dialog": dialog(w[1]); break;
            case "wait":
                // Like settle, but follow runs each round so screens started during the wait open
                // too.
                for (int i = 0; i < 10; i++) {
                    idle();
                    shadowOf(Looper.getMainLooper()).runToEndOfTasks();
                    follow();
                }
                break;
            case "pick": pick(w[1]); break;
            case "push": push(step.substring(5).trim()); break;
            case "view": // a link opened from outside; "shared" = the link in the text the app last shared
                // For "shared", the URL is the text from its first "http" on.
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1].equals("shared") ? shared.substring(shared.indexOf("http")) : w[1])), -1);
                break;
            case "screen": screen(); break;
            case "shot": shot(w[1]); break;
            case "play": playToEnd((android.widget.VideoView) find(w[1])); break;
            case "refresh": // Play services tells the app that its push token changed
                // The step starts the token listener service by its class name.
                startService(new Intent().setClassName(app, "com.app.yesu.notification.MyInstanceIDListenerService"));
                break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        // Lets the work the step started finish.
        idle();
    }

    /** Plays the video of a VideoView to its end, as the device's media player would. */
    private static void playToEnd(android.widget.VideoView video) {
        org.robolectric.shadows.ShadowVideoView shadow = shadowOf(video);
        System.out.println("video: " + shadow.getVideoURIString());
        // Both listeners get a null player, and the prepared one is called before the completion
        // one.
        if (shadow.getOnPreparedListener() != null) shadow.getOnPreparedListener().onPrepared(null);
        if (shadow.getOnCompletionListener() != null) shadow.getOnCompletionListener().onCompletion(null);
    }

    /** Comes back from the screen outside the app (a share sheet, a browser) without an answer. */
    private void back() {
        // RESULT_CANCELED reaches the top screen only when the outside intent was started for a
        // result.
        if (outsideCode >= 0) shadowOf(top().get()).receiveResult(outside, Activity.RESULT_CANCELED, null);
        outside = null;
        resumeTop();
    }

    /** Answers the pending camera or gallery request with FILE; with the app's own file picker open, FILE is
     *  put in the device's Download folder, to be browsed to there. */
    private void pick(String file) throws Exception {
        File source = new File(file).getAbsoluteFile();
        // With no outside request pending the file is copied into Download, replacing a file of
        // the same name.
        if (outside == null) {
            File target = new File(downloads, source.getName());
            Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            System.out.println("on the device: " + target);
            return;
        }
        Intent request = outside;
        Intent data = new Intent();
        // For an image capture the file is written to the Uri given as EXTRA_OUTPUT and the result
        // carries no data; any other request gets the file's file: Uri as its data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
                Files.copy(source.toPath(), out);
            }
            data = null;
        } else {
            data.setData(Uri.fromFile(source));
        }
        outside = null;
        // The top screen receives RESULT_OK against the intent that asked.
        shadowOf(top().get()).receiveResult(request, Activity.RESULT_OK, data);
        resumeTop();
    }

    /** Delivers a push message to the app's listener service, then opens its notification as a tap would. */
    @SuppressWarnings("unchecked")
    private void push(String json) throws Exception {
        // The message JSON goes under "aps", with "from" set to "device".
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("aps", json).putExtra("from", "device");
        Class<? extends Service> type = (Class<? extends Service>) Class.forName("com.app.yesu.notification.MyGcmListenerService");
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        if (shown.isEmpty()) {
            System.out.println("no notification");
            return;
        }
        // The last notification is the one opened; its content intent starts a screen with no
        // request code.
        Notification notification = shown.get(shown.size() - 1);
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        launch(shadowOf(notification.contentIntent).getSavedIntent(), -1);
    }

    /** The dialog that the top activity shows, if any: it takes the touches. */
    private Dialog shownDialog() {
        // The latest dialog may belong to any activity. Its context is unwrapped down to the
        // activity, and only a showing dialog of the top activity counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && owner == top().get() ? dialog : null;
    }

    private View root() {
        // find and shot use the dialog's window when one is shown, else the top activity's.
        return shownDialog() != null ? shownDialog().getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    /** The view with id NAME, or with NAME:N the N-th one (from 0) of those shown, as the id is used more than once. */
    private View find(String name) {
        String[] parts = name.split(":");
        // The app's own ids are tried first, then the platform's, such as a list id from the
        // android package.
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(parts[0], "id", "android");
        if (parts.length > 1) {
            List<View> shown = new ArrayList<>();
            collect(root(), id, shown);
            // Indexes only visible matches, in depth-first order: "title:2" is the third visible
            // view with the id title.
            return shown.get(Integer.parseInt(parts[1]));
        }
        View view = root().findViewById(id);
        if (view == null) throw new AssertionError("no view " + name + " on screen" + (shownDialog() != null ? " (a dialog covers it)" : ""));
        return view;
    }

    private static void collect(View view, int id, List<View> out) {
        // A view that is invisible or gone is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The view that a finger reaches, scrolled into sight first; null (ignored) when it is disabled or not shown. */
    private static View touch(View view, String step) {
        if (view.isShown() && view.isEnabled()) {
            // Asks the parents to scroll the view's whole area into sight at once, as a finger
            // would need.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            return view;
        }
        System.out.println("ignored: " + step + (view.isShown() ? " (disabled)" : " (not shown)"));
        return null;
    }

    /** Taps row N, scrolling the list to it first. */
    private void item(View view, int n) {
        // Row bounds are checked for adapter views and recycler views; for other views the bound
        // is Integer.MAX_VALUE, so any row passes.
        if (n >= (view instanceof AdapterView ? ((AdapterView<?>) view).getCount() : view instanceof RecyclerView
                ? ((RecyclerView) view).getAdapter().getItemCount() : Integer.MAX_VALUE)) throw new AssertionError("no row " + n);
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // A row outside the visible range is selected and laid out, so its child view exists.
            if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
                list.setSelection(n);
                layOut(list);
            }
            // Children count from the first visible row: row 12 with row 10 first shown is child
            // 2.
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            // Without its own listener, a row goes through performItemClick unless a ListAdapter
            // reports it disabled; other adapters always take the tap.
            if (row != null && row.hasOnClickListeners()) row.performClick(); // a row that takes its own taps
            else if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(n))
                list.performItemClick(row, n, list.getItemIdAtPosition(n));
            else System.out.println("ignored: row " + n + " (disabled)");
        } else if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(n);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // A missing view holder means the row is not laid out; scrolling and a layout pass
            // create it.
            if (list.findViewHolderForAdapterPosition(n) == null) {
                list.scrollToPosition(n);
                layOut(list);
            }
            list.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            ((ViewGroup) view).getChildAt(n).performClick();
        }
    }

    /** Scrolls a list or a scroll view to its end, as a user's swipes do. */
    private static void scroll(View view) {
        // Adapter and recycler views move to their last item; other views scroll down by the
        // height of their first child.
        if (view instanceof AdapterView) ((AdapterView<?>) view).setSelection(((AdapterView<?>) view).getCount() - 1);
        else if (view instanceof RecyclerView) ((RecyclerView) view).scrollToPosition(((RecyclerView) view).getAdapter().getItemCount() - 1);
        else view.scrollBy(0, ((ViewGroup) view).getChildAt(0).getHeight());
        // Lays out at once, so the rows now in view exist before the next step.
        layOut(view);
    }

    /** The layout pass of the next frame. */
    private static void layOut(View view) {
        // Measures the view at its current size exactly and lays it out within its current bounds,
        // so only its children change.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** Taps the N-th link (from 0) of a text, as LinkMovementMethod does under a finger. */
    private static void link(TextView view, int n) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Links are sorted by where they start, so N counts them in reading order.
        Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        System.out.println("link: " + text.subSequence(text.getSpanStart(links[n]), text.getSpanEnd(links[n])));
        links[n].onClick(view);
    }

    /**
     * "positive" or "negative" presses that button of a framework or support AlertDialog; any
     * other word is a row number of the dialog's list.
     */
    private void dialog(String which) {
        Dialog dialog = shownDialog();
        if (which.equals("positive") || which.equals("negative")) {
            int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
            View b = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                    : ((android.support.v7.app.AlertDialog) dialog).getButton(button);
            b.performClick();
        } else {
            android.widget.ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                    : dialog instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) dialog).getListView()
                    : firstList(dialog.getWindow().getDecorView());
            // The row is clicked with a null view and id 0.
            list.performItemClick(null, Integer.parseInt(which), 0);
        }
    }

    /** The first list in a plain dialog's views. */
    private static android.widget.ListView firstList(View view) {
        // Depth-first; returns the first ListView found, or null.
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /**
     * Prints the top activity, its topmost visible fragment, its view tree, a shown dialog's tree
     * indented, and the latest toast.
     */
    private void screen() {
        if (stack.isEmpty()) {
            System.out.println("no activity: the app is closed");
            return;
        }
        Activity activity = top().get();
        System.out.println("activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // Fragments are searched from the end of the list, and only the first visible one
            // found is printed.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                if (fragments.get(i) != null && fragments.get(i).isVisible()) {
                    System.out.println("fragment: " + fragments.get(i).getTag() + " " + fragments.get(i).getClass().getSimpleName());
                    break;
                }
            }
        }
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Ids whose top byte is 0x7f belong to the app's own resources. Inside a dialog, where the
        // indent is not empty, text views with platform ids are printed as well.
        if (view.getId() > 0 && (view.getId() >>> 24 == 0x7f || !indent.isEmpty() && view instanceof TextView)) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            if (view instanceof CompoundButton) text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            // A web view shows its URL instead of any text.
            if (view instanceof WebView) text = " " + ((WebView) view).getUrl();
            System.out.println(indent + app.getResources().getResourceEntryName(view.getId()) + " "
                    + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children get the same indent, so the tree prints as a flat list.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    private void shot(String file) throws Exception {
        View view = root();
        // Math.max keeps a view not yet laid out, of width or height 0, from asking for an empty
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }
}
