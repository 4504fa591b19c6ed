/*
 * Returns its argument unchanged, so callers get back exactly the text they pass in.
 */
package helper;

/**
 * Stands for the app's hidden strings. They are not decoded here: the text is handed back as it is given.
 */
public class StringResources {

    public static String getString(String text) {
        return text;
    }
}
