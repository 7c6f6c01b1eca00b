/*
 * Base for a settings panel that keeps its parent DOM element and view, and copies a settings
 * bean's property values into the shared client properties.
 */
package zalmeno.crypto.gui.form.settings;

import zalmeno.crypto.gui.form.settings.category.SubCategory;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.Property;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.DOMElement;

import java.util.Map;

public class SettingsPanel{
    
    protected View view;
    protected DOMElement parent;
    
    public SettingsPanel(final DOMElement parent, final View view) {
        this.parent = parent;
        this.view = view;
    }

    protected void writeProperties() {

    }

    /**
     * Writes each entry of the bean's property map into the ClientProperties singleton at USER
     * priority, one set call per entry; an empty map changes nothing.
     */
    protected void writeValuesOnSettings(final SettingsBean settingsBean) {
        for (Map.Entry<Property, String> entry : settingsBean.getProperties().entrySet()) {
            ClientProperties.getInstance().set(entry.getKey(), entry.getValue(), ClientProperties.Priority.USER);
        }
    }

    public void select (final SubCategory subCategory){}

    protected void closePanel(){}
}
