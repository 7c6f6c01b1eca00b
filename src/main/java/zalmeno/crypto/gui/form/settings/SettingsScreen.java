package zalmeno.crypto.gui.form.settings;

import zalmeno.crypto.gui.form.settings.category.MainCategory;
import zalmeno.crypto.gui.form.settings.category.SettingsCategory;
import zalmeno.crypto.gui.form.settings.category.SubCategory;
import zalmeno.crypto.gui.utils.CardMonitor;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DivContainer;

import java.io.IOException;

/**
 * The settings screen with its card management category. The first argument, if any, names the
 * SubCategory to open on.
 */
public class SettingsScreen {

	public static void main(String[] args) throws IOException {
		View view = new View(1200, 800);
		DivContainer mainContainer = new DivContainer("settings_mainContainer", view.getRoot(), view);

		// A reload holds the screen from its start to its end, so no typed command runs in between;
		// the end listener is added after the panel's, so the screen is drawn once the panel is done.
		CardMonitor.addOnStartReloadingListener(view::startBuffering);

		MainCategory category = MainCategory.CARD_MANAGEMENT;
		Button button = new Button("settings_category_" + category.name(), mainContainer, view, category::getName);
		DivContainer content = new DivContainer("settings_content_" + category.name(), mainContainer, view);
		SettingsCategory settingsCategory = new SettingsCategory(category, button, content, new SettingsCardManagementPanel(content, view));
		button.onClick(e -> settingsCategory.getContent().setVisible(true));

		CardMonitor.addOnEndReloadingListener(view::stopBuffering);

		settingsCategory.getSettingsPanel().select(args.length > 0 ? SubCategory.valueOf(args[0]) : null);
		CardMonitor.start();
		view.run();
		settingsCategory.getSettingsPanel().closePanel();
	}
}
