/*
 * Names one intent extra key as a shared constant.
 */
package com.lornerex.constants;

public class IntentExtras {
    public static final String EXTRA_START_FLAG = "is_show_icon";
}
