/*
 * A lighter record of an action id with an optional package and activity to launch, with no icon,
 * name or checked state.
 */
package com.att.assistivetouch2.datamodel;

public class ActionItemSimple {

    public int action;
    public String packageName;
    public String activityLaunch;

    public ActionItemSimple(int action, String packageName, String activityLaunch) {
        this.action = action;
        this.packageName = packageName;
        this.activityLaunch = activityLaunch;
    }

    @Override
    public int hashCode() {
        return action;
    }

    @Override
    public boolean equals(Object obj) {
        // Unlike ActionItem, the action id alone decides equality, so entries with the same id but
        // different packages compare equal.
        return action == ((ActionItemSimple) obj).getAction();
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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
}
