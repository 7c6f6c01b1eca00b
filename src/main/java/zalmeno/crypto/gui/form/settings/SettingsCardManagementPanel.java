/*
 * Builds a settings panel where the user changes a smart card's PIN, unlocks a blocked PIN with
 * the PUK, or changes the PUK, each on its own tab. The constructor lays out every element up
 * front and wires the three tab buttons to the show methods. It also attaches one click handler
 * per form: each validates the fields, opens a token from the selected card, calls the card
 * operation and destroys the token afterwards. The card choices come from
 * CardCertificateListHandler, whose listener rebuilds the combo box through updateCardList, while
 * CardMonitor listeners toggle a wait animation during reloads. closePanel detaches those three
 * listeners, and select picks which tab is visible.
 */
package zalmeno.crypto.gui.form.settings;

import zalmeno.crypto.gui.beans.CardCertificateListHandler;
import zalmeno.crypto.gui.form.settings.category.SubCategory;
import zalmeno.crypto.gui.model.CardHandler;
import zalmeno.crypto.gui.service.i18n.I18N;
import zalmeno.crypto.gui.utils.CardMonitor;
import zalmeno.crypto.gui.utils.guielements.CGAlert;
import zalmeno.crypto.gui.utils.guielements.CGComboBox;
import zalmeno.crypto.gui.utils.swt.ImageHandler;
import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.Image;
import zalmeno.desktop.dom.Paragraph;
import zalmeno.desktop.dom.PasswordInput;
import zalmeno.desktop.dom.SpanContainer;
import zalmeno.desktop.dom.TimedMessage;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenHelper;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.vol.utils.Constants;
import it.arubapec.ca.pkcs11.card.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SettingsPanel and builds everything under its parent element and view fields. Every
 * element id is a fixed string, and the JavaScript show/hide handlers below reach the inputs by
 * those ids, so an id changed in one place must change in both.
 */
public class SettingsCardManagementPanel extends SettingsPanel {

	/**
	 * Receives errors whose card error code has no dedicated alert, failures opening or reading a
	 * card, and exceptions thrown while rebuilding the card list.
	 */
	private final static EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);
	private DivContainer tabContainer;
	/**
	 * Id of the element that the loading overlay is attached to; the constructor fills it with
	 * settings_mainContainer when it is unset.
	 */
	private String mainContainerId;
	/**
	 * Hidden overlay used as the parent of every error alert. showLoading makes it visible just
	 * before an alert is built, and the alert's close paths call hideLoading to hide it again.
	 */
	private DivContainer loadingContainer;
	private Button changePinTabButton;
	private Button unlockPinTabButton;
	private Button changePukTabButton;

	private DivContainer tabMainContent;
	private DivContainer changePinContainer;
	private DivContainer unlockPinContainer;
	private DivContainer changePukContainer;

	private DivContainer leftContainer;
	private DivContainer description;
	private DivContainer statusContainer;
	private Paragraph statusText;
	private DivContainer comboboxLabel;
	private CGComboBox<Card> cardComboBox;

	private DivContainer changePinTextboxes;
	private DivContainer oldPinContainer;
	private DivContainer oldPinLabel;
	private DivContainer oldPinError;
	private PasswordInput oldPinInput;
	private DivContainer newPinContainer;
	private DivContainer newPinLabel;
	private DivContainer newPinError;
	private PasswordInput newPinInput;

	private DivContainer confirmNewPinContainer;
	private DivContainer confirmNewPinLabel;
	private DivContainer confirmNewPinError;
	private PasswordInput confirmNewPinInput;
	private Button changePinButton;

	private DivContainer unlockPinTextboxes;
	private DivContainer unlockPukContainer;
	private DivContainer unlockPukLabel;
	private DivContainer unlockPukError;
	private PasswordInput unlockPukInput;

	private DivContainer unlockNewPinContainer;
	private DivContainer unlockNewPinLabel;
	private DivContainer unlockNewPinError;
	private PasswordInput unlockNewPinInput;

	private DivContainer unlockConfirmPinContainer;
	private DivContainer unlockConfirmPinLabel;
	private DivContainer unlockConfirmPinError;
	private PasswordInput unlockConfirmPinInput;
	private Button unlockButton;

	private DivContainer changePukTextboxes;
	private DivContainer oldPukContainer;
	private DivContainer oldPukLabel;
	private DivContainer oldPukError;
	private PasswordInput oldPukInput;
	private DivContainer newPukContainer;
	private DivContainer newPukLabel;
	private DivContainer newPukError;
	private PasswordInput newPukInput;

	private DivContainer confirmNewPukContainer;
	private DivContainer confirmNewPukLabel;
	private DivContainer confirmNewPukError;
	private PasswordInput confirmNewPukInput;
	private Button changePukButton;

	/**
	 * Shown only while CardMonitor reports a card reload in progress, through the onStartReloading
	 * and onEndReloading runnables.
	 */
	private DivContainer waitAnimation;

	/**
	 * These three listeners sit in final fields so that closePanel can unregister the exact
	 * instances that the constructor registered.
	 */
	private final Listener<List<CardHandler>> cardListListener;
	private final Runnable onStartReloading;
	private final Runnable onEndReloading;

	/**
	 * One toast shared by all three operations; each success repositions it and shows it again for
	 * its fixed duration.
	 */
	private TimedMessage successMessage;

	/**
	 * The card that the three operation buttons act on. The combo box change handler and
	 * updateCardList set it, and it is null whenever the card list is empty, which is also when
	 * the buttons are disabled.
	 */
	private Card selectedCard;

	/**
	 * Static and shared by all instances, so every label, message and alert text in the panel
	 * comes from the same bundle.
	 */
	private static final I18N i18n = I18N.getInstance("zalmeno/crypto/gui/theme/i18n/i18n");

	public SettingsCardManagementPanel(DOMElement parent, View view) {
		super(parent, view);

		// The tab strip and the tab content are siblings under the parent; the content area holds
		// the left information column plus the three forms.
		tabContainer = new DivContainer("settings_gestioneCarta_tabContainer", this.parent, this.view);
		tabContainer.addClass("settings_gestioneCarta_tabContainer");

		tabMainContent = new DivContainer("settings_gestioneCarta_tabMainContent", this.parent, this.view);
		tabMainContent.addClass("settings_gestioneCarta_tabMainContent");

		// Built once with a 3000 ms duration, the localized success text and a check icon; the
		// success paths below only set its position and call show.
		successMessage = new TimedMessage("settings_card_timedMessage", this.parent, this.view, null);
		successMessage.setDuration(3000);
		successMessage.setInnerHTML(i18n.get("settings_cardmanagement_success"));

		Image img = new Image("ver_messageImg", successMessage, this.view);
		img.setSource(ImageHandler.retrieveBase64Image("toast-check.svg"));
		img.addClass("timedMessage_img");

		leftContainer = new DivContainer("settings_gestioneCarta_leftContainer", tabMainContent, this.view);
		leftContainer.addClass("settings_gestioneCarta_leftContainer");

		description = new DivContainer("settings_gestioneCarta_description", leftContainer, this.view);
		description.addClass("settings_gestioneCarta_description");
		description.setInnerHTML(i18n.get("settings_cardmanagement_description_changepin"));

		statusContainer = new DivContainer("settings_gestioneCarta_statusContainer", leftContainer, this.view);
		statusContainer.addClass("settings_gestioneCarta_statusContainerInactive");

		// This fixed initial text never stays on screen for long, because the constructor ends by
		// calling updateCardList, which sets a localized status text for either an empty or a
		// filled list.
		statusText = new Paragraph("settings_gestioneCarta_statusText", statusContainer, this.view, () -> "Nessun dispositivo trovato");
		statusText.addClass("settings_gestioneCarta_statusText");

		// Starts hidden and becomes visible only through the CardMonitor reload listeners
		// registered further down.
		waitAnimation = new DivContainer("settings_gestioneCarta_waitAnimation", leftContainer, this.view);
		waitAnimation.addClass("settings_gestioneCarta_waitAnimation");
		waitAnimation.setVisible(false);

		comboboxLabel = new DivContainer("settings_gestioneCarta_combobox_label", leftContainer, this.view);
		comboboxLabel.setInnerHTML(i18n.get("settings_cardmanagement_select"));
		comboboxLabel.addClass("settings_gestioneCarta_combobox_label");

		cardComboBox = new CGComboBox<>("settings_gestioneCarta_combobox", leftContainer, this.view, "settings_mainContainer");
		cardComboBox.replaceSelectedComboboxClass("settings_cg-combobox-selected");
		// Keeps selectedCard in step with the user's choice, so each operation handler reads the
		// card currently shown in the combo box rather than one chosen earlier.
		cardComboBox.onChange(() -> {
			selectedCard = cardComboBox.getSelectedValue();
		});
		cardComboBox.addComboBoxClass("settings_gestioneCarta_combobox");

		// All three forms share the same parent; only the change-PIN container starts visible,
		// matching the change-PIN tab button, which is the one created with the active class.
		changePinContainer = new DivContainer("settings_gestioneCarta_cambioPin_container", tabMainContent, this.view);
		unlockPinContainer = new DivContainer("settings_gestioneCarta_sbloccoPin_container", tabMainContent, this.view);
		changePukContainer = new DivContainer("settings_gestioneCarta_cambioPuk_container", tabMainContent, this.view);

		changePinContainer.addClass("settings_gestioneCarta_tabContent");
		unlockPinContainer.addClass("settings_gestioneCarta_tabContent");
		changePukContainer.addClass("settings_gestioneCarta_tabContent");

		unlockPinContainer.setVisible(false);
		changePukContainer.setVisible(false);

		// Each tab button only calls its show method; switching tabs does not clear the fields or
		// error texts of the form being hidden.
		changePinTabButton = new Button("settings_gestioneCarta_cambioPin", tabContainer, this.view, () -> i18n.get("settings_cardmanagement_change_pin_button"));
		changePinTabButton.addClass("settings_gestioneCarta_tab_button");
		changePinTabButton.addClass("settings_gestioneCarta_tab_active");
		changePinTabButton.setStyle("marginLeft", "0px");
		changePinTabButton.onClick(n -> showChangePinTab());

		unlockPinTabButton = new Button("settings_gestioneCarta_sbloccoPin", tabContainer, this.view, () -> i18n.get("settings_cardmanagement_unlock_pin_button"));
		unlockPinTabButton.addClass("settings_gestioneCarta_tab_button");
		unlockPinTabButton.onClick(n -> showUnlockPinTab());

		changePukTabButton = new Button("settings_gestioneCarta_cambioPuk", tabContainer, this.view, () -> i18n.get("settings_cardmanagement_change_puk"));
		changePukTabButton.addClass("settings_gestioneCarta_tab_button");
		changePukTabButton.onClick(n -> showChangePukTab());

		// change PIN

		changePinTextboxes = new DivContainer("settings_gestioneCarta_cambioPin_textboxes_container", changePinContainer, this.view);
		changePinTextboxes.addClass("settings_gestioneCarta_textboxes_container");

		oldPinContainer = new DivContainer("settings_gestioneCarta_cambioPin_vecchioPin_container", changePinTextboxes, this.view);
		oldPinContainer.addClass("settings_gestioneCarta_inner_container");
		oldPinLabel = new DivContainer("settings_gestioneCarta_cambioPin_vecchioPin_label", oldPinContainer, this.view);
		oldPinLabel.setInnerHTML(i18n.get("settings_cardmanagement_old_pin"));
		oldPinLabel.addClass("settings_inputText_label");
		oldPinError = new DivContainer("settings_gestioneCarta_cambioPin_vecchioPin_error", oldPinContainer, this.view);
		oldPinError.addClass("settings_inputText_errorlabel");

		// Each input sits in an inner container next to an eye icon. The icon's JavaScript click
		// handler calls toggleShowHideIcon with the icon id and the input id, so those two strings
		// must match the ids passed to the SpanContainer and PasswordInput constructors.
		DivContainer oldPinContainer2 = new DivContainer("settings_gestioneCarta_cambioPin_vecchioPin_container2", oldPinContainer, this.view);
		oldPinContainer2.addClass("settings_passwordContainer_bigger");
		oldPinInput = new PasswordInput("settings_gestioneCarta_cambioPin_vecchioPin", oldPinContainer2, this.view);
		oldPinInput.addClass("cg-textInput");
		oldPinInput.addClass("settings_textBox");
		SpanContainer oldPinHideIcon = new SpanContainer("settings_gestioneCarta_cambioPin_vecchioPin_HideIcon", oldPinContainer2, this.view);
		oldPinHideIcon.addClass("settings_showHideIcon");
		oldPinHideIcon.addClass("cg-show-icon");
		oldPinHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_cambioPin_vecchioPin_HideIcon\", \"settings_gestioneCarta_cambioPin_vecchioPin\");}");

		newPinContainer = new DivContainer("settings_gestioneCarta_cambioPin_nuovoPin_container", changePinTextboxes, this.view);
		newPinContainer.addClass("settings_gestioneCarta_inner_container");
		newPinLabel = new DivContainer("settings_gestioneCarta_cambioPin_nuovoPin_label", newPinContainer, this.view);
		newPinLabel.setInnerHTML(i18n.get("settings_cardmanagement_new_pin"));
		newPinLabel.addClass("settings_inputText_label");
		newPinError = new DivContainer("settings_gestioneCarta_cambioPin_nuovoPin_error", newPinContainer, this.view);
		newPinError.addClass("settings_inputText_errorlabel");

		DivContainer newPinContainer2 = new DivContainer("settings_gestioneCarta_cambioPin_nuovoPin_container2", newPinContainer, this.view);
		newPinContainer2.addClass("settings_passwordContainer_bigger");
		newPinInput = new PasswordInput("settings_gestioneCarta_cambioPin_nuovoPin", newPinContainer2, this.view);
		newPinInput.addClass("cg-textInput");
		newPinInput.addClass("settings_textBox");
		SpanContainer newPinHideIcon = new SpanContainer("settings_gestioneCarta_cambioPin_nuovoPin_HideIcon", newPinContainer2, this.view);
		newPinHideIcon.addClass("settings_showHideIcon");
		newPinHideIcon.addClass("cg-show-icon");
		newPinHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_cambioPin_nuovoPin_HideIcon\", \"settings_gestioneCarta_cambioPin_nuovoPin\");}");

		confirmNewPinContainer = new DivContainer("settings_gestioneCarta_cambioPin_confermaNuovoPin_container", changePinTextboxes, this.view);
		confirmNewPinContainer.addClass("settings_gestioneCarta_inner_container");
		confirmNewPinLabel = new DivContainer("settings_gestioneCarta_cambioPin_confermaNuovoPin_label", confirmNewPinContainer, this.view);
		confirmNewPinLabel.setInnerHTML(i18n.get("settings_cardmanagement_confirm_new_pin"));
		confirmNewPinLabel.addClass("settings_inputText_label");
		confirmNewPinError = new DivContainer("settings_gestioneCarta_cambioPin_confermaNuovoPin_error", confirmNewPinContainer, this.view);
		confirmNewPinError.addClass("settings_inputText_errorlabel");

		DivContainer confirmNewPinContainer2 = new DivContainer("settings_gestioneCarta_cambioPin_confermaNuovoPin_container2", confirmNewPinContainer, this.view);
		confirmNewPinContainer2.addClass("settings_passwordContainer_bigger");
		confirmNewPinInput = new PasswordInput("settings_gestioneCarta_cambioPin_confermaNuovoPin", confirmNewPinContainer2, this.view);
		confirmNewPinInput.addClass("cg-textInput");
		confirmNewPinInput.addClass("settings_textBox");
		SpanContainer confirmNewPinHideIcon = new SpanContainer("settings_gestioneCarta_cambioPin_confermaNuovoPin_HideIcon", confirmNewPinContainer2, this.view);
		confirmNewPinHideIcon.addClass("settings_showHideIcon");
		confirmNewPinHideIcon.addClass("cg-show-icon");
		confirmNewPinHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_cambioPin_confermaNuovoPin_HideIcon\", \"settings_gestioneCarta_cambioPin_confermaNuovoPin\");}");

		// The change-PIN handler first validates the three fields locally, then checks the length
		// against the card, and only then sends the old and new PIN to the card.
		changePinButton = new Button("settings_gestioneCarta_cambioPin_button", changePinTextboxes, this.view);
		changePinButton.addClass("cg-button-secondary");
		changePinButton.addClass("settings_gestioneCarta_button");
		changePinButton.setInnerHTML(i18n.get("settings_cardmanagement_change_pin"));
		changePinButton.onClick(e -> {

			// Clears the error styles and texts left by the previous click first, so that only the
			// messages from this attempt remain visible.
			oldPinInput.removeClass("settings_textBox_error");
			newPinInput.removeClass("settings_textBox_error");
			confirmNewPinInput.removeClass("settings_textBox_error");
			oldPinError.setInnerHTML("");
			newPinError.setInnerHTML("");
			confirmNewPinError.setInnerHTML("");

			// The checks run in a fixed order and return at the first failure, so at most one
			// message appears per click: empty old PIN, empty new PIN, empty confirmation,
			// mismatch, non-digits, then spaces.
			if (oldPinInput.getText().isEmpty()) {
				oldPinError.setInnerHTML(i18n.get("settings_cardmanagement_insert_old_pin"));
				oldPinInput.addClass("settings_textBox_error");
				return;
			}
			if (newPinInput.getText().isEmpty()) {
				newPinError.setInnerHTML(i18n.get("settings_cardmanagement_insert_new_pin"));
				newPinInput.addClass("settings_textBox_error");
				return;
			}
			if (confirmNewPinInput.getText().isEmpty()) {
				confirmNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_insert_confirm__new_pin"));
				confirmNewPinInput.addClass("settings_textBox_error");
				return;
			}
			// On a mismatch both the new and the confirmation field are marked, while the text
			// goes under the confirmation field only.
			if (!newPinInput.getText().equals(confirmNewPinInput.getText())) {
				confirmNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_different"));
				newPinInput.addClass("settings_textBox_error");
				confirmNewPinInput.addClass("settings_textBox_error");
				return;
			}
			// String.matches has to cover the whole text, so the new PIN must consist of one or
			// more ASCII digits; for example 12a4 or 12-34 stop here.
			if (!newPinInput.getText().matches("[0-9]+")) {
				newPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_not_numbers"));
				newPinInput.addClass("settings_textBox_error");
				return;
			}
			if (newPinInput.getText().indexOf(' ') >= 0) {
				newPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_spaces"));
				newPinInput.addClass("settings_textBox_error");
				return;
			}

			// The token stays null until getToken succeeds, so the finally block only destroys a
			// token that was actually opened.
			TokenSpi token = null;
			try {
				token = selectedCard.getToken();
				// The length bounds come from the token itself. With a minimum of 5 and a maximum
				// of 8, the PIN 1234 is too short and 123456789 is too long. These returns still
				// pass through finally, so the token is destroyed on these early exits as well.
				if (newPinInput.getText().length() < token.getMinPINLen()) {
					newPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_short"));
					newPinInput.addClass("settings_textBox_error");
					return;
				}
				if (newPinInput.getText().length() > token.getMaxPINLen()) {
					newPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_long"));
					newPinInput.addClass("settings_textBox_error");
					return;
				}
				try {
					// Only CapiException from changePIN is caught here and turned into an alert by
					// its code. One thrown by getToken or the length getters goes to the outer
					// catch, which logs it and shows the generic error alert.
					token.changePIN(oldPinInput.getText(), newPinInput.getText());
					// Places the toast 350 units left of the view's horizontal middle and a tenth
					// of the way down; with an inner view of 1200 by 800 it lands at 250, 80.
					successMessage.setPosition(this.view.getInnerCurrentWidth() / 2 - 350, this.view.getInnerCurrentHeight() / 10);
					successMessage.show();
					// The fields are cleared only after a success; after a failure they keep what
					// the user typed so it can be corrected.
					oldPinInput.setText("");
					newPinInput.setText("");
					confirmNewPinInput.setText("");
					this.view.redraw();
				} catch (CapiException ex) {
					// Both the close button and the alert's own close callback call hideLoading,
					// so the overlay shown next disappears however the alert is dismissed.
					Listener<Event> onClickEvent = n -> hideLoading();
					CGAlert.CGAlertBuilder alertBuilder = CGAlert.builder(this.view).setParent(loadingContainer).setType(CGAlert.AlertType.ERROR)
							.setTitle(i18n.get("settings_cardmanagement_error_modal_title"))
							.setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClickEvent)).setOnClose(onClickEvent);
					// The overlay is made visible before the alert is built because the alert uses
					// loadingContainer as its parent.
					showLoading();
					this.view.startBuffering();
					// The card's error code selects the alert id and body. 2000 and 2001 share the
					// wrong-PIN text, and 2003, 2007 and 2006 each have their own text. Any other
					// code is logged and gets the generic error text.
					switch (ex.getErrorCode()) {
					case 2001:
					case 2000:
						alertBuilder.setAlertId("alertChangePinWrong").setBodyText(i18n.get("settings_cardmanagement_error_modal_body")).build();
						break;
					case 2003:
						alertBuilder.setAlertId("alertChangePinBlock").setBodyText(i18n.get("settings_cardmanagement_error_modal_pin_locked")).build();
						break;
					case 2007:
						alertBuilder.setAlertId("alertPinExpiredy").setBodyText(i18n.get("settings_cardmanagement_error_modal_pin_expired")).build();
						break;
					case 2006:
						alertBuilder.setAlertId("alertPinInvalid").setBodyText(i18n.get("settings_cardmanagement_error_modal_pin_invalid")).build();
						break;
					default:
						logger.error(ex.getMessage(), ex);
						alertBuilder.setAlertId("alertPinExpiredy").setBodyText(i18n.get("settings_cardmanagement_error_modal_generic_error")).build();
						break;
					}
					this.view.stopBuffering();
				}
			} catch (CapiException e1) {
				logger.error(e1.getMessage(), e1);
				showGenericErrorAlert("alertPinExpiredy");
			} finally {
				// Runs on every way out of the try: success, the two length returns, a mapped card
				// error, or the outer catch.
				if (token != null) {
					TokenHelper.destroy(token);
				}
			}
		});

		// unlock PIN

		unlockPinTextboxes = new DivContainer("settings_gestioneCarta_sbloccoPin_textboxes_container", unlockPinContainer, this.view);
		unlockPinTextboxes.addClass("settings_gestioneCarta_textboxes_container");

		unlockPukContainer = new DivContainer("settings_gestioneCarta_sbloccoPin_puk_container", unlockPinTextboxes, this.view);
		unlockPukContainer.addClass("settings_gestioneCarta_inner_container");
		unlockPukLabel = new DivContainer("settings_gestioneCarta_sbloccoPin_puk_label", unlockPukContainer, this.view);
		unlockPukLabel.setInnerHTML(i18n.get("settings_cardmanagement_puk"));
		unlockPukLabel.addClass("settings_inputText_label");
		unlockPukError = new DivContainer("settings_gestioneCarta_sbloccoPin_puk_error", unlockPukContainer, this.view);
		unlockPukError.addClass("settings_inputText_errorlabel");

		DivContainer unlockPukContainer2 = new DivContainer("settings_gestioneCarta_sbloccoPin_puk_container2", unlockPukContainer, this.view);
		unlockPukContainer2.addClass("settings_passwordContainer_bigger");
		unlockPukInput = new PasswordInput("settings_gestioneCarta_sbloccoPin_puk", unlockPukContainer2, this.view);
		unlockPukInput.addClass("cg-textInput");
		unlockPukInput.addClass("settings_textBox");
		SpanContainer unlockPukHideIcon = new SpanContainer("settings_gestioneCarta_sbloccoPin_puk_HideIcon", unlockPukContainer2, this.view);
		unlockPukHideIcon.addClass("settings_showHideIcon");
		unlockPukHideIcon.addClass("cg-show-icon");
		unlockPukHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_sbloccoPin_puk_HideIcon\", \"settings_gestioneCarta_sbloccoPin_puk\");}");

		unlockNewPinContainer = new DivContainer("settings_gestioneCarta_sbloccoPin_nuovoPin_container", unlockPinTextboxes, this.view);
		unlockNewPinContainer.addClass("settings_gestioneCarta_inner_container");
		unlockNewPinLabel = new DivContainer("settings_gestioneCarta_sbloccoPin_nuovoPin_label", unlockNewPinContainer, this.view);
		unlockNewPinLabel.setInnerHTML(i18n.get("settings_cardmanagement_new_pin"));
		unlockNewPinLabel.addClass("settings_inputText_label");
		unlockNewPinError = new DivContainer("settings_gestioneCarta_sbloccoPin_nuovoPin_error", unlockNewPinContainer, this.view);
		unlockNewPinError.addClass("settings_inputText_errorlabel");

		DivContainer unlockNewPinContainer2 = new DivContainer("settings_gestioneCarta_sbloccoPin_nuovoPin_container2", unlockNewPinContainer, this.view);
		unlockNewPinContainer2.addClass("settings_passwordContainer_bigger");
		unlockNewPinInput = new PasswordInput("settings_gestioneCarta_sbloccoPin_nuovoPin", unlockNewPinContainer2, this.view);
		unlockNewPinInput.addClass("cg-textInput");
		unlockNewPinInput.addClass("settings_textBox");
		SpanContainer unlockNewPinHideIcon = new SpanContainer("settings_gestioneCarta_sbloccoPin_nuovoPin_HideIcon", unlockNewPinContainer2, this.view);
		unlockNewPinHideIcon.addClass("settings_showHideIcon");
		unlockNewPinHideIcon.addClass("cg-show-icon");
		unlockNewPinHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_sbloccoPin_nuovoPin_HideIcon\", \"settings_gestioneCarta_sbloccoPin_nuovoPin\");}");

		unlockConfirmPinContainer = new DivContainer("settings_gestioneCarta_sbloccoPin_confermaNuovoPin_container", unlockPinTextboxes, this.view);
		unlockConfirmPinContainer.addClass("settings_gestioneCarta_inner_container");
		unlockConfirmPinLabel = new DivContainer("settings_gestioneCarta_sbloccoPin_confermaNuovoPin_label", unlockConfirmPinContainer, this.view);
		unlockConfirmPinLabel.setInnerHTML(i18n.get("settings_cardmanagement_confirm_new_pin"));
		unlockConfirmPinLabel.addClass("settings_inputText_label");
		unlockConfirmPinError = new DivContainer("settings_gestioneCarta_sbloccoPin_confermaNuovoPin_error", unlockConfirmPinContainer, this.view);
		unlockConfirmPinError.addClass("settings_inputText_errorlabel");

		DivContainer unlockConfirmPinContainer2 = new DivContainer("settings_gestioneCarta_sbloccoPin_confermaNuovoPin_container2", unlockConfirmPinContainer, this.view);
		unlockConfirmPinContainer2.addClass("settings_passwordContainer_bigger");
		unlockConfirmPinInput = new PasswordInput("settings_gestioneCarta_sbloccoPin_confermaNuovoPin", unlockConfirmPinContainer2, this.view);
		unlockConfirmPinInput.addClass("cg-textInput");
		unlockConfirmPinInput.addClass("settings_textBox");
		SpanContainer unlockConfirmPinHideIcon = new SpanContainer("settings_gestioneCarta_sbloccoPin_confermaNuovoPin_HideIcon", unlockConfirmPinContainer2, this.view);
		unlockConfirmPinHideIcon.addClass("settings_showHideIcon");
		unlockConfirmPinHideIcon.addClass("cg-show-icon");
		unlockConfirmPinHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_sbloccoPin_confermaNuovoPin_HideIcon\", \"settings_gestioneCarta_sbloccoPin_confermaNuovoPin\");}");

		unlockButton = new Button("settings_gestioneCarta_sbloccoPin_button", unlockPinTextboxes, this.view);
		unlockButton.addClass("cg-button-secondary");
		unlockButton.addClass("settings_gestioneCarta_button");
		unlockButton.setInnerHTML(i18n.get("settings_cardmanagement_unlock_pin"));
		// Follows the same validation order as the change-PIN form, applied to the PUK, new PIN
		// and confirmation fields. The PUK itself only has to be non-empty; the digit, space and
		// length rules apply to the new PIN.
		unlockButton.onClick(n -> {
			unlockPukInput.removeClass("settings_textBox_error");
			unlockNewPinInput.removeClass("settings_textBox_error");
			unlockConfirmPinInput.removeClass("settings_textBox_error");
			unlockPukError.setInnerHTML("");
			unlockNewPinError.setInnerHTML("");
			unlockConfirmPinError.setInnerHTML("");
			if (unlockPukInput.getText().isEmpty()) {
				unlockPukInput.addClass("settings_textBox_error");
				unlockPukError.setInnerHTML(i18n.get("settings_cardmanagement_insert_PUK"));
				return;
			}
			if (unlockNewPinInput.getText().isEmpty()) {
				unlockNewPinInput.addClass("settings_textBox_error");
				unlockNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_insert_new_pin"));
				return;
			}
			if (unlockConfirmPinInput.getText().isEmpty()) {
				unlockConfirmPinError.setInnerHTML(i18n.get("settings_cardmanagement_insert_confirm__new_pin"));
				unlockConfirmPinInput.addClass("settings_textBox_error");
				return;
			}
			if (!unlockNewPinInput.getText().equals(unlockConfirmPinInput.getText())) {
				unlockConfirmPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_different"));
				unlockConfirmPinInput.addClass("settings_textBox_error");
				unlockNewPinInput.addClass("settings_textBox_error");
				return;
			}
			if (!unlockNewPinInput.getText().matches("[0-9]+")) {
				unlockNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_not_numbers"));
				unlockNewPinInput.addClass("settings_textBox_error");
				return;
			}
			if (unlockNewPinInput.getText().indexOf(' ') >= 0) {
				unlockNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_spaces"));
				unlockNewPinInput.addClass("settings_textBox_error");
				return;
			}

			TokenSpi token = null;
			try {
				token = selectedCard.getToken();
				// The new PIN is bounded by the same token-reported minimum and maximum as in the
				// change-PIN form, and a failure here still destroys the token in finally.
				if (unlockNewPinInput.getText().length() < token.getMinPINLen()) {
					unlockNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_short"));
					unlockNewPinInput.addClass("settings_textBox_error");
					return;
				}
				if (unlockNewPinInput.getText().length() > token.getMaxPINLen()) {
					unlockNewPinError.setInnerHTML(i18n.get("settings_cardmanagement_error_pin_long"));
					unlockNewPinInput.addClass("settings_textBox_error");
					return;
				}
				try {
					// The confirmation field is passed as the new PIN; the equality check above
					// guarantees that it holds the same text as unlockNewPinInput.
					token.unblockPIN(unlockPukInput.getText(), unlockConfirmPinInput.getText());
					successMessage.setPosition(this.view.getInnerCurrentWidth() / 2 - 350, this.view.getInnerCurrentHeight() / 10);
					successMessage.show();
					unlockPukInput.setText("");
					unlockNewPinInput.setText("");
					unlockConfirmPinInput.setText("");
					this.view.redraw();
				} catch (CapiException ex) {
					// Dismissing the alert by either path hides the overlay, exactly as in the
					// change-PIN handler.
					Listener<Event> onClickEvent = n1 -> hideLoading();
					CGAlert.CGAlertBuilder alertBuilder = CGAlert.builder(this.view).setParent(loadingContainer).setTitle(i18n.get("settings_cardmanagement_error_modal_title"))
							.setType(CGAlert.AlertType.ERROR).setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClickEvent))
							.setOnClose(onClickEvent);
					showLoading();
					this.view.startBuffering();
					// Code 2010 gets the expired-PUK text, 2005 and 2009 share the invalid-PUK
					// text, 2008 gets the locked-PUK text and 2006 the PIN length text. Any other
					// code is logged and shown with the generic text.
					switch (ex.getErrorCode()) {
					case 2010:
						alertBuilder.setAlertId("alertUnblockPUKExpired").setBodyText(i18n.get("settings_cardmanagement_error_modal_PUK_expired")).build();
						break;
					case 2005:
					case 2009:
						alertBuilder.setAlertId("alertUnblockPUKInvalid").setBodyText(i18n.get("settings_cardmanagement_error_modal_body_PUK")).build();
						break;
					case 2008:
						alertBuilder.setAlertId("alertUnblockPUKLocked").setBodyText(i18n.get("settings_cardmanagement_error_modal_PUK_locked")).build();
						break;
					case 2006:
						alertBuilder.setAlertId("alertUnblockPINInvalid").setBodyText(i18n.get("settings_cardmanagement_error_modal_pin_lenght")).build();
						break;
					default:
						logger.error(ex.getMessage(), ex);
						alertBuilder.setAlertId("alertUnblockPUKDefault").setBodyText(i18n.get("settings_cardmanagement_error_modal_generic_error")).build();
						break;
					}
					this.view.stopBuffering();
				}

			} catch (CapiException e1) {
				// Reached when getToken or one of the length getters throws. If getToken itself
				// failed, the token is still null and finally skips destroy.
				logger.error(e1.getMessage(), e1);
				showGenericErrorAlert("alertUnblockPUKDefault");
			} finally {
				if (token != null) {
					TokenHelper.destroy(token);
				}
			}
		});

		// change PUK

		changePukTextboxes = new DivContainer("settings_gestioneCarta_cambioPuk_textboxes_container", changePukContainer, this.view);
		changePukTextboxes.addClass("settings_gestioneCarta_textboxes_container");

		oldPukContainer = new DivContainer("settings_gestioneCarta_cambioPuk_vecchioPuk_container", changePukTextboxes, this.view);
		oldPukContainer.addClass("settings_gestioneCarta_inner_container");
		oldPukLabel = new DivContainer("settings_gestioneCarta_sbloccoPin_vecchioPuk_label", oldPukContainer, this.view);
		oldPukLabel.setInnerHTML(i18n.get("settings_cardmanagement_old_puk"));
		oldPukLabel.addClass("settings_inputText_label");
		oldPukError = new DivContainer("settings_gestioneCarta_cambioPuk_vecchioPuk_error", oldPukContainer, this.view);
		oldPukError.addClass("settings_inputText_errorlabel");

		DivContainer oldPukContainer2 = new DivContainer("settings_gestioneCarta_cambioPuk_vecchioPuk_container2", oldPukContainer, this.view);
		oldPukContainer2.addClass("settings_passwordContainer_bigger");
		oldPukInput = new PasswordInput("settings_gestioneCarta_cambioPuk_vecchioPuk", oldPukContainer2, this.view);
		oldPukInput.addClass("cg-textInput");
		oldPukInput.addClass("settings_textBox");
		SpanContainer oldPukHideIcon = new SpanContainer("settings_gestioneCarta_cambioPuk_vecchioPuk_HideIcon", oldPukContainer2, this.view);
		oldPukHideIcon.addClass("settings_showHideIcon");
		oldPukHideIcon.addClass("cg-show-icon");
		oldPukHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_cambioPuk_vecchioPuk_HideIcon\", \"settings_gestioneCarta_cambioPuk_vecchioPuk\");}");

		newPukContainer = new DivContainer("settings_gestioneCarta_cambioPuk_nuovoPuk_container", changePukTextboxes, this.view);
		newPukContainer.addClass("settings_gestioneCarta_inner_container");
		newPukLabel = new DivContainer("settings_gestioneCarta_cambioPuk_nuovoPuk_label", newPukContainer, this.view);
		newPukLabel.setInnerHTML(i18n.get("settings_cardmanagement_new_puk"));
		newPukLabel.addClass("settings_inputText_label");
		newPukError = new DivContainer("settings_gestioneCarta_cambioPuk_nuovoPuk_error", newPukContainer, this.view);
		newPukError.addClass("settings_inputText_errorlabel");

		DivContainer newPukContainer2 = new DivContainer("settings_gestioneCarta_cambioPuk_nuovoPuk_container2", newPukContainer, this.view);
		newPukContainer2.addClass("settings_passwordContainer_bigger");
		newPukInput = new PasswordInput("settings_gestioneCarta_cambioPuk_nuovoPuk", newPukContainer2, this.view);
		newPukInput.addClass("cg-textInput");
		newPukInput.addClass("settings_textBox");

		SpanContainer newPukHideIcon = new SpanContainer("settings_gestioneCarta_cambioPuk_nuovoPuk_HideIcon", newPukContainer2, this.view);
		newPukHideIcon.addClass("settings_showHideIcon");
		newPukHideIcon.addClass("cg-show-icon");
		newPukHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_cambioPuk_nuovoPuk_HideIcon\", \"settings_gestioneCarta_cambioPuk_nuovoPuk\");}");

		confirmNewPukContainer = new DivContainer("settings_gestioneCarta_cambioPuk_confermaNuovoPuk_container", changePukTextboxes, this.view);
		confirmNewPukContainer.addClass("settings_gestioneCarta_inner_container");
		confirmNewPukLabel = new DivContainer("settings_gestioneCarta_cambioPuk_confermaNuovoPuk_label", confirmNewPukContainer, this.view);
		confirmNewPukLabel.setInnerHTML(i18n.get("settings_cardmanagement_confirm_new_puk"));
		confirmNewPukLabel.addClass("settings_inputText_label");
		confirmNewPukError = new DivContainer("settings_gestioneCarta_cambioPuk_confermaNuovoPuk_error", confirmNewPukContainer, this.view);
		confirmNewPukError.addClass("settings_inputText_errorlabel");

		DivContainer confirmNewPukContainer2 = new DivContainer("settings_gestioneCarta_cambioPuk_confermaNuovoPuk_container2", confirmNewPukContainer, this.view);
		confirmNewPukContainer2.addClass("settings_passwordContainer_bigger");
		confirmNewPukInput = new PasswordInput("settings_gestioneCarta_cambioPuk_confermaNuovoPuk", confirmNewPukContainer2, this.view);
		confirmNewPukInput.addClass("cg-textInput");
		confirmNewPukInput.addClass("settings_textBox");
		SpanContainer confirmNewPukHideIcon = new SpanContainer("settings_gestioneCarta_cambioPuk_confermaNuovoPuk_HideIcon", confirmNewPukContainer2, this.view);
		confirmNewPukHideIcon.addClass("settings_showHideIcon");
		confirmNewPukHideIcon.addClass("cg-show-icon");
		confirmNewPukHideIcon.addJavascriptEventListener("click",
				"function() {toggleShowHideIcon(\"settings_gestioneCarta_cambioPuk_confermaNuovoPuk_HideIcon\", \"settings_gestioneCarta_cambioPuk_confermaNuovoPuk\");}");

		changePukButton = new Button("settings_gestioneCarta_cambioPuk_button", changePukTextboxes, this.view);
		changePukButton.addClass("cg-button-secondary");
		changePukButton.addClass("settings_gestioneCarta_button");
		changePukButton.setInnerHTML(i18n.get("settings_cardmanagement_change_puk"));
		// Unlike the PIN forms, this handler asks the token for no length bounds; instead the new
		// PUK must be exactly as long as the old one.
		changePukButton.onClick(n -> {
			oldPukInput.removeClass("settings_textBox_error");
			newPukInput.removeClass("settings_textBox_error");
			confirmNewPukInput.removeClass("settings_textBox_error");
			oldPukError.setInnerHTML("");
			newPukError.setInnerHTML("");
			confirmNewPukError.setInnerHTML("");

			if (oldPukInput.getText().isEmpty()) {
				oldPukError.setInnerHTML(i18n.get("settings_cardmanagement_insert_old_PUK"));
				oldPukInput.addClass("settings_textBox_error");
				return;
			}
			if (newPukInput.getText().isEmpty()) {
				newPukError.setInnerHTML(i18n.get("settings_cardmanagement_insert_new_PUK"));
				newPukInput.addClass("settings_textBox_error");
				return;
			}
			if (confirmNewPukInput.getText().isEmpty()) {
				confirmNewPukError.setInnerHTML(i18n.get("settings_cardmanagement_insert_new_PUK"));
				confirmNewPukInput.addClass("settings_textBox_error");
				return;
			}
			// A mismatch puts its text under the new PUK field, while the change-PIN form puts it
			// under the confirmation field; both fields are marked here.
			if (!newPukInput.getText().equals(confirmNewPukInput.getText())) {
				newPukError.setInnerHTML(i18n.get("settings_cardmanagement_PUK_not_matching"));
				newPukInput.addClass("settings_textBox_error");
				confirmNewPukInput.addClass("settings_textBox_error");
				return;
			}
			if (!newPukInput.getText().matches("[0-9]+")) {
				newPukError.setInnerHTML(i18n.get("settings_cardmanagement_PUK_not_numbers"));
				newPukInput.addClass("settings_textBox_error");
				return;
			}
			if (newPukInput.getText().indexOf(' ') >= 0) {
				newPukError.setInnerHTML(i18n.get("settings_cardmanagement_PUK_spaces"));
				newPukInput.addClass("settings_textBox_error");
				return;
			}

			// For example, an old PUK of 8 digits and a new one of 6 stop here, while two 8-digit
			// values go on to the card.
			if (newPukInput.getText().length() != oldPukInput.getText().length()) {
				newPukError.setInnerHTML(i18n.get("settings_cardmanagement_PUK_lenght"));
				newPukInput.addClass("settings_textBox_error");
				return;
			}

			TokenSpi token = null;
			// A single try covers both getToken and changePUK, so a failure while opening the card
			// also lands in the code switch below and is mapped like a changePUK failure.
			try {
				token = selectedCard.getToken();
				token.changePUK(oldPukInput.getText(), newPukInput.getText());
				// Shows the toast at the same position and clears the fields the same way as the
				// PIN forms do after a success.
				successMessage.setPosition(this.view.getInnerCurrentWidth() / 2 - 350, this.view.getInnerCurrentHeight() / 10);
				successMessage.show();
				oldPukInput.setText("");
				newPukInput.setText("");
				confirmNewPukInput.setText("");
				this.view.redraw();
			} catch (CapiException ex) {
				Listener<Event> onClickEvent = n1 -> hideLoading();
				CGAlert.CGAlertBuilder alertBuilder = CGAlert.builder(this.view).setParent(loadingContainer).setTitle(i18n.get("settings_cardmanagement_error_modal_title"))
						.setType(CGAlert.AlertType.ERROR).setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClickEvent))
						.setOnClose(onClickEvent);
				showLoading();
				this.view.startBuffering();
				// Codes 2010, 2005 with 2009, and 2008 reuse the PUK texts of the unlock form.
				// This switch has no 2006 case, so that code takes the logged generic branch here.
				switch (ex.getErrorCode()) {
				case 2010:
					alertBuilder.setAlertId("alertChangePukExpired").setBodyText(i18n.get("settings_cardmanagement_error_modal_PUK_expired")).build();
					break;
				case 2005:
				case 2009:
					alertBuilder.setAlertId("alertChangePukInvalid").setBodyText(i18n.get("settings_cardmanagement_error_modal_body_PUK")).build();
					break;
				case 2008:
					alertBuilder.setAlertId("alertChangePukBlock").setBodyText(i18n.get("settings_cardmanagement_error_modal_PUK_locked")).build();
					break;
				default:
					logger.error(ex.getMessage(), ex);
					alertBuilder.setAlertId("alertChangePukDefault").setBodyText(i18n.get("settings_cardmanagement_error_modal_generic_error")).build();
					break;
				}
				this.view.stopBuffering();
			} finally {
				if (token != null) {
					TokenHelper.destroy(token);
				}
			}

		});
		// The overlay is attached by id under settings_mainContainer rather than under this
		// panel's parent element.
		if (this.mainContainerId == null) {
			mainContainerId = "settings_mainContainer";
		}
		// -----------------------
		// -----Loading Panel-----
		// -----------------------
		loadingContainer = new DivContainer("stepContainer_loading_settingsCard", mainContainerId, this.view);
		loadingContainer.addClass("loading_stepContainer_OperationPanel");
		loadingContainer.setVisible(false);

		// These two runnables only toggle the wait animation; they do not touch the card list,
		// which reaches the panel through cardListListener.
		onStartReloading = () -> waitAnimation.setVisible(true);

		onEndReloading = () -> waitAnimation.setVisible(false);

		// Registered with CardMonitor here and removed in closePanel; both calls use the same
		// final fields.
		CardMonitor.addOnStartReloadingListener(onStartReloading);
		CardMonitor.addOnEndReloadingListener(onEndReloading);

		// Rebuilds the combo box whenever the card list changes. Any exception from the update is
		// logged and not passed back to the list handler.
		cardListListener = n -> {
			try {
				view.startBuffering();
				updateCardList(n);
				view.stopBuffering();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		};

		// Loads the current list once, directly, before adding the listener, so the panel starts
		// populated without waiting for a change event.
		updateCardList(CardCertificateListHandler.getInstance().getCardCerts());
		CardCertificateListHandler.getInstance().addListener(cardListListener);
	}

	/**
	 * Each of the three tab methods sets the active class on one button, shows one container,
	 * hides the other two and swaps the description text; they differ only in which tab they
	 * choose.
	 */
	private void showChangePinTab() {
		changePinTabButton.addClass("settings_gestioneCarta_tab_active");
		unlockPinTabButton.removeClass("settings_gestioneCarta_tab_active");
		changePukTabButton.removeClass("settings_gestioneCarta_tab_active");
		changePinContainer.setVisible(true);
		unlockPinContainer.setVisible(false);
		changePukContainer.setVisible(false);
		description.setInnerHTML(i18n.get("settings_cardmanagement_description_changepin"));
	}

	private void showUnlockPinTab() {
		changePinTabButton.removeClass("settings_gestioneCarta_tab_active");
		unlockPinTabButton.addClass("settings_gestioneCarta_tab_active");
		changePukTabButton.removeClass("settings_gestioneCarta_tab_active");
		changePinContainer.setVisible(false);
		unlockPinContainer.setVisible(true);
		changePukContainer.setVisible(false);
		description.setInnerHTML(i18n.get("settings_cardmanagement_description_unlockpin"));
	}

	private void showChangePukTab() {
		changePinTabButton.removeClass("settings_gestioneCarta_tab_active");
		unlockPinTabButton.removeClass("settings_gestioneCarta_tab_active");
		changePukTabButton.addClass("settings_gestioneCarta_tab_active");
		changePinContainer.setVisible(false);
		unlockPinContainer.setVisible(false);
		changePukContainer.setVisible(true);
		description.setInnerHTML(i18n.get("settings_cardmanagement_description_changepuk"));
	}

	/**
	 * Clears the selection and the options first, so a rebuild never leaves a card selected that
	 * is no longer in the list.
	 */
	private void updateCardList(List<CardHandler> cardHandlers) {

		selectedCard = null;
		cardComboBox.removeAllOptions();

		// An empty list sets the status to inactive, hides the combo box and its label and
		// disables all three operation buttons. That keeps the handlers, which dereference
		// selectedCard, from being triggered while it is null.
		if (cardHandlers.isEmpty()) {
			statusContainer.removeClass("settings_gestioneCarta_statusContainerActive");
			statusContainer.addClass("settings_gestioneCarta_statusContainerInactive");
			statusText.setInnerHTML(i18n.get("settings_cardmanagement_no_device_found"));

			cardComboBox.setVisible(false);
			comboboxLabel.setVisible(false);
			changePinButton.setDisable(true);
			unlockButton.setDisable(true);
			changePukButton.setDisable(true);
			return;
		} else {
			statusContainer.removeClass("settings_gestioneCarta_statusContainerInactive");
			statusContainer.addClass("settings_gestioneCarta_statusContainerActive");
			statusText.setInnerHTML(i18n.get("settings_cardmanagement_device_found"));
		}

		// A card without signers is labelled by its serial alone. Otherwise the label lines are
		// the first signer's alias, the serial and the ATR message; for a card whose signers are A
		// and B, only A's alias appears.
		for (CardHandler handler : cardHandlers) {
			List<String> cardLabel = new ArrayList<>();
			if (handler.getCardSigners().isEmpty()) {
				cardLabel.add(handler.getCard().getSerial());
			} else {
				cardLabel.add(handler.getCardSigners().get(0).getAlias());
				cardLabel.add(handler.getCard().getSerial());
				cardLabel.add(handler.getCard().getAtr().getMessage());
			}
			// The option's value is the Card itself, which getSelectedValue later returns to the
			// change handler and to the end of this method.
			cardComboBox.addOption(handler.getCard(), cardLabel, handler.getCard().getSerial(), "cg-combobox-items-with-bottom-UTC");
		}
		cardComboBox.setVisible(true);
		comboboxLabel.setVisible(true);
		// selectedCard is read back after selectFirst instead of relying on the change handler, so
		// the first card becomes the target whether or not a programmatic selection fires
		// onChange.
		cardComboBox.selectFirst();

		// Enabled again here, since a previous empty list may have disabled them.
		changePinButton.setDisable(false);
		unlockButton.setDisable(false);
		changePukButton.setDisable(false);
		selectedCard = cardComboBox.getSelectedValue();
	}

	/**
	 * Visibility of the overlay is the only state that this method and hideLoading touch; each
	 * alert path pairs a showLoading call with close handlers that call hideLoading.
	 */
	private void showLoading() {
		loadingContainer.setVisible(true);
	}

	private void hideLoading() {
		loadingContainer.setVisible(false);
	}

	/**
	 * Shows the generic error alert over the loading overlay, for a card that cannot be opened or
	 * read. Closing the alert either way hides the overlay.
	 */
	private void showGenericErrorAlert(String alertId) {
		// Uses the same title, close button and close callback as the per-operation alerts, but
		// the body is always the generic error text and only the alert id varies.
		Listener<Event> onClickEvent = n -> hideLoading();
		showLoading();
		this.view.startBuffering();
		CGAlert.builder(this.view).setParent(loadingContainer).setType(CGAlert.AlertType.ERROR).setTitle(i18n.get("settings_cardmanagement_error_modal_title"))
				.setSecondaryButton(new CGAlert.CGAlertButton(i18n.get("crypto_gui__close_uppercase"), true, onClickEvent)).setOnClose(onClickEvent)
				.setAlertId(alertId).setBodyText(i18n.get("settings_cardmanagement_error_modal_generic_error")).build();
		this.view.stopBuffering();
	}

	@Override
	protected void closePanel() {
		CardCertificateListHandler.getInstance().removeListener(cardListListener);
		CardMonitor.removeOnStartReloadingListener(onStartReloading);
		CardMonitor.removeOnEndReloadingListener(onEndReloading);
	}

	@Override
	public void select(SubCategory subCategory) {
		if (subCategory == null) {
			showChangePinTab();
			return;
		}

		switch (subCategory) {
		case CARD_CHANGE_PIN:
			showChangePinTab();
			break;
		case CARD_UNLOCK_PIN:
			showUnlockPinTab();
			break;
		case CARD_CHANGE_PUK:
			showChangePukTab();
			break;
		default:
			showChangePinTab();
			break;
		}

	}

}
