package zalmeno.crypto.gui.form.settings.category;

/**
 * Define las pestañas que puede haber dentro de cada MainCategory
 */
public enum SubCategory {
    /**
     * All tabs shown are card tabs. SettingsPanel.select takes one of these.
     */
    CARD_CHANGE_PIN, CARD_UNLOCK_PIN,CARD_CHANGE_PUK
}
