/*
 * Holds a name, an owner, an ok flag and a type string. All four are fixed at construction, since
 * the class offers only getters and no setters or other logic.
 */
package eu.rallalor.installer.webwork.gui;

public class CustomizingEntity {

    private String name;
    private String owner;
    private boolean ok;
    private String type;

    public CustomizingEntity(String name, String owner, boolean ok, String type) {
        this.name = name;
        this.owner = owner;
        this.ok = ok;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isOk() {
        return ok;
    }

    public String getType() {
        return type;
    }
}
