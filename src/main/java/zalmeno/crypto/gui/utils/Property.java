package zalmeno.crypto.gui.utils;

/**
 * The key of a client property.
 */
public record Property(String key) {
}
