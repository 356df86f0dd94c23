package ru.ok.androidtv.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import ru.ok.androidtv.R;
import server.api.ApiServer;
import server.chat.ChatServer;

/**
 * The start (see README): runs the app on a TV screen with Robolectric as its host, against the API
 * and chat server stand-ins on loopback. It launches the activity that the manifest's launcher
 * intent names, with each {@code name=value} argument as an extra (a number as a long), lets it
 * run, then presses the remote keys given as arguments (UP, DOWN, LEFT, RIGHT, ENTER, BACK; WAIT
 * presses none; CODE enters the code login's code at the API server, as the person would on another
 * device; type:TEXT types TEXT into the focused field). After the launch and each key it writes
 * the screen as NN-KEY.png and its visible texts as NN-KEY.txt to target/start/. Activities the app starts are opened on top; a finished
 * one goes and uncovers the one below.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The sandbox loads its own copy of this class, so the arguments go by a property.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        // WorkManager's and the pipelines' threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        private static final Map<String, Integer> KEYS = Map.of("UP", KeyEvent.KEYCODE_DPAD_UP,
                "DOWN", KeyEvent.KEYCODE_DPAD_DOWN, "LEFT", KeyEvent.KEYCODE_DPAD_LEFT,
                "RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT, "ENTER", KeyEvent.KEYCODE_DPAD_CENTER,
                "BACK", KeyEvent.KEYCODE_BACK);
        private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
        private final File out = new File("target/start");
        private int toastsSeen;
        private static final long CLIP_MILLIS = 3000;
        private final Map<VideoView, Long> clipEnds = new HashMap<>();
        private ApiServer api;
        private Canvas scratch;

        @Test
        public void run() throws Exception {
            api = ApiServer.start(0);
            ChatServer chat = ChatServer.start(0);
            api.setChatServer(chat.hostPort());
            System.setProperty("api.base.url", api.baseUrl());
            System.setProperty("javax.net.ssl.trustStore", chat.trustStorePath());
            System.setProperty("javax.net.ssl.trustStorePassword", chat.trustStorePassword());
            System.out.println("API server " + api.baseUrl() + " (stubs/server/api/data.json), chat server " + chat.hostPort());

            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            String app = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = pm.getLeanbackLaunchIntentForPackage(app);
            if (launch == null) launch = pm.getLaunchIntentForPackage(app);
            if (launch == null) throw new IllegalStateException("the manifest has no launcher activity");
            List<String> keys = new ArrayList<>();
            for (String arg : System.getProperty("start.args").split("\n")) {
                String[] extra = arg.split("=", 2);
                if (extra.length == 2 && extra[1].matches("-?\\d+")) launch.putExtra(extra[0], Long.parseLong(extra[1]));
                else if (extra.length == 2) launch.putExtra(extra[0], extra[1]);
                else if (arg.startsWith("type:")) keys.add(arg);
                else if (!arg.isEmpty()) keys.add(arg.toUpperCase());
            }
            out.mkdirs();
            for (File old : out.listFiles()) old.delete();

            // As the system does at the app's start, the manifest's content providers come up first.
            for (ProviderInfo provider : pm.getPackageInfo(app, PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            open(launch);
            runFor(5000);
            capture(0, "launch");
            for (int i = 0; i < keys.size() && !activities.isEmpty(); i++) {
                String key = keys.get(i);
                if (KEYS.containsKey(key)) {
                    press(KEYS.get(key));
                    runFor(2000);
                } else if (key.equals("WAIT")) {
                    runFor(5000);
                } else if (key.equals("CODE")) {
                    for (View window : windows()) {
                        TextView code = window.findViewById(R.id.code_text);
                        if (code != null && code.isShown()) api.confirmCode(code.getText().toString());
                    }
                    runFor(5000);
                } else if (key.startsWith("type:")) {
                    // As the on-screen keyboard does: the text is committed to the focused field.
                    View field = keyWindow().findFocus();
                    if (field instanceof EditText) field.onCreateInputConnection(new EditorInfo()).commitText(key.substring(5), 1);
                    else System.out.println("No text field has the focus: " + field);
                    runFor(2000);
                } else {
                    throw new IllegalArgumentException("unknown key " + key + " (UP, DOWN, LEFT, RIGHT, ENTER, BACK, WAIT, CODE, type:TEXT)");
                }
                capture(i + 1, key);
            }
            if (activities.isEmpty()) System.out.println("The app has closed.");
            chat.stop();
            api.stop();
        }

        private void open(Intent intent) throws ClassNotFoundException {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                System.out.println("No activity of the app handles " + intent);
                return;
            }
            if (!activities.isEmpty()) activities.peek().pause().stop();
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            activities.push(Robolectric.buildActivity(type, intent).setup());
        }

        /** Sends the key down and up through the input queue of the top window that takes keys, as a remote does. */
        private void press(int code) {
            View target = keyWindow();
            if (!target.hasWindowFocus()) target.getViewRootImpl().windowFocusChanged(true);
            long now = SystemClock.uptimeMillis();
            target.getViewRootImpl().enqueueInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            target.getViewRootImpl().enqueueInputEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
        }

        private View keyWindow() {
            View target = null;
            for (View window : windows()) {
                if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) target = window;
            }
            return target;
        }

        /** The shown windows, bottom first: the top activity's and its dialogs (covered activities and their dialogs stay attached under Robolectric). */
        private List<View> windows() {
            List<View> shown = new ArrayList<>();
            View top = activities.peek().get().getWindow().getDecorView();
            shown.add(top);
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                View root = windows.getRootView(name);
                // The top activity's dialogs, also those shown before its own window was added.
                if (root != top && root.isShown() && token(root) == token(top)) shown.add(root);
            }
            return shown;
        }

        private static Object token(View window) {
            return ((WindowManager.LayoutParams) window.getLayoutParams()).token;
        }

        /** Lets the app and its background threads run for millis of the app's clock, drawing a frame each tick, opening and closing activities as it asks. */
        private void runFor(long millis) throws Exception {
            long end = SystemClock.uptimeMillis() + millis;
            while (SystemClock.uptimeMillis() < end && !activities.isEmpty()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                List<View> shown = windows();
                if (scratch == null) scratch = new Canvas(Bitmap.createBitmap(shown.get(0).getWidth(), shown.get(0).getHeight(), Bitmap.Config.ARGB_8888));
                for (View window : shown) {
                    playClips(window);
                    drawFrame(window, scratch);
                }
                Intent started;
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    open(started);
                }
                while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
                    activities.pop().pause().stop().destroy();
                    if (!activities.isEmpty()) activities.peek().restart().resume();
                }
            }
        }

        /** Robolectric's VideoView plays nothing: as a device would, a clip set on one is prepared at once and ends after CLIP_MILLIS. */
        private void playClips(View view) {
            if (view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null) {
                ShadowVideoView clip = shadowOf((VideoView) view);
                long now = SystemClock.uptimeMillis();
                if (!clipEnds.containsKey(view)) {
                    clipEnds.put((VideoView) view, now + CLIP_MILLIS);
                    if (clip.getOnPreparedListener() != null) clip.getOnPreparedListener().onPrepared(new MediaPlayer());
                } else if (now >= clipEnds.get(view)) {
                    clipEnds.put((VideoView) view, Long.MAX_VALUE);
                    if (clip.getOnCompletionListener() != null) clip.getOnCompletionListener().onCompletion(null);
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) playClips(((ViewGroup) view).getChildAt(i));
            }
        }

        /** Draws the shown windows and lists their texts. */
        private void capture(int step, String name) throws Exception {
            String base = String.format("%02d-%s", step, name);
            if (activities.isEmpty()) return;
            View top = activities.peek().get().getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            List<String> texts = new ArrayList<>();
            for (View root : windows()) {
                // Robolectric lays windows out in their size but places none: a dialog goes where its gravity puts it.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(params.dimAmount, 0, 0, 0));
                Rect frame = new Rect();
                Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, top.getWidth(), top.getHeight()), params.x, params.y, frame);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                drawFrame(root, canvas);
                canvas.restore();
                collectTexts(root, texts);
            }
            // An empty video surface leaves a hole, which a screen shows black.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);
            // The system draws a text toast, not the app's window: the one shown since the last step goes at the bottom.
            if (ShadowToast.shownToastCount() > toastsSeen) {
                String toast = ShadowToast.getTextOfLatestToast();
                toastsSeen = ShadowToast.shownToastCount();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(20);
                float width = paint.measureText(toast);
                paint.setColor(Color.DKGRAY);
                canvas.drawRoundRect((top.getWidth() - width) / 2 - 20, top.getHeight() - 90, (top.getWidth() + width) / 2 + 20, top.getHeight() - 50, 20, 20, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(toast, (top.getWidth() - width) / 2, top.getHeight() - 63, paint);
                texts.add(toast);
            }
            try (OutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            Files.write(new File(out, base + ".txt").toPath(), texts, StandardCharsets.UTF_8);
            System.out.println(base + ".png: " + String.join(" | ", texts));
        }

        /** Draws a window at the app's clock, as a device's frame does, so that view animations move on. */
        private static void drawFrame(View root, Canvas canvas) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
        }

        private static void collectTexts(View view, List<String> texts) {
            if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString().replace('\n', ' '));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
