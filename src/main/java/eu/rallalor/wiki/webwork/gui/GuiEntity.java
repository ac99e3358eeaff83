/*
 * Holds a name, an ok flag and a type, all fixed at construction, since the class has only
 * getters.
 */
package eu.rallalor.wiki.webwork.gui;

public class GuiEntity {

    private String name;
    private boolean ok;
    private String type;

    public GuiEntity(String name, boolean ok, String type) {
        this.name = name;
        this.ok = ok;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public boolean isOk() {
        return ok;
    }

    public String getType() {
        return type;
    }
}
