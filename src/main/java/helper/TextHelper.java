/*
 * Helps join pieces: an empty text gives an empty builder, so no separator ever leads the result.
 */
package helper;

public class TextHelper {

    //返回装有 text 的 StringBuilder，text 非空时再接上分隔符
    public static StringBuilder withSeparator(String text, String separator) {
        StringBuilder builder = new StringBuilder(text);
        if (!text.isEmpty()) {
            builder.append(separator);
        }
        return builder;
    }
}
