package zalmeno.crypto.gui.service.i18n;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The texts of one resource bundle, by key. One instance is shared per bundle base name.
 */
public class I18N {

	private static final Map<String, I18N> instances = new ConcurrentHashMap<>();

	private final ResourceBundle bundle;

	private I18N(final String baseName) {
		this.bundle = ResourceBundle.getBundle(baseName);
	}

	public static I18N getInstance(final String baseName) {
		return instances.computeIfAbsent(baseName, I18N::new);
	}

	public String get(final String key) {
		return bundle.getString(key);
	}
}
