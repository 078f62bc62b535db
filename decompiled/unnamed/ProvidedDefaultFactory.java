/*
 * Supplies default values as a no-argument function, with the byte kind fixed at construction
 * picking one branch in invoke. Some kinds create a fresh value on each call (a random int, UUIDs,
 * a UI dispatcher context), some return constants, Unit or null, and several pass a local's name
 * to a platform helper and then never return normally.
 */
package unnamed;

import android.os.Looper;
import android.view.Choreographer;

import java.util.UUID;

public final class ProvidedDefaultFactory implements kotlin.jvm.functions.Function0 {
    public final byte kind;

    public ProvidedDefaultFactory(byte kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Adds 65536 to a draw bounded by 2147418112; under nextInt's usual [0, bound)
                // range the result runs from 65536 up to 2147418111 + 65536 = Integer.MAX_VALUE.
                return kotlin.random.a.i.f().nextInt(2147418112) + 65536;
            case 1:
                // Kind 1 returns the UUID as a string, while kinds 8 and 11 return the UUID object
                // itself.
                String uuid = UUID.randomUUID().toString();
                return uuid;
            case 2:
                float sizeDefault = DimenDefaults.size;
                return DimenValues.defaultValue;
            case 3:
                // Kinds 3 to 7 hand their local's name to the platform helper and then throw, so
                // they never yield a value.
                androidx.compose.ui.platform.a.d("LocalConfiguration");
                throw null;
            case 4:
                androidx.compose.ui.platform.a.d("LocalContext");
                throw null;
            case 5:
                androidx.compose.ui.platform.a.d("LocalImageVectorCache");
                throw null;
            case 6:
                androidx.compose.ui.platform.a.d("LocalResourceIdCache");
                throw null;
            case 7:
                androidx.compose.ui.platform.a.d("LocalView");
                throw null;
            case 8:
                return UUID.randomUUID();
            case 9:
                androidx.compose.runtime.b0 tagLocal = androidx.compose.ui.window.b.a_3;
                return "DEFAULT_TEST_TAG";
            case 10:
                androidx.compose.runtime.b0 flagLocal = androidx.compose.ui.window.b.a_3;
                return false;
            case 11:
                androidx.compose.runtime.b0 idLocal = androidx.compose.ui.window.b.a_3;
                return UUID.randomUUID();
            case 12:
                // Choreographer.getInstance is per thread, so it is taken directly only on the
                // main thread; any other thread obtains one through CoroutineUtils.runBlocking
                // with a ChoreographerLambda.
                Choreographer choreographer = Looper.myLooper() == Looper.getMainLooper()
                        ? Choreographer.getInstance()
                        : (Choreographer) CoroutineUtils.runBlocking(kotlinx.coroutines.m.c(), new ChoreographerLambda(2, null, (byte) 0));
                Looper mainLooper = Looper.getMainLooper();
                // The dispatcher pairs that Choreographer with a handler on the main looper,
                // whichever thread called invoke.
                UiDispatcher androidUiDispatcher = new UiDispatcher(choreographer, HandlerFactory.create(mainLooper));

                // Returns the dispatcher combined with its own frame clock as a single value.
                return CommonUtils.combine(androidUiDispatcher, androidUiDispatcher.frameClock);
            case 13:
                // Kinds 13, 14, 15 and 21 all return Unit.
                return kotlin.Unit.INSTANCE;
            case 14:
                return kotlin.Unit.INSTANCE;
            case 15:
                return kotlin.Unit.INSTANCE;
            case 16:
                return new androidx.compose.ui.graphics.q0(androidx.compose.ui.graphics.t.b(1308617531));
            case 17:
                // Kinds 17, 18, 23, 26 and 27 all default to null.
                return null;
            case 18:
                return null;
            case 19:
                return androidx.compose.material3.i.e(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                        0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -1, 65535, null);
            case 20:
                androidx.compose.runtime.b0 colorsLocal = androidx.compose.material3.i.a;
                return Boolean.TRUE;
            case 21:
                return kotlin.Unit.INSTANCE;
            case 22:
                return new CountHolder(2);
            case 23:
                return null;
            case 24:
                // Kinds 24, 25, 28 and every kind above 28 use the other platform helper and
                // throw, like kinds 3 to 7.
                androidx.compose.ui.platform.c.h("LocalLayoutDirection");
                throw null;
            case 25:
                androidx.compose.ui.platform.c.h("LocalProvidableLocaleList");
                throw null;
            case 26:
                androidx.compose.runtime.b0 platformLocal = androidx.compose.ui.platform.c.a;
                return null;
            case 27:
                androidx.compose.runtime.b0 platformLocal2 = androidx.compose.ui.platform.c.a;
                return null;
            case 28:
                androidx.compose.ui.platform.c.h("LocalTextToolbar");
                throw null;
            default:
                androidx.compose.ui.platform.c.h("LocalUriHandler");
                throw null;
        }
    }
}
