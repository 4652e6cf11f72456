package com.lornerex.constant;

import com.att.assistivetouch2.datamodel.ActionItem;

/**
 * Shared action items.
 */
public class ACTION {
    /**
     * The empty favorite slot: a tap opens AllAppActivity to pick an app for it. It has no icon
     * of its own, ActionAdapter draws the add icon for it.
     */
    public static final ActionItem ADD_APP = new ActionItem(1013, "Add", null);
}
