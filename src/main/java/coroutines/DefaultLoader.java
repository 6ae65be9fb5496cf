/*
 * Loads the content at the address that the LoadRequest names and returns its bytes. The result is
 * returned directly, so the suspend call completes without suspending.
 */
package coroutines;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;

import loading.LoadRequest;

import kotlin.coroutines.Continuation;

public class DefaultLoader implements Loader {
    @Override
    public Object load(LoadRequest request, Continuation continuation) {
        try (InputStream in = URI.create(request.url).toURL().openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
