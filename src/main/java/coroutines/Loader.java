/*
 * Java signature of a Kotlin suspend load for a LoadRequest.
 */
package coroutines;

import loading.LoadRequest;

import kotlin.coroutines.Continuation;

public interface Loader {
    Object load(LoadRequest request, Continuation continuation);
}
