/*
 * Example: the uni-app host's part (the host is not served), run under Robolectric only when asked:
 *   mvn -q test -Dtest=UniHostExample -Dcalls=calls.json
 * It reads dcloud_uniplugins.json, calls the hooks class's onCreate, creates the module by its
 * registered class name on the host activity, then plays the steps of the calls file and prints
 * every callback, global event, toast and started activity, one a line.
 */
package com.zalsadex.bimkk.nativehelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The state below is shared by every play on one instance: the tests keep one host per test, and
 * each play call adds to the same lines list.
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    /** Every printed line, in order. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by start, so start has to run before any play. Tests use it to write files into its
     * files directory.
     */
    public Application app;
    /**
     * The PandoraEntryActivity controller. Resume, permission and destroy steps act on it.
     */
    public ActivityController<? extends Activity> host;
    /**
     * Only the last registered module is kept, because the start loop reassigns this field for
     * each module.
     */
    public UniModule module;
    /**
     * Activities started during play other than the host. Each stays here until settle finds it
     * finishing.
     */
    private final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    /**
     * The last launched activity that started something for a result, together with the intent it
     * used. A result step answers this pair, so a picker must have been opened first.
     */
    private Activity resultActivity;
    private Intent resultIntent;
    /**
     * getLastRequestedPermission keeps returning the same request, so the answered one is
     * remembered to avoid answering it twice.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;
    /**
     * Counts the toasts already printed. If two toasts appear between settles, only the text of
     * the latest is printed.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        // Without -Dcalls this test fails at once, so a plain test run never plays a file.
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("give the calls file: -Dcalls=calls.json");
        }
        start();
        // The calls file is read as UTF-8 and must hold a JSON array of steps.
        play(JSON.parseArray(new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8)));
    }

    /** The host's start: hooks, the launcher activity, then each registered module. */
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JSONObject config = JSON.parseObject(read(app.getAssets().open("dcloud_uniplugins.json")));
        List<JSONObject> modules = new ArrayList<>();
        // For each nativePlugins entry, the hooks class is built with its no-argument constructor,
        // and its onCreate runs on the application before any activity exists. Only plugins of
        // type module are collected.
        for (Object entry : config.getJSONArray("nativePlugins")) {
            JSONObject plugin = (JSONObject) entry;
            ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance()).onCreate(app);
            for (Object item : plugin.getJSONArray("plugins")) {
                if ("module".equals(((JSONObject) item).getString("type"))) {
                    modules.add((JSONObject) item);
                }
            }
        }
        // setup() runs the host through create, start and resume before any module exists.
        host = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        for (JSONObject item : modules) {
            module = (UniModule) Class.forName(item.getString("class")).getDeclaredConstructor().newInstance();
            // The anonymous instance binds the module to the host activity and turns each global
            // event into a line such as event reloadUploadTask {"uploadTag":"t1"}.
            module.mUniSDKInstance = new UniSDKInstance(host.get()) {
                @Override
                public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                    print("event " + eventName + " " + JSON.toJSONString(params));
                }
            };
        }
        // Runs whatever the hooks or the host posted while starting.
        settle();
    }

    /** Plays steps given as JSON text and returns the lines they printed. */
    public List<String> play(String steps) throws Exception {
        // Remembers where this play begins, so the returned copy holds only its own lines even
        // though lines keeps growing.
        int from = lines.size();
        play(JSON.parseArray(steps));
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    /**
     * Each step is matched on its first present key, in this order: call, intent, result,
     * permission, resume, wait, destroy. A step with none of these keys only settles.
     */
    public void play(JSONArray steps) throws Exception {
        for (Object item : steps) {
            JSONObject step = (JSONObject) item;
            if (step.containsKey("call")) {
                call(step.getString("call"), step.getJSONArray("args"));
            } else if (step.containsKey("intent")) {
                // The intent is recorded by the application shadow and only launched by the settle
                // that follows this step.
                app.startActivity(outsideIntent(step.getJSONObject("intent")));
            } else if (step.containsKey("result")) {
                answerResult(step.getJSONArray("result"));
            } else if (step.containsKey("permission")) {
                answerPermission(step.getBooleanValue("permission"));
            } else if (step.containsKey("resume")) {
                // The module is not tied to the activity lifecycle here, so its resume hook is
                // called by hand after the host pauses and resumes.
                host.pause().resume();
                module.onActivityResume();
            } else if (step.containsKey("wait")) {
                // Waits in real time so that background threads, such as file copies and uploads,
                // can finish. Each 20 ms round settles, sleeps, then advances the main looper
                // clock by 20 ms so delayed posts also run. For example, a wait of 300 takes about
                // 15 rounds.
                long end = System.currentTimeMillis() + step.getLongValue("wait");
                while (System.currentTimeMillis() < end) {
                    settle();
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                }
            } else if (step.containsKey("destroy")) {
                ((UniDestroyableModule) module).destroy();
                // After destroy, a later start of PandoraEntryActivity builds a new controller
                // instead of delivering a new intent.
                host.pause().stop().destroy();
            }
            // Settles after every step, so its toasts and started activities are printed before
            // the next step.
            settle();
        }
    }

    private void call(String name, JSONArray args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length && args != null && i < args.size(); i++) {
                    if (types[i] == UniJSCallback.class) {
                        values[i] = callback(args.getJSONObject(i).getString("callback"));
                    } else {
                        values[i] = args.getObject(i, types[i]);
                    }
                }
                // An exception thrown inside the module arrives wrapped in
                // InvocationTargetException.
                method.invoke(module, values);
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name);
    }

    /**
     * invoke prints data through its toString, for example 10B. invokeAndKeepAlive prints it as
     * JSON, which is why keep-alive lines read like {"event":"reloadUploadTask",...}.
     */
    private UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                print("callback " + name + " " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print("callback " + name + " " + JSON.toJSONString(data));
            }
        };
    }

    /** An intent from another app; the system moves shared streams into ClipData. */
    private Intent outsideIntent(JSONObject spec) {
        Intent intent = new Intent(spec.getString("action"));
        String type = spec.getString("type");
        Uri data = spec.containsKey("data") ? Uri.parse(spec.getString("data")) : null;
        // The type is set even when there is no data URI.
        intent.setDataAndType(data, type);
        JSONArray stream = spec.getJSONArray("stream");
        // A stream list is put both in EXTRA_STREAM and in ClipData. The first URI opens the
        // ClipData and the rest are added after it.
        if (stream != null && !stream.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Object uri : stream) {
                uris.add(Uri.parse((String) uri));
            }
            ClipData clipData = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clipData.addItem(new ClipData.Item(uris.get(i)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setClipData(clipData);
        }
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * No URIs means the picker was cancelled: RESULT_CANCELED with no data goes to the activity
     * that asked.
     */
    private void answerResult(JSONArray uris) {
        if (uris == null) {
            shadowOf(resultActivity).receiveResult(resultIntent, Activity.RESULT_CANCELED, null);
            return;
        }
        // Like common pickers, the first URI is the data as well, and several also come as ClipData.
        Intent data = new Intent();
        data.setData(Uri.parse(uris.getString(0)));
        // With URIs a and b, the data is a and the ClipData holds a then b. A single URI comes
        // only as data.
        if (uris.size() > 1) {
            ClipData clipData = ClipData.newRawUri(null, data.getData());
            for (int i = 1; i < uris.size(); i++) {
                clipData.addItem(new ClipData.Item(Uri.parse(uris.getString(i))));
            }
            data.setClipData(clipData);
        }
        shadowOf(resultActivity).receiveResult(resultIntent, Activity.RESULT_OK, data);
    }

    /**
     * Looks at the host first, then the launched activities in launch order, and answers only the
     * first unanswered request, so each step answers one request.
     */
    private void answerPermission(boolean granted) {
        List<ActivityController<? extends Activity>> all = new ArrayList<>(launched);
        all.add(0, host);
        for (ActivityController<? extends Activity> controller : all) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answeredRequest) {
                answeredRequest = request;
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if (granted) {
                    // Granting in the application shadow makes later checks through
                    // checkPermission succeed.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                // Only a request from the host is also passed on to the module.
                if (controller == host) {
                    module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                return;
            }
        }
    }

    /** Runs the main looper, starts what was started, ends what finished, prints new toasts. */
    public void settle() {
        // Runs only the main-looper tasks that are due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // A launched activity may start others, so the loop drains them until none is left.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            launch(started);
        }
        // Iterates over a copy because finished controllers are removed along the way.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(launched)) {
            if (controller.get().isFinishing()) {
                launched.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts an activity of this app, resolved through the manifest; others stand for outside pickers. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        // An explicit intent keeps its component, and an implicit one is resolved against this
        // app's manifest. An unresolved intent, such as GET_CONTENT or PICK, is only printed, with
        // an empty class name; its answer comes later from a result step.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
        }
        print("started " + intent.getAction() + " " + (component == null ? "" : component.getShortClassName()) + " " + intent.getData());
        if (component == null) {
            return;
        }
        try {
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(component.getClassName());
            // While the host is alive, an intent for PandoraEntryActivity goes to it as a new
            // intent instead of creating a second instance.
            if (activityClass == PandoraEntryActivity.class && !host.get().isDestroyed()) {
                host.newIntent(intent);
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            launched.add(controller);
            // Peeks without consuming, so the started-for-result intent is still launched by
            // settle. The activity that started it becomes the target of the next result step.
            ShadowActivity.IntentForResult forResult = shadowOf(controller.get()).peekNextStartedActivityForResult();
            if (forResult != null) {
                resultActivity = controller.get();
                resultIntent = forResult.intent;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every line is both kept for play to return and written to standard output.
     */
    private void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /**
     * Reads the whole stream in 4 KB chunks and decodes it as UTF-8.
     */
    private static String read(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
