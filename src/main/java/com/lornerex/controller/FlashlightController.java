/*
 * Finds a flash-equipped camera once at construction and keeps a flashOn flag with two writers:
 * setFlashlight after a successful torch change, and the system's torch callback for any change on
 * that camera. release switches the torch off when the flag says it is on. Without a camera id, no
 * call touches the torch and the flag stays false.
 */
package com.lornerex.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Torch on the first camera that has a flash unit. The torch API exists from API 23; below that,
 * or without such a camera, the flashlight stays off. The state follows the system's torch
 * callbacks too, so a torch switched off elsewhere reads as off.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FlashlightController {
    /**
     * Both stay null below API 23. cameraId also stays null when no camera reports a flash.
     */
    private CameraManager cameraManager;
    private String cameraId;
    /**
     * The callback writes this on the main looper, because the handler below posts to it.
     */
    private boolean flashOn;

    public FlashlightController(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // FLASH_INFO_AVAILABLE may be null, and Boolean.TRUE.equals treats null as no
                // flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // An access error leaves cameraId null, because a match ends the loop at once.
            e.printStackTrace();
        }
        if (cameraId != null) {
            // On registration the system also reports the current torch state, which sets flashOn
            // from the start.
            cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String id, boolean enabled) {
                    // Changes on other cameras are ignored.
                    if (id.equals(cameraId)) {
                        flashOn = enabled;
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void setFlashlight(boolean on) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            // The flag is set only after setTorchMode returns, so an exception leaves it at its
            // old value.
            flashOn = on;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the torch off when the touch icon goes away.
     */
    public void release() {
        if (flashOn) {
            setFlashlight(false);
        }
    }
}
