/*
 * Declares an empty public class, AccountFragment, in the account package; it has no fields or
 * methods.
 */
package account;

public class AccountFragment {
}
