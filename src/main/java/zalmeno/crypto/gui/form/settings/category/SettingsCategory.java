/*
 * Ties a main settings category to its menu button, its content container and the panel that
 * handles it; the fields are set once in the constructor and only read back through getters.
 */
package zalmeno.crypto.gui.form.settings.category;

import zalmeno.crypto.gui.form.settings.SettingsPanel;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DivContainer;

/**
 * Define cada una de las opciones de la pantalla de settings
 */
public class SettingsCategory {
    private MainCategory category;
    private Button button;
    private DivContainer content;
    private SettingsPanel settingsPanel;

    /**
     * Stores the four references as given, with no null checks, and the getters hand back those
     * same objects.
     */
    public SettingsCategory (final MainCategory category, final Button button, final DivContainer content, final SettingsPanel settingsPanel) {
        this.category = category;
        this.button = button;
        this.content = content;
        this.settingsPanel = settingsPanel;
    }

    public MainCategory getCategory() {
        return this.category;
    }

    public Button getButton() {
        return this.button;
    }

    public DivContainer getContent() {
        return this.content;
    }

    public SettingsPanel getSettingsPanel() {
        return this.settingsPanel;
    }


}
