/*
 * Debug-logs a list of ActionItem, one line per entry in the form "index name", or a single "list
 * NULL" line for a null list. An empty list logs nothing at all.
 */
package com.lornerex.util;

import android.util.Log;

import com.att.assistivetouch2.datamodel.ActionItem;

import java.util.List;

public class LogUtils {

    /**
     * Logs the name of each item in the list, in order, with "NULL" for an empty entry.
     */
    public static void showLogList(String tag, List<ActionItem> list) {
        if (list == null) {
            Log.d(tag, "list NULL");
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ActionItem item = list.get(i);
            Log.d(tag, i + " " + (item != null ? item.getName() : "NULL"));
        }
    }
}
