/*
 * Holds a name/value pair whose value is always kept as a string, converted from boolean or int
 * where needed.
 */
package dk.welbetia.liveHoroscope.xml;

public class XmlProperty {

    public String name;
    public String value;

    public XmlProperty() {
    }

    /**
     * Boolean.toString gives "true" or "false"; an int such as 42 becomes "42".
     */
    public XmlProperty(String name, boolean value) {
        super();
        this.name = name;
        this.value = Boolean.toString(value);
    }

    public XmlProperty(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public XmlProperty(String name, int value) {
        super();
        this.name = name;
        this.value = Integer.toString(value);
    }

    @Override
    public String toString() {
        return String.format("XmlProperty(name=\"%s\", value=\"%s\")", name, value);
    }

}
