/*
 * Plain holder grouping an int value with a name and description.
 */
package unnamed;

public final class NamedValue {

    public int value;
    public String name;
    public String description;

    public NamedValue(){
    }
}
