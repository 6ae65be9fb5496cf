/*
 * Java signature of a Kotlin suspend fetch taking connect parameters and an action.
 */
package coroutines;

import connect.ConnectParams;

import actions.Action;

import kotlin.coroutines.Continuation;

public interface Fetcher {
    Object fetch(ConnectParams connectParams, Action action, Continuation continuation);
}
