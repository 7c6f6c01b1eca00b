/*
 * Tests the card management panel against soft cards listed in a properties file that each test
 * writes to a temporary folder and names through the cards.file system property. Each test builds
 * a fresh View and panel, and a direct CardMonitor.reload loads the cards, so no polling thread
 * runs and the list changes only when a test reloads. The helpers act as a user would, opening a
 * tab, typing into its fields and clicking its button. Outcomes are read back by element id: the
 * success toast, field error texts compared with the i18n bundle, and alerts that must close.
 */
package zalmeno.crypto.gui.form.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import zalmeno.crypto.gui.beans.CardCertificateListHandler;
import zalmeno.crypto.gui.form.settings.category.SubCategory;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.CardMonitor;
import zalmeno.crypto.gui.utils.Property;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.PasswordInput;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsCardManagementPanelTest {

	private static final String ID = "settings_gestioneCarta_";
	/**
	 * Grows across the run so every test gets new serials; Card keeps one object per serial, so a
	 * reused serial would carry PIN changes from an earlier test. The first test gets A1 and B1,
	 * the next A2 and B2.
	 */
	private static int cardNumber;

	@TempDir
	Path folder;
	private View view;
	private SettingsCardManagementPanel panel;
	// The soft cards keep their state by serial for the whole run: each test has cards of its own.
	private String first;
	private String second;
	/**
	 * The fields typed by the last act, so assertSuccess can check that each was emptied.
	 */
	private final List<PasswordInput> filled = new ArrayList<>();

	@BeforeEach
	void buildPanel() throws IOException {
		first = "A" + ++cardNumber;
		second = "B" + cardNumber;
		insertCards(first + "," + second, "");
		view = new View(1200, 800);
		DivContainer mainContainer = new DivContainer("settings_mainContainer", view.getRoot(), view);
		panel = new SettingsCardManagementPanel(new DivContainer("settings_content", mainContainer, view), view);
		// This reload lists the two cards just written to the file.
		CardMonitor.reload();
	}

	/**
	 * Only first gets aliases and an atr, so the second card has neither; both get PIN 12345, PUK
	 * 11111111 and PIN lengths 5 to 8. Extra lines in more apply to whichever cards are named.
	 * Card reads the file again on each listing, but a serial it already holds keeps its object,
	 * so rewriting a card's lines does not reset a known card.
	 */
	private void insertCards(String serials, String more) throws IOException {
		Path file = folder.resolve("cards.properties");
		Files.writeString(file, "cards=" + serials + "\n" + first + ".aliases=Mario Rossi\n" + first + ".atr=CNS\n" + more
				+ String.format("%1$s.pin=12345\n%1$s.puk=11111111\n%1$s.pinMinLength=5\n%1$s.pinMaxLength=8\n", first)
				+ String.format("%1$s.pin=12345\n%1$s.puk=11111111\n%1$s.pinMinLength=5\n%1$s.pinMaxLength=8\n", second));
		System.setProperty("cards.file", file.toString());
	}

	private DOMElement element(String id) {
		return view.getElementById(id);
	}

	private String text(String id) {
		return element(id).getInnerHTML();
	}

	/**
	 * Opens the tab, fills its three fields and clicks its button, as a user does, once the toast
	 * of an earlier action has gone.
	 */
	private void act(String tab, String[] fields, String... values) {
		// Hidden first so the toast checked by assertSuccess can only come from this action.
		element("settings_card_timedMessage").setVisible(false);
		element(ID + tab).click();
		filled.clear();
		for (int i = 0; i < fields.length; i++) {
			// Field i gets values[i]; the cast requires each field to be a PasswordInput.
			filled.add((PasswordInput) element(ID + tab + "_" + fields[i]));
			filled.get(i).setText(values[i]);
		}
		element(ID + tab + "_button").click();
	}

	private void changePin(String oldPin, String newPin, String confirm) {
		act("cambioPin", new String[] { "vecchioPin", "nuovoPin", "confermaNuovoPin" }, oldPin, newPin, confirm);
	}

	private void unlockPin(String puk, String newPin) {
		act("sbloccoPin", new String[] { "puk", "nuovoPin", "confermaNuovoPin" }, puk, newPin, newPin);
	}

	private void changePuk(String oldPuk, String newPuk) {
		act("cambioPuk", new String[] { "vecchioPuk", "nuovoPuk", "confermaNuovoPuk" }, oldPuk, newPuk, newPuk);
	}

	/**
	 * Success means the toast is shown and every field filled by the last act was emptied.
	 */
	private void assertSuccess() {
		assertTrue(element("settings_card_timedMessage").isShown());
		for (PasswordInput field : filled) {
			assertEquals("", field.getText(), field.getId());
		}
	}

	/** The alert stands over the loading overlay; the given control closes both. */
	private void assertAlertClosedBy(String alertId, String control) {
		assertTrue(element(alertId).isShown(), alertId);
		element(alertId + control).click();
		// A closed alert leaves the tree, so its id no longer resolves.
		assertNull(element(alertId));
		assertFalse(element("stepContainer_loading_settingsCard").isVisible());
	}

	@Test
	void changePinReachesTheCardAndAWrongPinOpensItsAlert() throws IOException {
		// The first card is selected by default, so its PIN becomes 54321.
		changePin("12345", "54321", "54321");
		assertSuccess();

		// 12345 is now wrong: the first two tries open alertChangePinWrong and the third, at
		// Card.TRIES of 3, opens alertChangePinBlock. The wrong-PIN alert is closed once by each
		// control to check both.
		changePin("12345", "99999", "99999");
		assertAlertClosedBy("alertChangePinWrong", "_close");
		changePin("12345", "99999", "99999");
		assertAlertClosedBy("alertChangePinWrong", "_secondaryButton");
		changePin("12345", "99999", "99999");
		assertAlertClosedBy("alertChangePinBlock", "_secondaryButton");

		// Taken out before the monitor sees it, the card cannot be opened.
		insertCards(second, "");
		// Card.getToken lists the present cards again, finds the card gone and throws code 1001;
		// the test expects alertPinExpiredy here.
		changePin("54321", "12345", "12345");
		assertAlertClosedBy("alertPinExpiredy", "_close");
	}

	@Test
	void changePinStopsAtTheFirstFailingCheck() {
		// Columns are old PIN, new PIN, confirmation, the field expected to show the error, and
		// its i18n key. For example 5432a has five characters, so only the digits check fails,
		// while 5432 is below the minimum of 5 and 543210987 is above the maximum of 8.
		String[][] cases = { { "", "54321", "54321", "vecchioPin", "settings_cardmanagement_insert_old_pin" },
				{ "12345", "54321", "54320", "confermaNuovoPin", "settings_cardmanagement_error_pin_different" },
				{ "12345", "5432a", "5432a", "nuovoPin", "settings_cardmanagement_error_pin_not_numbers" },
				{ "12345", "5432", "5432", "nuovoPin", "settings_cardmanagement_error_pin_short" },
				{ "12345", "543210987", "543210987", "nuovoPin", "settings_cardmanagement_error_pin_long" } };
		for (String[] c : cases) {
			changePin(c[0], c[1], c[2]);
			assertEquals(i18n(c[4]), text(ID + "cambioPin_" + c[3] + "_error"), c[4]);
			assertTrue(element(ID + "cambioPin_" + c[3]).hasClass("settings_textBox_error"));
		}
		// None reached the card: the PIN is still the first one, and the old marks are cleared.
		changePin("12345", "54321", "54321");
		assertSuccess();
		assertEquals("", text(ID + "cambioPin_nuovoPin_error"));
		assertFalse(element(ID + "cambioPin_nuovoPin").hasClass("settings_textBox_error"));
	}

	@Test
	void unlockPinWithThePukUnblocksTheCard() throws IOException {
		// Three wrong PINs use up Card.TRIES, so the last one opens the block alert.
		for (int i = 0; i < 3; i++) {
			changePin("00000", "54321", "54321");
		}
		assertAlertClosedBy("alertChangePinBlock", "_close");

		// An empty PUK is flagged on its field and opens no alert.
		unlockPin("", "54321");
		assertEquals(i18n("settings_cardmanagement_insert_PUK"), text(ID + "sbloccoPin_puk_error"));
		unlockPin("11111112", "54321");
		assertAlertClosedBy("alertUnblockPUKInvalid", "_close");
		unlockPin("11111111", "54321");
		assertSuccess();

		// After the unblock, 54321 is the PIN and can be changed again.
		changePin("54321", "12345", "12345");
		assertSuccess();

		insertCards(second, "");
		unlockPin("11111111", "54321");
		// Taken out without a reload, the card cannot be opened, and the test expects
		// alertUnblockPUKDefault.
		assertAlertClosedBy("alertUnblockPUKDefault", "_close");
	}

	@Test
	void changePukReachesTheCardOnlyWithANewPukOfTheOldLength() {
		// 2222 is shorter than the eight-digit PUK, so only a field error appears.
		changePuk("11111111", "2222");
		assertEquals(i18n("settings_cardmanagement_PUK_lenght"), text(ID + "cambioPuk_nuovoPuk_error"));
		changePuk("11111111", "22222222");
		assertSuccess();

		// The PUK is now 22222222, so 11111111 counts as a wrong try; the third wrong try opens
		// alertChangePukBlock.
		changePuk("11111111", "33333333");
		assertAlertClosedBy("alertChangePukInvalid", "_close");
		changePuk("11111111", "33333333");
		changePuk("11111111", "33333333");
		assertAlertClosedBy("alertChangePukBlock", "_secondaryButton");
	}

	@Test
	void expiredCodesOpenTheirAlerts() throws IOException {
		// A new serial whose lines mark both PIN and PUK as expired; it is the only card listed,
		// so the reload selects it.
		first = "E" + ++cardNumber;
		insertCards(first, first + ".pinExpired=true\n" + first + ".pukExpired=true\n");
		CardMonitor.reload();
		changePin("12345", "54321", "54321");
		assertAlertClosedBy("alertPinExpiredy", "_close");
		unlockPin("11111111", "54321");
		assertAlertClosedBy("alertUnblockPUKExpired", "_close");
		changePuk("11111111", "22222222");
		assertAlertClosedBy("alertChangePukExpired", "_close");
	}

	@Test
	void theCardListFollowsTheReader() throws IOException {
		// Each option's id is the combobox id plus the card serial, and its labels are joined with
		// " | ".
		String option = ID + "combobox_";
		assertEquals(i18n("settings_cardmanagement_device_found"), text(ID + "statusText"));
		assertEquals("Mario Rossi | " + first + " | CNS", text(option + first));
		// The second card has no aliases or atr in the file, and its option is expected to show
		// the serial alone.
		assertEquals(second, text(option + second));
		assertEquals(text(option + first), text(option + "selected"));

		element(option + "selected").click();
		element(option + second).click();
		assertEquals(second, text(option + "selected"));
		// Both cards start with PIN 12345, and both changes succeed, so each card keeps its own
		// PIN.
		changePin("12345", "54321", "54321");
		assertSuccess();
		element(option + "selected").click();
		element(option + first).click();
		changePin("12345", "54321", "54321");
		assertSuccess();

		// With no cards listed, the status text changes, the combobox is hidden, its options leave
		// the tree and all three action buttons are disabled.
		insertCards("", "");
		CardMonitor.reload();
		assertEquals(i18n("settings_cardmanagement_no_device_found"), text(ID + "statusText"));
		assertFalse(element(ID + "combobox").isShown());
		assertNull(element(option + first));
		for (String button : List.of("cambioPin_button", "sbloccoPin_button", "cambioPuk_button")) {
			assertTrue(((Button) element(ID + button)).isDisabled(), button);
		}
	}

	@Test
	void aReloadShowsTheWaitAnimationWhileItRuns() {
		List<Boolean> shownDuringReload = new ArrayList<>();
		// CardCertificateListHandler calls its listeners inside reload, between the start and end
		// listeners, so this samples the wait animation in the middle of a reload; one reload
		// gives one sample.
		CardCertificateListHandler.getInstance().addListener(cards -> shownDuringReload.add(element(ID + "waitAnimation").isShown()));
		CardMonitor.reload();
		assertEquals(List.of(true), shownDuringReload);
		assertFalse(element(ID + "waitAnimation").isShown());
	}

	@Test
	void theTabsAndSelectShowOneTabAtATime() {
		// Tab indexes are 0 cambioPin, 1 sbloccoPin and 2 cambioPuk; select(null) falls back to
		// tab 0.
		element(ID + "sbloccoPin").click();
		assertTabShown(1);
		panel.select(SubCategory.CARD_CHANGE_PUK);
		assertTabShown(2);
		panel.select(null);
		assertTabShown(0);
		panel.select(SubCategory.CARD_UNLOCK_PIN);
		assertTabShown(1);
		element(ID + "cambioPuk").click();
		assertTabShown(2);
		panel.select(SubCategory.CARD_CHANGE_PIN);
		assertTabShown(0);
		element(ID + "sbloccoPin").click();
		element(ID + "cambioPin").click();
		assertTabShown(0);
	}

	private void assertTabShown(int shown) {
		String[] tabs = { "cambioPin", "sbloccoPin", "cambioPuk" };
		for (int tab = 0; tab < 3; tab++) {
			// Only the shown tab has a visible container and the active class; the description
			// must match it too.
			assertEquals(tab == shown, element(ID + tabs[tab] + "_container").isVisible(), tabs[tab]);
			assertEquals(tab == shown, element(ID + tabs[tab]).hasClass("settings_gestioneCarta_tab_active"), tabs[tab]);
		}
		String[] descriptions = { "changepin", "unlockpin", "changepuk" };
		assertEquals(i18n("settings_cardmanagement_description_" + descriptions[shown]), text(ID + "description"));
	}

	@Test
	void aClosedPanelNoLongerFollowsTheReader() throws IOException {
		panel.closePanel();
		// Once closed, the panel must not react: the status keeps the text it had before the
		// reload that emptied the reader.
		insertCards("", "");
		CardMonitor.reload();
		assertEquals(i18n("settings_cardmanagement_device_found"), text(ID + "statusText"));
	}

	@Test
	void writeValuesOnSettingsCopiesTheBean() {
		SettingsBean bean = new SettingsBean();
		bean.getProperties().put(new Property("card.reader"), "soft");
		panel.writeValuesOnSettings(bean);
		// writeValuesOnSettings is expected to store the bean's value, and ClientProperties.get
		// returns it from the highest priority that holds the key.
		assertEquals("soft", ClientProperties.getInstance().get(new Property("card.reader")));
	}

	/**
	 * ResourceBundle.getString throws on a missing key, so a wrong key fails the test.
	 */
	private static String i18n(String key) {
		return zalmeno.crypto.gui.service.i18n.I18N.getInstance("zalmeno/crypto/gui/theme/i18n/i18n").get(key);
	}
}
