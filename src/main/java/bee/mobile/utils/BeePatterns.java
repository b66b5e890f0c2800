package bee.mobile.utils;

import java.util.regex.Pattern;

/**
 * Padroes de validacao (BeeValidar).
 */
public class BeePatterns {

    public static final Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;

    /** Hora HH:mm:ss (00:00:00 a 23:59:59). */
    public static final Pattern TIME24HORA_PATTERN = Pattern.compile("([01]?\\d|2[0-3]):[0-5]\\d:[0-5]\\d");

    /** Hora HH:mm (00:00 a 23:59). */
    public static final Pattern TIME24HORAMINUTO_PATTERN = Pattern.compile("([01]?\\d|2[0-3]):[0-5]\\d");
}
