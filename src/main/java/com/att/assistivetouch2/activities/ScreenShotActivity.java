/*
 * Takes one screenshot through MediaProjection and saves it as a PNG. onCreate either reuses a
 * consent result kept in CaptureSession or asks the user through startActivityForResult;
 * onActivityResult keeps a granted result and starts capture 250 ms later. startCapture gets a
 * projection and creates the save directory, and setupCapture connects a virtual display to an
 * ImageReader whose listener starts a SaveImageTask when a frame arrives. Before its background
 * work, the task releases the display and stops the projection. It then writes the latest frame to
 * disk, and its onPostExecute posts a notification, shows a toast and sends a media-scan
 * broadcast. While the projection is alive, a rotation rebuilds the display at the new size.
 */
package com.att.assistivetouch2.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import core.base.app.capture.CaptureSession;
import com.base.app.util.PermissionUtil;
import com.base.app.util.ToastUtil;

import com.att.assistivetouch2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotActivity extends Activity {

    /**
     * Set in onCreate from the SDK level; it is static, so all instances share it.
     */
    public static boolean isProjectionSupported;

    private static final int REQUEST_CODE_SCREEN_CAPTURE = 100;

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public String saveDirectory;
    public ImageReader imageReader;
    public DisplayMetrics displayMetrics;
    public Display display;
    public NotificationManager notificationManager;
    public int screenWidth;
    public int screenHeight;
    public int rotation;
    public int densityDpi;
    public RotationListener orientationListener;
    /**
     * A frame is written only while this is 0; setupCapture sets it back to 0 each time the
     * display is rebuilt.
     */
    public int frameCount = 0;
    public int displayFlags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY |
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;


    /**
     * 0 with null data means no consent yet, and startCapture does nothing until both are set.
     */
    public int resultCode = 0;
    public Intent resultData = null;


    public class SaveImageTask extends AsyncTask<ImageReader, Void, String> {
        @Override
        public String doInBackground(ImageReader... imageReaders) {

            FileOutputStream fos = null;
            Bitmap bitmap = null;
            Image image = null;
            // The name has one-second resolution from formatTimestamp, so two saves in the same
            // second use the same path.
            String imagePath = saveDirectory + "/" + "Screenshot_" + formatTimestamp() + ".png";
            boolean saved = false;

            try {
                // Reads the activity's imageReader field rather than the argument;
                // acquireLatestImage skips older queued frames and returns null when none is
                // ready.
                image = imageReader.acquireLatestImage();
                if (image != null) {

                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows can be longer than width * pixelStride bytes. With width 1080 and
                    // pixelStride 4, a 4352-byte row stride gives 32 bytes of padding, so the
                    // bitmap is 1088 pixels wide to match the buffer layout expected by
                    // copyPixelsFromBuffer.
                    int rowPadding = rowStride - pixelStride * screenWidth;

                    bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    if (image != null) {
                        image.close();
                    }
                    if (frameCount == 0) {
                        fos = new FileOutputStream(imagePath);
                        // Crops the padded bitmap back to screenWidth x screenHeight, dropping the
                        // padding columns.
                        Bitmap realityBitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
                        // saved becomes true only if compress reports success; PNG ignores the
                        // quality argument.
                        saved = realityBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        image.close();
                        frameCount++;
                        frameCount = 0;
                    } else {
                        frameCount++;
                    }
                }
            } catch (Exception e) {
                // Any failure leaves saved false, so the method returns null and nothing is
                // announced.
                e.printStackTrace();

            } finally {
                // Cleanup runs on both success and failure: the stream is closed, the padded
                // bitmap recycled and the image closed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                if (bitmap != null) {
                    bitmap.recycle();
                }

                if (image != null) {
                    image.close();
                }
            }

            return saved ? imagePath : null;
        }

        /**
         * A null path means nothing was written, and nothing is announced.
         */
        @Override
        public void onPostExecute(String path) {
            if (path == null) {
                return;
            }
            showScreenshotNotification(path);
            ToastUtil.show(ScreenShotActivity.this, getString(R.string.str_screenshot_finish_toast));
            // Asks the media scanner to index the new file through a file URI.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            super.onPostExecute(path);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background step, so no further frames start more
            // tasks. The reader itself stays open, so the background step can still take the frame
            // already queued.
            releaseVirtualDisplay();
            stopProjection();
        }
    }

    public String formatTimestamp() {
        Calendar cal = Calendar.getInstance();
        // Hyphen-separated date and time down to seconds, used in the file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(cal.getTime());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only this activity's own capture request is handled.
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            Log.e("TEST", "onActivityResult " + resultCode + " " + (resultData != null));

            // On refusal, everything is torn down and the activity closes without capturing.
            if (resultCode != RESULT_OK) {
                ToastUtil.show(this, "Permission Denied", Toast.LENGTH_SHORT);
                releaseVirtualDisplay();
                stopProjection();
                finish();
                return;
            } else {
                this.resultData = resultData;
                this.resultCode = resultCode;
                // Keeps the consent in CaptureSession, so a later onCreate can reuse it without
                // prompting.
                CaptureSession.getInstance(this).setResult(resultCode, resultData);

                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        startCapture();
                    }
                }, 250);


                finish();
            }
            Log.e("TEST", "onActivityResult " + this.resultCode + " " + (this.resultData != null));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is passed to the virtual display so it renders at the screen's dpi.
        displayMetrics = getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        display = getWindowManager().getDefaultDisplay();
        orientationListener = new RotationListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        isProjectionSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (isProjectionSupported) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // Reuse path: the saved data is treated as RESULT_OK and capture starts at once, with
            // no delay.
            if (CaptureSession.getInstance(this).getResultData() != null) {
                resultData = CaptureSession.getInstance(this).getResultData();
                resultCode = RESULT_OK;
                startCapture();
                finish();
            } else {
                // First use: shows the system capture consent prompt, answered in
                // onActivityResult.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
            }
        }
    }

    /**
     * Creates the projection only when none exists. It retries once after an IllegalStateException
     * and shows a toast if the retry also fails; mediaProjection then stays null and startCapture
     * skips setup.
     */
    public final void ensureProjection() {
        try {
            if (mediaProjection == null) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            }
        } catch (IllegalStateException e) {
            try {
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            } catch (IllegalStateException e1) {
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    public void setupCapture() {

        // The size is read at call time, so a rebuild after rotation gets the new width and
        // height.
        Point screenSize = new Point();
        display.getSize(screenSize);

        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // The old reader is closed before a new one is made, so only one reader feeds frames at a
        // time.
        if (imageReader != null) {
            imageReader.close();
        }
        // RGBA_8888 gives 4 bytes per pixel, matching the ARGB_8888 bitmap in SaveImageTask; up to
        // 2 images can be held at once.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);

        // The virtual display mirrors the screen into the reader's surface at the current size and
        // density.
        virtualDisplay = mediaProjection.createVirtualDisplay("screencap", screenWidth, screenHeight, densityDpi, displayFlags, imageReader.getSurface(), null, null);
        frameCount = 0;
        // With a null handler, the callback runs on the calling thread's looper.
        imageReader.setOnImageAvailableListener(new ImageAvailableHandler(), null);

    }

    /**
     * Each available image starts a new SaveImageTask.
     */
    public class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {

            SaveImageTask saveImageTask = new SaveImageTask();
            saveImageTask.execute(imageReader);
        }
    }

    public final void showScreenshotNotification(String imagePath) {
        // The saved file is decoded again for the large icon and the expanded picture.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Intent targetIntent = new Intent(Intent.ACTION_VIEW);

        // Before N a plain file URI is used; from N a FileProvider content URI is used, whose
        // authority must match a provider declared for this package.
        Uri fileUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(new File(imagePath)) : FileProvider.getUriForFile(this, this.getPackageName() + ".my.package.name.provider", new File(imagePath));
        targetIntent.setDataAndType(fileUri, "image/*");
        targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Opens the screenshot in an image viewer, with read permission granted on the URI.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "");

        builder.setSmallIcon(R.drawable.ic_crop_original_white_24dp);
        builder.setContentTitle("Screenshot captured");
        builder.setContentText("Tab to view screenshot.");
        builder.setLargeIcon(bitmap);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBuilder(builder);
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.bigLargeIcon(bitmap);
        bigPictureStyle.setSummaryText("Screenshot captured");

        // Cancels the notification with the same id first, so only the newest screenshot is shown.
        notificationManager.cancel(123);

        // The channel id is set only on Oreo and later; the builder is created with an empty one.
        if (PermissionUtil.isOreoOrLater()) {
            builder.setChannelId("nav_bar_chanel_1");
        }

        notificationManager.notify(123, builder.build());
    }

    /**
     * Rebuilds the capture at the new size when the display rotation changes.
     */
    public class RotationListener extends OrientationEventListener {

        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Serialises rebuilds when orientation reports arrive close together.
            synchronized (this) {
                int rotation = display.getRotation();
                // Orientation reports come for small angle changes; a rebuild happens only when
                // the display rotation value changes.
                if (rotation != ScreenShotActivity.this.rotation) {
                    ScreenShotActivity.this.rotation = rotation;
                    try {
                        if (virtualDisplay != null) {
                            virtualDisplay.release();
                        }

                        if (imageReader != null) {
                            imageReader.setOnImageAvailableListener(null, null);
                        }
                        // Needs a live mediaProjection; if it is null the exception is caught and
                        // printed.
                        setupCapture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void startCapture() {
        Log.e("TEST", "saveAndExData " + resultCode + " " + (resultData != null));

        // Does nothing until a consent result is present.
        if (resultCode != 0 && resultData != null) {

            // Any existing projection is stopped so that ensureProjection creates a fresh one.
            if (mediaProjection != null) {
                stopProjection();
            }
            ensureProjection();

            if (mediaProjection != null) {

                // Screenshots go to a fixed folder under the external storage root.
                saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots by Navigation Bar/";
                File storePath = new File(saveDirectory);
                if (!storePath.exists()) {
                    // If the folder cannot be created, everything is torn down and no capture is
                    // set up.
                    if (!storePath.mkdirs()) {
                        Log.e("TEST", "failed to create file storage directory.");
                        releaseVirtualDisplay();
                        stopProjection();
                        return;
                    }
                }
                setupCapture();
                // Rotation tracking is enabled only when the device can report orientation.
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
            }

        }
    }

    public final void releaseVirtualDisplay() {
        // Does nothing if the display is already released, so it can be called more than once.
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();
        virtualDisplay = null;
        if (imageReader != null) {
            // Detaches the listener so that frames left in the reader start no more tasks.
            imageReader.setOnImageAvailableListener(null, null);
        }
    }

    /**
     * Rotation needs the projection to set the capture up again, so the orientation listener stops
     * with it.
     */
    public final void stopProjection() {
        orientationListener.disable();
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

}
