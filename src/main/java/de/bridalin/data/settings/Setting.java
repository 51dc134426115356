/*
 * Holds one named application setting; only its value can change after creation, and the value can
 * be read as text or as a number.
 */
package de.bridalin.data.settings;

/**
 * Eine Einstellung der Anwendung, gespeichert in der Tabelle settings
 */
public class Setting {

	private final String name;
	private final String description;
	private String value;

	public Setting(String name, String description, String value) {
		this.name = name;
		this.description = description;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Parses the stored text, so a null or non-numeric value such as "abc" throws
	 * NumberFormatException instead of returning a number.
	 */
	public Integer getValueAsInt() {
		return Integer.valueOf(value);
	}

	public void setValue(String value) {
		this.value = value;
	}
}
