/*
 * Static lookup tables filled once when the class loads and read directly by callers.
 */
package c.b.a.h;

import java.util.LinkedHashMap;

/**
 * Fixed choices of the settings screens: the languages the app ships its texts in (code to label,
 * in dialog order), the auto-hide timeouts in seconds (0 turns auto-hide off) and the bar's default
 * colour.
 */
public class LanguageTable {
    /**
     * A LinkedHashMap keeps entries in the order the static block adds them, so English comes
     * first.
     */
    public static final LinkedHashMap<String, String> languages = new LinkedHashMap<>();
    public static final int[] timeOutValues = {0, 3, 5, 10, 15, 30};
    /**
     * Opaque black in ARGB form: alpha 0xFF with zero red, green and blue.
     */
    public static final int DEFAULT_COLOR = 0xFF000000;

    static {
        languages.put("en", "English");
        languages.put("es", "Español");
    }
}
