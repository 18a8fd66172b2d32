package com.onegravity.sudoku;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the Android host that Robolectric leaves out, for the start command and the tests:
 * it creates the app's services and hands their binders to bindService, delivers the intents
 * the app starts services with (those alone, see {@link ShadowHostContext}), follows the
 * activities the app starts (and hands results back to the activity that asked for them), and
 * runs the main looper until nothing happens any more.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** the classes of the activities started so far, in order */
    public final List<String> started = new ArrayList<>();
    private final List<AtomicBoolean> workers = new ArrayList<>();
    private int startId;

    public AppHost() {
        // as on Android, unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // the services the manifest declares, created as the system would and bindable at once
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo si : info.services) {
                    try {
                        Class<? extends Service> cls = Class.forName(si.name).asSubclass(Service.class);
                        Service service = Robolectric.buildService(cls).create().get();
                        services.put(si.name, service);
                        IBinder binder = service.onBind(new Intent(app, cls));
                        if (binder != null) {
                            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), binder);
                            // the import screen binds with the intent it got (data, type): the default
                            if (si.name.endsWith("SudokuImportService")) {
                                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
                            }
                        }
                    } catch (Throwable t) {
                        // a service whose class is not part of the build: nothing to run
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity of the intent and runs the app until it rests (or the time is up). */
    public Activity start(Intent intent, long timeoutMillis) {
        launch(intent, -1);
        runUntilIdle(timeoutMillis);
        return top();
    }

    /** The activity on top: the last started one that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public void runUntilIdle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 10) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = deliverServiceIntents() | followActivities() | workersBusy();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean deliverServiceIntents() {
        boolean any = false;
        while (!ShadowHostContext.started.isEmpty()) {
            Intent intent = ShadowHostContext.started.remove(0);
            Service service = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(intent, 0, ++startId);
                markWorkerDone(service);
                any = true;
            }
        }
        return any;
    }

    /** An IntentService works on a looper of its own: the app is busy until that has run the intent. */
    private void markWorkerDone(Service service) {
        if (!(service instanceof IntentService)) return;
        try {
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            final AtomicBoolean done = new AtomicBoolean();
            new Handler((Looper) field.get(service)).post(new Runnable() {
                @Override
                public void run() {
                    done.set(true);
                }
            });
            workers.add(done);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean workersBusy() {
        for (AtomicBoolean done : workers) {
            if (!done.get()) return true;
        }
        return false;
    }

    private boolean followActivities() {
        boolean any = false;
        // results of finished activities go back to the activity that asked for them
        for (int i = activities.size() - 1; i > 0; i--) {
            Activity child = activities.get(i).get();
            Integer request = requestCodes.remove(child);
            if (child.isFinishing() && request != null && request >= 0) {
                ShadowActivity shadow = shadowOf(child);
                Activity parent = activities.get(i - 1).get();
                deliverResult(parent, request, shadow.getResultCode(), shadow.getResultIntent());
                any = true;
            } else if (request != null) {
                requestCodes.put(child, request);
            }
        }
        Activity current = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
        if (current != null) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(current).getNextStartedActivityForResult()) != null) {
                launch(next.intent, next.requestCode);
                any = true;
            }
        }
        return any;
    }

    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            started.add(String.valueOf(intent));
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            started.add(cls.getName());
            intent.setComponent(component);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            activities.add(controller);
            requestCodes.put(controller.get(), requestCode);
            controller.setup();
        } catch (ClassNotFoundException e) {
            started.add(component.getClassName() + " (not in the build)");
        }
    }

    private static void deliverResult(Activity parent, int request, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(parent, request, resultCode, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts on the screen: the top activity's visible texts, then those of a showing dialog. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        Activity top = top();
        if (top != null) collectTexts(top.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Draws the top activity's window, and a showing dialog over it, into a PNG file. */
    public void writePng(File file) throws IOException {
        Activity top = top();
        if (top == null) return;
        View decor = top.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
