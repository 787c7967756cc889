/*
 * Runs the app inside Robolectric as an interactive session: main runs the nested Session test
 * through JUnit, prints any failure traces and exits with 0 or 1. Session keeps its own stack of
 * activity controllers, starting from the splash activity and then pushing each activity the app
 * starts. After every stdin command, settle advances the main looper in 100 ms steps and calls
 * follow after each step. follow grants the top activity's newest permission request, launches
 * started activities, removes finished ones, and echoes new GalvaFenDemo log lines and toasts.
 * Views are addressed by resource entry name across the shown windows: show prints them, find
 * picks one, and tap and type act on it.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galvafen.sdk.GalvaFenSplashActivity;
import com.galvafen.sdk.TestEnv;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app as Android starts it, under Robolectric (Application from the manifest, the
 * splash, the permissions granted as a user grants them, then the game's activity), driven by
 * commands typed on stdin. See README, section "Start".
 */
public class Start {

    public static void main(String[] args) {
        // The whole interactive session is this one JUnit run, so the process exit code is 0 only
        // if the session's test returned without an error.
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The Robolectric runner is what makes the Android classes usable here; the single test method
     * is the whole session.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        /**
         * The first entry is the first activity started and the last entry is the top. follow only
         * removes an entry while more than one remains, so after the first push the stack never
         * empties.
         */
        private final List<ActivityController<?>> stack = new ArrayList<>();
        /**
         * The permission request already answered. It is compared by identity, so the same
         * request, which stays the last one until another is made, is not granted again on every
         * settle step.
         */
        private ShadowActivity.PermissionsRequest answered;
        /**
         * The number of GalvaFenDemo log entries already printed; follow uses it as the start
         * index of the next batch.
         */
        private int logsShown;
        private int toastsShown;

        @Test
        public void run() throws Exception {
            // the server stand-in, the SDK pointed at it, System.exit of the app trapped
            System.out.println("[start] server stand-in on port " + TestEnv.SERVER.port());
            // Only the splash is built here; every later activity comes from follow, which picks
            // up the intents the app starts.
            push(Robolectric.buildActivity(GalvaFenSplashActivity.class));
            // Waits at most 100 × 100 ms, about 10 s of looper time, for demo.MainActivity to
            // reach the top. If it never does, the session goes on with whatever activity is on
            // top.
            for (int i = 0; i < 100 && !(top() instanceof demo.MainActivity); i++) {
                settle(100);
            }
            settle(1000);
            System.out.println("[start] " + top().getClass().getName() + "; commands: tap <id> [n], type <id> <text>, back, show, wait <s>, quit");
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                // The limit of 3 keeps the rest of the line after the id as one word, so "type
                // name Ann Lee" sets the text "Ann Lee". A blank line gives an empty w[0] and is
                // skipped, as is a line starting with #.
                String[] w = line.trim().split("\\s+", 3);
                if (w[0].isEmpty() || w[0].startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    switch (w[0]) {
                        // The optional number is a zero-based index among shown views with the
                        // same id name, so "tap ok 1" taps the second match. A missing id makes
                        // w[1] throw, which the catch below reports.
                        case "tap" -> tap(find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0));
                        // The found view must be a TextView, or the cast throws. With no text
                        // given, the field is cleared.
                        case "type" -> ((TextView) find(w[1], 0)).setText(w.length > 2 ? w[2] : "");
                        case "back" -> back();
                        case "show" -> show();
                        // "wait 3" runs settle(3000), which is 30 looper steps.
                        case "wait" -> settle(Integer.parseInt(w[1]) * 1000);
                        // Returning ends the test successfully, as does reaching the end of stdin.
                        case "quit" -> {
                            return;
                        }
                        default -> System.out.println("[start] unknown command");
                    }
                } catch (RuntimeException e) {
                    System.out.println("[start] " + e);
                }
                // Every command, including an unknown or failed one, is followed by a second of
                // looper time, so its effects show before the next command is read.
                settle(1000);
            }
        }

        private Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /**
         * The current top is paused before the new activity is set up, as when one activity is
         * launched over another. setup then takes the new one through create, start and resume.
         */
        private void push(ActivityController<?> controller) {
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(controller);
            controller.setup();
            // the device's GL thread creates the surface of each GLSurfaceView the activity shows
            gldevice.GlDevice.createSurfaces(controller.get());
        }

        /** Runs the main looper (and its clock) for about ms while background threads answer; follows the screens. */
        private void settle(int ms) throws InterruptedException {
            // The loop counts in 100 ms steps: settle(150) runs two steps, settle(50) runs one,
            // and zero or a negative value runs none.
            for (int t = 0; t < ms; t += 100) {
                try {
                    // idleFor moves the paused main looper's clock forward by 100 ms and runs
                    // every task that falls due.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (SecurityException e) {
                    // the splash's System.exit: Android brings the process back into the started activity
                    System.out.println("[start] " + e.getMessage() + " trapped; carrying on with the started activity");
                } catch (RuntimeException e) {
                    // Any other exception thrown by a main-thread task is printed instead of
                    // ending the session.
                    System.out.println("[start] crash on the main thread:");
                    e.printStackTrace(System.out);
                }
                follow();
                // The looper clock moves 100 ms per step but only 50 ms of real time passes, so
                // settle(1000) takes about half a second of wall time.
                Thread.sleep(50);
            }
        }

        private void follow() {
            Application app = RuntimeEnvironment.getApplication();
            // Only the top activity's most recent request is checked.
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // the user allows every permission asked for
                System.out.println("[start] permissions granted: " + Arrays.toString(request.requestedPermissions));
                // Granting at application level makes later permission checks report granted. The
                // result callback then gets an all-granted array of the same length as the
                // request.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // getNextStartedActivity removes each intent as it returns it, so this drains every
            // start made since the last call.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    continue; // the system's permission dialog: answered above
                }
                try {
                    // An intent without an explicit component, or a class that is not an Activity,
                    // throws here and is only printed below.
                    Class<?> cls = Class.forName(intent.getComponent().getClassName());
                    System.out.println("[start] started " + cls.getName());
                    push(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent));
                } catch (Exception e) {
                    System.out.println("[start] started (not shown here): " + intent);
                }
            }
            // Walking from the top down means removing index i does not shift the entries still to
            // be visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<?> c = stack.get(i);
                // The size check keeps the last remaining activity even when it is finishing, so
                // top() always has an activity.
                if (c.get().isFinishing() && stack.size() > 1) {
                    boolean wasTop = i == stack.size() - 1;
                    // Only the top activity is resumed, so only it needs a pause before stopping.
                    // When the top goes, the one below it becomes the top and is resumed.
                    if (wasTop) {
                        c.pause();
                    }
                    c.stop().destroy();
                    stack.remove(i);
                    if (wasTop) {
                        stack.get(stack.size() - 1).resume();
                    }
                    System.out.println("[start] finished " + c.get().getClass().getName() + "; now " + top().getClass().getName());
                }
            }
            // Prints the entries from index logsShown up to the current count and advances the
            // counter once per entry printed.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GalvaFenDemo").subList(logsShown, ShadowLog.getLogsForTag("GalvaFenDemo").size())) {
                System.out.println("[callback] " + item.msg);
                logsShown++;
            }
            // If several toasts appeared within one step, only the latest one's text is printed,
            // and the counter jumps to the total.
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }

        /** The current activity's window and every window shown after it (dialogs, float button), top-most last. */
        private List<View> windows() {
            // The window manager's shadow lists every root view added, in the order added.
            List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(
                    RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
            // If the top activity's decor view is not in the list, indexOf gives -1 and max makes
            // it 0, so every window is considered.
            int from = Math.max(0, all.indexOf(top().getWindow().getDecorView()));
            List<View> shown = new ArrayList<>();
            for (View root : all.subList(from, all.size())) {
                if (root.isShown()) {
                    shown.add(root);
                }
            }
            return shown;
        }

        private void show() {
            System.out.println("[screen] " + top().getClass().getName());
            for (View root : windows()) {
                System.out.println("  [window] " + root.getClass().getSimpleName());
                print(root);
            }
            // The latest dialog is reported even when it is closed or belongs to an earlier
            // screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("  latest dialog: " + (dialog == null ? "none" : dialog.getClass().getSimpleName()
                    + (dialog.isShowing() ? " (showing)" : " (closed)")) + "; latest toast: " + ShadowToast.getTextOfLatestToast());
        }

        private void print(View v) {
            // A hidden view skips its whole subtree.
            if (!v.isShown()) {
                return;
            }
            String id = idName(v);
            // The WebView check comes first, so a WebView shows its URL. Text is trimmed and its
            // line breaks are joined with " | ".
            String text = v instanceof WebView ? "url=" + ((WebView) v).getUrl()
                    : v instanceof TextView ? "\"" + ((TextView) v).getText().toString().trim().replace("\n", " | ") + "\"" : "";
            if (v instanceof CompoundButton) {
                text += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
            }
            if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null) {
                text += " hint=\"" + ((EditText) v).getHint() + "\"";
            }
            // Unnamed layouts print no line of their own, but their children are still visited
            // below.
            if (id != null || v instanceof TextView) {
                System.out.println("    " + (id == null ? "-" : id) + "  " + v.getClass().getSimpleName() + "  " + text);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i));
                }
            }
        }

        private static String idName(View v) {
            try {
                // Views with no id, or with a framework (android) id, give null, so only app
                // resource names are matched. A lookup that throws, such as for an id missing from
                // the resources, also gives null.
                return v.getId() == View.NO_ID || "android".equals(v.getResources().getResourcePackageName(v.getId()))
                        ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The n-th shown view with that id name, top-most window first. */
        private View find(String idName, int n) {
            List<View> roots = windows();
            List<View> found = new ArrayList<>();
            // Windows are walked from the last one back, so index 0 lies in the top-most window,
            // such as a dialog in front of the activity. Within a window the order is depth first,
            // parent before children.
            for (int i = roots.size() - 1; i >= 0; i--) {
                collect(roots.get(i), idName, found);
            }
            // An index past the matches throws, and the message adds " #n" only when n is greater
            // than 0.
            if (found.size() <= n) {
                throw new IllegalArgumentException("no shown view " + idName + (n > 0 ? " #" + n : ""));
            }
            return found.get(n);
        }

        private static void collect(View v, String idName, List<View> found) {
            if (!v.isShown()) {
                return;
            }
            if (idName.equals(idName(v))) {
                found.add(v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), idName, found);
                }
            }
        }

        /** A finger's tap (down, then up, at the view's centre); a list item without its own listener is an item click of its list. */
        private static void tap(View v) {
            View child = v;
            ViewParent parent = v.getParent();
            // Climbs to the nearest AdapterView ancestor, keeping child as the view directly under
            // it (the item view). Without such an ancestor, the loop stops at a parent that is not
            // a View.
            while (parent instanceof View && !(parent instanceof AdapterView)) {
                child = (View) parent;
                parent = parent.getParent();
            }
            // An item click is used only when the tapped view has no click listener of its own;
            // otherwise, or outside any list, a real touch is sent.
            if (parent instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
            } else {
                long now = SystemClock.uptimeMillis();
                // The coordinates are relative to the view, at its centre; a view of zero size
                // gets (0, 0).
                float x = v.getWidth() / 2f;
                float y = v.getHeight() / 2f;
                // A down and an up at the same time and place are seen by the view as a tap, which
                // runs its click handling.
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
                    v.dispatchTouchEvent(event);
                    event.recycle();
                }
            }
        }

        private void back() {
            // A showing dialog takes the back press first, as it would on a device; otherwise it
            // goes to the top activity.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        }
    }
}
