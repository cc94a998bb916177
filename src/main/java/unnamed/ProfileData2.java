/*
 * Plain holder for name, address, description, port and flags values.
 */
package unnamed;

public final class ProfileData2 {
    public String name;
    public String address;
    public String description;
    public short port;
    public short flags;
}
