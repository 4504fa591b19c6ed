/*
 * Wraps String.format with the device's default locale, so decimals follow its separators.
 */
package format;

import java.util.Locale;

public class StringFormatter {

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
