package zalmeno.crypto.gui.properties;

import zalmeno.crypto.gui.utils.Property;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's settings, each value kept under the priority that wrote it.
 */
public class ClientProperties {

	/**
	 * Where a value comes from, highest priority first.
	 */
	public enum Priority {
		USER
	}

	private static final ClientProperties instance = new ClientProperties();

	private final Map<Priority, Map<Property, String>> values = new EnumMap<>(Priority.class);

	private ClientProperties() {
	}

	public static ClientProperties getInstance() {
		return instance;
	}

	public synchronized void set(final Property property, final String value, final Priority priority) {
		values.computeIfAbsent(priority, p -> new HashMap<>()).put(property, value);
	}

	/**
	 * The value of the highest priority that holds the property, or null.
	 */
	public synchronized String get(final Property property) {
		for (Map<Property, String> priorityValues : values.values()) {
			if (priorityValues.containsKey(property)) {
				return priorityValues.get(property);
			}
		}
		return null;
	}
}
