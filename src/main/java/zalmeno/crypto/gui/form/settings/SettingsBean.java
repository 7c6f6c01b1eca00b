package zalmeno.crypto.gui.form.settings;

import zalmeno.crypto.gui.utils.Property;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values that a settings panel fills, to be written on the client properties.
 */
public class SettingsBean {

	private final Map<Property, String> properties = new LinkedHashMap<>();

	public Map<Property, String> getProperties() {
		return properties;
	}
}
