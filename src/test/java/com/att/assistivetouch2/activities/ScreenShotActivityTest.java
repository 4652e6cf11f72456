/*
 * Robolectric tests for ScreenShotActivity and the permission path that can lead to it. The
 * capture tests cover three consent outcomes: asked and granted, reused from CaptureSession, and
 * refused. CaptureSession's static instance is cleared before each test so stored consent never
 * carries over. No real projection exists, so the granted case fills the activity's reader fields
 * by hand and runs SaveImageTask's steps directly on one four-by-three frame. The permission tests
 * go through PermissionUtil and RequestPermissionActivity and read back which activities were
 * opened once the answer arrives.
 */
package com.att.assistivetouch2.activities;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.hardware.*;
import android.media.ImageReader;
import android.os.*;
import com.base.app.util.PermissionUtil;
import core.base.app.capture.CaptureSession;
import java.io.File;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's frames carry no pixel planes; this gives each frame one RGBA plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class PlaneImage extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The shadowed SurfaceImage itself, handed to the plane constructor as the plane's owning
         * image.
         */
        @RealObject Object img;

        @Implementation
        protected Object nativeCreatePlanes(int n, int format, long usage) throws Exception {
            Class<?> c = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(c, 1);
            // Row stride 16 and pixel stride 4 fit a four-pixel RGBA row (4 × 4 bytes), and 48
            // bytes holds three such rows, matching the 4×3 reader the first test builds.
            Array.set(planes, 0, ReflectionHelpers.callConstructor(c, from(img.getClass(), img),
                    from(int.class, 16), from(int.class, 4), from(ByteBuffer.class, ByteBuffer.allocate(48))));
            return planes;
        }
    }

    @Before
    public void reset() {
        // Consent is kept in a static singleton; clearing it stops a result saved by one test from
        // letting the next test skip the request.
        CaptureSession.instance = null;
    }

    private ScreenShotActivity launch() {
        return Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
    }

    // Without a real projection token getMediaProjection gives null and the capture stops
    // there; the first frame's save and notice are then driven as setupCapture wires them, with
    // the orientation listener on as startCapture leaves it.
    @Test
    @Config(shadows = PlaneImage.class)
    public void consentGrantedCapturesAndSavesFirstFrame() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // An accelerometer must exist for the orientation listener to register, which is what
        // later lets the test see onPreExecute unregister it.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ScreenShotActivity a = launch();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The request started at launch targets the same component as the projection manager's
        // capture intent.
        assertEquals(a.projectionManager.createScreenCaptureIntent().getComponent(), asked.intent.getComponent());
        Intent consent = new Intent();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, consent);
        // The very consent intent received is kept for later captures to reuse.
        assertSame(consent, CaptureSession.getInstance(a).getResultData());
        assertTrue(a.isFinishing());
        // Lets the delayed capture work run; with no projection token it ends with mediaProjection
        // still null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertNull(a.mediaProjection);

        a.saveDirectory = Environment.getExternalStorageDirectory() + "/Screenshots by Navigation Bar/";
        new File(a.saveDirectory).mkdirs();
        a.screenWidth = 4;
        a.screenHeight = 3;
        a.imageReader = ImageReader.newInstance(4, 3, PixelFormat.RGBA_8888, 2);
        // Locking and posting an empty canvas queues one frame in the reader for doInBackground to
        // read.
        Canvas c = a.imageReader.getSurface().lockCanvas(null);
        a.imageReader.getSurface().unlockCanvasAndPost(c);
        a.orientationListener.enable();
        ScreenShotActivity.SaveImageTask task = a.new SaveImageTask();
        task.onPreExecute();
        // onPreExecute turns the orientation listener off, leaving no sensor listener registered.
        assertTrue(sensors.getListeners().isEmpty());
        String path = task.doInBackground(a.imageReader);
        assertTrue(path, new File(path).isFile());
        // The name is "Screenshot_" followed by nineteen digits or dashes.
        assertTrue(path, new File(path).getName().matches("Screenshot_[-0-9]{19}\\.png"));
        task.onPostExecute(path);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(123);
        assertEquals("Screenshot captured", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification opens the file through the app's file provider authority rather than a
        // plain file path.
        assertEquals("com.att.assistivetouch2.my.package.name.provider", shadowOf(n.contentIntent).getSavedIntent().getData().getAuthority());
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedConsentIsReusedWithoutAsking() {
        Intent consent = new Intent();
        CaptureSession.getInstance(app).setResult(Activity.RESULT_OK, consent);
        ScreenShotActivity a = launch();
        // No request is started; the stored code and intent are copied onto the activity before it
        // finishes.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertSame(consent, a.resultData);
        assertEquals(Activity.RESULT_OK, a.resultCode);
        assertTrue(a.isFinishing());
    }

    @Test
    public void consentRefusedClosesAndKeepsNothing() {
        ScreenShotActivity a = launch();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A refusal stores nothing, so the next launch asks again.
        assertNull(CaptureSession.getInstance(a).getResultData());
    }

    /** Asks as MainService does, answers, and gives the activities opened after in order. */
    private String ask(String permission, int code, int result) {
        // Starts the permission screen through the application; the intent it starts is then used
        // to build that screen.
        PermissionUtil.requestPermission(app, permission);
        Intent i = shadowOf(app).getNextStartedActivity();
        RequestPermissionActivity a = Robolectric.buildActivity(RequestPermissionActivity.class, i).setup().get();
        assertEquals(permission, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Drops the launch of the permission screen itself, so only activities opened after the
        // answer are counted.
        shadowOf(app).clearNextStartedActivities();
        a.onRequestPermissionsResult(code, new String[]{permission}, new int[]{result});
        assertTrue(a.isFinishing());
        String s = "";
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            // The shadow hands back the latest start first, so prepending each short name leaves
            // the string in opening order.
            s = i.getComponent().getShortClassName() + s;
        }
        return s;
    }

    @Test
    public void storagePermissionAskedThenScreenshotOrToast() {
        // Code 15 with PERMISSION_GRANTED (0) opens the screenshot and then ShowIconActivity;
        // PERMISSION_DENIED (-1) opens ShowIconActivity only and shows the denial toast.
        assertEquals(".activities.ScreenShotActivity.activities.ShowIconActivity", ask(WRITE_EXTERNAL_STORAGE, 15, 0));
        assertEquals(".activities.ShowIconActivity", ask(WRITE_EXTERNAL_STORAGE, 15, -1));
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
    }

    // Only a granted storage permission opens the screenshot; any answer closes to ShowIconActivity.
    @Test
    public void otherPermissionsAndCodesOnlyClose() {
        assertEquals(".activities.ShowIconActivity", ask(CAMERA, 15, 0));
        // A granted answer under a different request code is ignored just like one for another
        // permission, and neither case shows any toast.
        assertEquals(".activities.ShowIconActivity", ask(WRITE_EXTERNAL_STORAGE, 16, 0));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
