/*
 * Lists the top-level settings categories, each holding an i18n key that is turned into a display
 * name through one shared I18N bundle.
 */
package zalmeno.crypto.gui.form.settings.category;

import zalmeno.crypto.gui.service.i18n.I18N;

/**
 * Diferentes opciones del panel de settings
 */
public enum MainCategory {
    GENERAL ("settings_controller_general"),
    FUNCIONALITY ("settings_controller_functionality"),
    SIGNATURE ("settings_controller_signature"),
    REMOTE_SIGNATURE ("settings_controller_remote_signature"),
    GRAPHIC_SIGNATURE ("settings_controller_graphic_signature"),
    VERIFY ("settings_controller_verify"),
    TSA ("settings_controller_TSA"),
    PROXY ("settings_controller_proxy"),
    CARD_MANAGEMENT ("settings_controller_card"),
    CDB ("settings_controller_db"),
    UPDATE ("settings_controller_update"),
    ADVANCED("settings_controller_advanced");

    private String key;
    /**
     * Static, so all constants share one instance, loaded once when the enum class initialises.
     */
    private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/theme/i18n/i18n");

    MainCategory(final String key) {
        this.key = key;
    }

    /**
     * Looks the key up on every call instead of caching the text, so the name is whatever the I18N
     * instance returns at that moment.
     */
    public final String getName() {
        return i18n.get(key);
    }
}
