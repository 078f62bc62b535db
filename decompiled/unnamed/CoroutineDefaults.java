/*
 * Abstract subtype of kotlinx.coroutines.e that adds only a DEFAULT_FLAG constant equal to zero.
 */
package unnamed;

public abstract class CoroutineDefaults extends kotlinx.coroutines.e {
    public static final int DEFAULT_FLAG = 0;
}
