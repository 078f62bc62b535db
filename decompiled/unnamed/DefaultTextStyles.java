/*
 * Computes the shared defaultTextStyle once, in the static initializer, by copying a library base
 * value with SharedDefaults.platformTextStyle and an object built from
 * LineHeightDefaults.alignment.
 */
package unnamed;

public abstract class DefaultTextStyles {
    public static final androidx.compose.ui.text.g defaultTextStyle;

    static {
        androidx.compose.ui.text.style.b b = new androidx.compose.ui.text.style.b(LineHeightDefaults.alignment, 0, 0);
        androidx.compose.ui.text.g g = androidx.compose.ui.text.g.d;
        defaultTextStyle = androidx.compose.ui.text.g.a(g, 0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, 0, 0, 0L, null, SharedDefaults.platformTextStyle, b, 0, 0, null, 15204351, null);
    }
}
