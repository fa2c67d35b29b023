package com.bravalio.platform.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.bravalio.platform.android.emulator.checker.EmulatorCheckService;
import com.bravalio.platform.android.track.BigDataTrack;
import com.bravalio.platform.android.utils.VkQualityProbeService;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Plays Unity's part: starts the server stand-in and the game's activity (which starts the SDK
 * against it), then replays the calls of a file, one a line: {@code ClassName.method [args]}
 * (a JSON array; "@activity" is the game's activity, "@server/path" a URL of the server stand-in)
 * or {@code ClassName.method {json}} (one String argument), class names relative to
 * com.bravalio.platform.android; {@code start ClassName} starts that activity from the game's
 * activity, as the game starts the SDK's screens by intent (each screen started is pictured, then
 * left); {@code tap Text} taps what shows that text, and {@code dismiss} closes the dialog on top,
 * as the player does. After each call it waits for the SDK's work and writes a PNG of the window.
 * Run: mvn -q test -Dtest=ExampleDriver -Dcalls=example/calls.txt -Dpng=target/example [-Dgame=ID]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleDriver {

    private static final String BASE_PACKAGE = "com.bravalio.platform.android.";

    private GameServer server;
    private volatile long lastEvent;
    private File pngDir;
    private int shot;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(new File(System.getProperty("calls", "example/calls.txt")).toPath(),
                StandardCharsets.UTF_8);
        pngDir = new File(System.getProperty("png", "target/example"));
        pngDir.mkdirs();
        server = GameServer.start();
        // where the device is for the privacy rules: none, eea or usa
        server.accounts.privacyRegion = System.getProperty("privacy", "none");
        UnityPlayer.addMessageListener((object, method, message) -> {
            lastEvent = System.currentTimeMillis();
            System.out.println("UnitySendMessage " + object + " " + method + " " + message);
        });
        setUpDevice();
        // the player has storage and allows the camera and storage when asked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("settings", settings(server, Integer.getInteger("game", 1)).toString());
        Activity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        System.out.println("start game " + Integer.getInteger("game", 1) + " against " + server.baseUrl());
        settle();
        System.out.println("server answered " + server.requests.size() + " requests: " + paths());
        screenshot(activity, "start");

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int before = server.requests.size();
            call(activity, line);
            settle();
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("startActivity " + started);
                if (started.getComponent() == null && answer(activity, started)) {
                    settle();
                } else if (started.getComponent() != null) {
                    launch(started);
                }
            }
            for (GameServer.Request request : server.requests.subList(before, server.requests.size())) {
                System.out.println("server " + request.path + " " + new JSONObject(request.fields));
            }
            screenshot(activity, line.split(" ")[0]);
        }
        server.stop();
    }

    /** The settings of the game's start, pointed at the server stand-in. */
    public static JSONObject settings(GameServer server, int gameId) throws Exception {
        return new JSONObject()
                .put("game_id", gameId)
                .put("language", "en_EN")
                .put("platform_name", "main")
                .put("platforms", new JSONObject().put("main", new JSONArray().put(server.baseUrl())))
                .put("orig_platform_url", server.baseUrl())
                .put("balance_platform_url", server.baseUrl())
                .put("platform", "127.0.0.1")
                .put("platform_id", "1");
    }

    /**
     * The device: online on Wi-Fi with this machine as its DNS server, and the SDK's services
     * (their own processes on a device) answering when bound, a calendar, and 4 GB of memory.
     */
    public static void setUpDevice() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
        bindService(EmulatorCheckService.class);
        bindService(VkQualityProbeService.class);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddresses.parseNumericAddress("127.0.0.1"));
        shadowOf(manager).setLinkProperties(manager.getActiveNetwork(), link);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
    }

    private static void bindService(Class<? extends Service> type) {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, type), binder);
    }

    private void call(Activity activity, String line) throws Exception {
        // "@server/" stands for the server stand-in's base URL (its port is free).
        line = line.replace("@server/", server.baseUrl());
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String argText = space < 0 ? "[]" : line.substring(space + 1).trim();
        if (name.equals("dismiss")) {
            // the player closes the dialog on top (e.g. the start-up login)
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        if (name.equals("start")) {
            activity.startActivityForResult(new Intent(activity, Class.forName(BASE_PACKAGE + argText)), 0);
            return;
        }
        if (name.equals("tap")) {
            System.out.println(tapText(argText) ? "tapped " + argText : "nothing to tap: " + argText);
            return;
        }
        JSONArray args = argText.startsWith("{") ? new JSONArray().put(argText) : new JSONArray(argText);
        int dot = name.lastIndexOf('.');
        Class<?> type = Class.forName(BASE_PACKAGE + name.substring(0, dot));
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                Class<?>[] types = method.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(activity, args.isNull(i) ? null : args.get(i), types[i]);
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() == String.class) {
                    System.out.println("return " + name + " " + result);
                }
                return;
            }
        }
        System.out.println("no method " + name + " with " + args.length() + " arguments");
    }

    private Object convert(Activity activity, Object value, Class<?> type) {
        if ("@activity".equals(value)) {
            return activity;
        }
        if (value instanceof String && ((String) value).startsWith("@server/")) {
            return server.baseUrl() + ((String) value).substring(8);
        }
        if ("@listener".equals(value) && type.isInterface()) {
            // prints each callback the SDK makes to it
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                System.out.println("callback " + type.getSimpleName() + "." + method.getName() + " "
                        + (args == null ? "[]" : Arrays.toString(args)));
                return null;
            });
        }
        if (value instanceof JSONArray && type == int[].class) {
            JSONArray array = (JSONArray) value;
            int[] ints = new int[array.length()];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = array.optInt(i);
            }
            return ints;
        }
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        return value;
    }

    /**
     * The device's gallery and camera answer a pick or a photo: a picture (or a 12 s video) of
     * the stand-in gallery, or a photo written where the camera is told; false for other intents.
     */
    public static boolean answer(Activity activity, Intent request) throws Exception {
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                DeviceGallery.picture(480, 360).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else if (Intent.ACTION_PICK.equals(request.getAction()) && String.valueOf(request.getType()).startsWith("video/")) {
            result.setData(DeviceGallery.addVideo(12000));
        } else if (Intent.ACTION_PICK.equals(request.getAction())) {
            result.setData(DeviceGallery.addPicture(480, 360));
        } else {
            return false;
        }
        System.out.println("answer " + request.getAction() + " " + result.getData());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }

    private void launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        screenshot(controller.get(), type.getSimpleName());
        // the player leaves the screen, so that it covers none of the game's later pictures
        controller.get().finish();
        controller.close();
        settle();
    }

    /** Runs the main looper until the SDK's background work and the server have been quiet a while. */
    private void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requests.size();
            boolean busy = BigDataTrack.executorService.getActiveCount() > 0
                    || !BigDataTrack.executorService.getQueue().isEmpty() || sdkThreadRunning();
            if (now != seen || busy || System.currentTimeMillis() - lastEvent < 300) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** The SDK runs most of its requests on threads of their own, some in AsyncTasks. */
    private static boolean sdkThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && (thread.getName().startsWith("Thread-") || thread.getName().startsWith("AsyncTask #"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private String paths() {
        StringBuilder text = new StringBuilder();
        synchronized (server.requests) {
            for (GameServer.Request request : server.requests) {
                text.append(text.length() == 0 ? "" : ", ").append(request.path);
            }
        }
        return text.toString();
    }

    /** Taps what shows this text in the topmost window that has it, as the player does; false when nothing does. */
    public static boolean tapText(String text) {
        // the topmost window first, as the finger meets it
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View target = findText(windows.get(i), text);
            // a label on a button-like layout: the finger lands on the layout
            while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target != null) {
                return target.performClick();
            }
        }
        return false;
    }

    /** The shown view whose text is the given one, the player's finger being unable to find others. */
    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equalsIgnoreCase(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out a window whose views changed since its last frame (a window behind another gets none). */
    private static void layOut(View window) {
        if (window.isLayoutRequested() && window.getWidth() > 0) {
            window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
            window.layout(window.getLeft(), window.getTop(), window.getRight(), window.getBottom());
        }
    }

    /** The activity's window with the SDK's windows (dialogs, overlays) over it, as they are shown. */
    private void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layOut(decor);
        decor.draw(canvas);
        // the windows over this activity's: those added after it
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (View window : windows.subList(windows.indexOf(decor) + 1, windows.size())) {
            if (!window.isShown() || window.getWidth() == 0) {
                continue;
            }
            layOut(window);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            int x = params.x;
            int y = params.y;
            if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL || params.gravity == 0) {
                x = (width - window.getWidth()) / 2;
            }
            if ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL || params.gravity == 0) {
                y = (height - window.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(x, y);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File(pngDir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9_.-]", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png " + file.getPath());
    }
}
