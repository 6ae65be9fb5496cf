/*
 * Hands out a new DefaultLoader instance on every create call.
 */
package coroutines;

public abstract class LoaderFactory {

    public static final Loader create() {
        return new DefaultLoader();
    }
}
