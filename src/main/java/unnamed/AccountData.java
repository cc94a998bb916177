/*
 * Holds one account's login name, password, phone and email as plain public fields.
 */
package unnamed;

public final class AccountData {
    public String loginName;
    public String password;
    public String phone;
    public String email;
}
