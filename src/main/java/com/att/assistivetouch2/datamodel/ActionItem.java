/*
 * Holds one assignable action: an integer action id, a display name and icon, a checked flag, and
 * optionally a package and activity to launch. Identity rests on the action id alone, except for
 * id 2000, where the package name must also match for two items to be equal.
 */
package com.att.assistivetouch2.datamodel;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ActionItem implements Serializable {

    public static final long serialVersionUID = 1L;
    public Drawable icon;
    public String actionName;
    public String packageName;
    public String activityLaunch;
    public boolean isChecked = false;
    /**
     * Action id; it is the whole hash and the main key of equals.
     */
    public int action;


    /**
     * Leaves every field at its default, so action is 0 and the strings and icon are null until
     * set.
     */
    public ActionItem() {
    }

    public ActionItem(int actionID, String actionName, Drawable icon) {
        this.action = actionID;
        this.actionName = actionName;
        this.icon = icon;
    }

    public ActionItem(int actionID, String actionName, Drawable icon, boolean isChecked) {
        this.action = actionID;
        this.actionName = actionName;
        this.icon = icon;
        this.isChecked = isChecked;
    }

    /**
     * appName is stored as actionName, the value getName returns; activityLaunch stays null here
     * and is only set through setActivityLaunch.
     */
    public ActionItem(int actionID,
                      String appName,
                      Drawable icon,
                      boolean isChecked,
                      String packageName) {
        this.action = actionID;
        this.actionName = appName;
        this.icon = icon;
        this.isChecked = isChecked;
        this.packageName = packageName;
    }

    @Override
    public int hashCode() {
        // Items equal under equals always share an action, so they share a hash; two id-2000 items
        // for different packages also share a hash but are not equal.
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        // Icon, name, checked state and activityLaunch take no part, so a checked and an unchecked
        // copy of the same action compare equal.
        if (action == ((ActionItem) obj).getAction()) {
            // app actions are only equal when they launch the same package
            if (action == 2000) {
                // For id 2000 this item's packageName has to be non-null, since equals is called
                // on it.
                return packageName.equals(((ActionItem) obj).getPackageName());
            }
            return true;
        } else {
            return false;
        }
    }

    public int getAction() {
        return action;
    }

    public void setAction(int actionID) {
        this.action = actionID;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean selected) {
        this.isChecked = selected;
    }

    public String getActivityLaunch() {
        return activityLaunch;
    }

    public void setActivityLaunch(String activityLaunch) {
        this.activityLaunch = activityLaunch;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return actionName;
    }

    public void setName(String actionName) {
        this.actionName = actionName;
    }
}
