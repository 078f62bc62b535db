/*
 * Subclasses implement draw, and an optional callback stored by setDrawCallback is run on the
 * holder itself by runDrawCallback.
 */
package unnamed;

public abstract class DrawModifierHolder {
    public DrawCallback drawCallback;

    public kotlin.jvm.functions.Function1 getDrawCallback() {
        return this.drawCallback;
    }

    public final void runDrawCallback() {
        // Goes through the overridable getter, and a null callback is simply skipped.
        kotlin.jvm.functions.Function1 invoke = getDrawCallback();
        if (invoke != null) {
            invoke.invoke(this);
        }
    }

    public abstract void draw(androidx.compose.ui.graphics.drawscope.e drawScope);

    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }
}
