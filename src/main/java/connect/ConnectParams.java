/*
 * Declares ConnectParams with no members and no supertype but Object, so it holds no state.
 */
package connect;

public class ConnectParams {
}
