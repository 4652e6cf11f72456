/*
 * Builds every sub-controller once from the service and exposes them through getters, so the popup
 * drives all actions through one object. For each toggle it owns an ActionItem, sets its checked
 * flag and passes it to the service's refreshAll. Settings-only actions open screens through
 * openSettings.
 */
package com.lornerex.controller;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.att.assistivetouch2.datamodel.ActionItem;
import com.lornerex.service.LorneRexService;

/**
 * Holds the sub-controllers the touch popup runs its actions through, and keeps one ActionItem per
 * toggle whose checked state it pushes to the popup's grids. refreshX(true) reads the device state
 * into the item; refreshX(false) flips the item, giving the state the caller then applies.
 */
public class Controller {
    /**
     * The service is both the Context given to each sub-controller and the receiver of refreshAll.
     */
    private final LorneRexService service;
    private final HomePressController homePressController;
    private final WifiController wifiController;
    private final BlueToothController blueToothController;
    private final FlashlightController flashlightController;
    private final LocationController locationController;
    private final AirPlaneModeController airPlaneModeController;
    private final RotateController rotateController;
    private final SoundModeController soundModeController;
    private final ClearRamController clearRamController;
    private final LauchAppController lauchAppController;

    /**
     * Each item is created once with a null icon and lives as long as this controller, so the
     * service gets the same instance on every refresh.
     */
    private final ActionItem itemWifi = new ActionItem(1005, "Wifi", null);
    private final ActionItem itemBluetooth = new ActionItem(1007, "Bluetooth", null);
    private final ActionItem itemFlashlight = new ActionItem(1010, "Flashlight", null);
    private final ActionItem itemRotate = new ActionItem(1008, "Rotate", null);
    private final ActionItem itemLocation = new ActionItem(1004, "Location", null);
    private final ActionItem itemAirplane = new ActionItem(1006, "Airplane", null);
    private final ActionItem itemSoundMode = new ActionItem(1012, "Sound mode", null);

    /**
     * Every sub-controller is built eagerly, so constructor work happens here, such as the
     * flashlight's camera scan and torch callback registration.
     */
    public Controller(LorneRexService service) {
        this.service = service;
        homePressController = new HomePressController(service);
        wifiController = new WifiController(service);
        blueToothController = new BlueToothController(service);
        flashlightController = new FlashlightController(service);
        locationController = new LocationController(service);
        airPlaneModeController = new AirPlaneModeController(service);
        rotateController = new RotateController(service);
        soundModeController = new SoundModeController(service);
        clearRamController = new ClearRamController(service);
        lauchAppController = new LauchAppController(service);
    }

    /**
     * Opens a system settings screen from outside an activity, so in a new task.
     */
    static void openSettings(Context context, String action) {
        Intent intent = new Intent(action);
        // Starting an activity from a non-activity context such as a service needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public HomePressController getHomePressController() {
        return homePressController;
    }

    public WifiController getWifiController() {
        return wifiController;
    }

    public BlueToothController getBlueToothController() {
        return blueToothController;
    }

    public FlashlightController getFlashlightController() {
        return flashlightController;
    }

    public LocationController getLocationController() {
        return locationController;
    }

    public AirPlaneModeController getAirPlaneModeController() {
        return airPlaneModeController;
    }

    public RotateController getRotateController() {
        return rotateController;
    }

    public SoundModeController getSoundModeController() {
        return soundModeController;
    }

    public ClearRamController getClearRamController() {
        return clearRamController;
    }

    public LauchAppController getLauchAppController() {
        return lauchAppController;
    }

    public void gotoMobileDataSetting() {
        // Mobile data has no toggle here, so this action opens the data-roaming settings screen.
        openSettings(service, Settings.ACTION_DATA_ROAMING_SETTINGS);
    }

    public void gotoSetting() {
        openSettings(service, Settings.ACTION_SETTINGS);
    }

    public void refreshWifi(boolean readState) {
        // For example, with itemWifi checked, refreshWifi(false) unchecks it and pushes it.
        // refreshWifi(true) just mirrors WifiController.isWifiOn.
        refresh(itemWifi, readState ? wifiController.isWifiOn() : !itemWifi.isChecked());
    }

    public void refreshBluetooth(boolean readState) {
        refresh(itemBluetooth, readState ? blueToothController.isBluetoothOn() : !itemBluetooth.isChecked());
    }

    public void refreshFlashlight(boolean readState) {
        refresh(itemFlashlight, readState ? flashlightController.isFlashOn() : !itemFlashlight.isChecked());
    }

    public void refreshRotate(boolean readState) {
        refresh(itemRotate, readState ? rotateController.isRotateOn() : !itemRotate.isChecked());
    }

    public void refreshLocation(boolean readState) {
        refresh(itemLocation, readState ? locationController.isLocationOn() : !itemLocation.isChecked());
    }

    public void refreshAirplane(boolean readState) {
        refresh(itemAirplane, readState ? airPlaneModeController.isAirplaneOn() : !itemAirplane.isChecked());
    }

    /**
     * The sound-mode item is checked while the ringer is not normal (vibrate or silent).
     */
    public void refreshSoundMode() {
        // There is no flip form here, so the item always follows the AudioManager's current ringer
        // mode.
        refresh(itemSoundMode, soundModeController.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * The flag is set before refreshAll so that the service is handed the item with its new value.
     */
    private void refresh(ActionItem item, boolean checked) {
        item.setChecked(checked);
        service.refreshAll(item);
    }
}
