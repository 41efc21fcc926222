package dk.welbetia.liveHoroscope.gui.settings.description;

/**
 * Property description for persistent settings.
 */
public class PropertyDescription {

	public final String propertyName;
	public final PropertyType propertyType;
	public final Object defaultValue;

	/**
	 * Create property description.
	 * 
	 * @param propertyName the name of the property
	 * @param propertyType the type of the property
	 * @param defaultValue the default value of the property
	 */
	public PropertyDescription(String propertyName, PropertyType propertyType, Object defaultValue) {
		super();
		this.propertyName = propertyName;
		this.propertyType = propertyType;
		this.defaultValue = defaultValue;
	}

	/**
	 * Each getter casts defaultValue, so it works only when propertyType matches; the wrong one
	 * throws ClassCastException, and a null default unboxed to boolean or int throws
	 * NullPointerException.
	 */
	public boolean getDefaultBoolValue() {
		return (Boolean) defaultValue;
	}

	public int getDefaultIntValue() {
		return (Integer) defaultValue;
	}

	public String getDefaultStringValue() {
		return (String) defaultValue;
	}

}
