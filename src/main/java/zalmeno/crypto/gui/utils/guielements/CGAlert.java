/*
 * Builds an alert as DOM elements under a chosen parent: a container with classes cg-alert and
 * cg-alert-<type>, a title and a body set as inner HTML, a secondary button and a close control.
 * CGAlertBuilder gathers the settings, and build hands the builder to the private constructor,
 * which creates every element at once and derives each child id from alertId. Removing the
 * container takes the whole alert out of the tree.
 */
package zalmeno.crypto.gui.utils.guielements;

import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.SpanContainer;

/**
 * An alert under its parent: title, body, a secondary button and a close control. A closed
 * alert leaves the tree.
 */
public class CGAlert {

	/**
	 * The lowercased name gives the type class, so ERROR adds cg-alert-error.
	 */
	public enum AlertType {
		ERROR
	}

	/**
	 * A button of the alert: clicking it runs its listener and, when closes is true, closes the
	 * alert.
	 */
	public static class CGAlertButton {

		/**
		 * The CGAlert constructor reads these fields directly, and text goes to the Button as a
		 * supplier.
		 */
		private final String text;
		private final boolean closes;
		private final Listener<Event> listener;

		public CGAlertButton(final String text, final boolean closes, final Listener<Event> listener) {
			this.text = text;
			this.closes = closes;
			this.listener = listener;
		}
	}

	/**
	 * The constructor reads type and secondaryButton when build runs, and onClose when the close
	 * control is clicked, so all three must be set.
	 */
	public static class CGAlertBuilder {

		private final View view;
		private DOMElement parent;
		private AlertType type;
		private String title;
		private String bodyText;
		private String alertId;
		private CGAlertButton secondaryButton;
		private Listener<Event> onClose;

		private CGAlertBuilder(final View view) {
			this.view = view;
		}

		public CGAlertBuilder setParent(final DOMElement parent) {
			this.parent = parent;
			return this;
		}

		public CGAlertBuilder setType(final AlertType type) {
			this.type = type;
			return this;
		}

		public CGAlertBuilder setTitle(final String title) {
			this.title = title;
			return this;
		}

		public CGAlertBuilder setBodyText(final String bodyText) {
			this.bodyText = bodyText;
			return this;
		}

		public CGAlertBuilder setAlertId(final String alertId) {
			this.alertId = alertId;
			return this;
		}

		public CGAlertBuilder setSecondaryButton(final CGAlertButton secondaryButton) {
			this.secondaryButton = secondaryButton;
			return this;
		}

		/**
		 * Runs when the close control closes the alert.
		 */
		public CGAlertBuilder setOnClose(final Listener<Event> onClose) {
			this.onClose = onClose;
			return this;
		}

		public CGAlert build() {
			return new CGAlert(this);
		}
	}

	private CGAlert(final CGAlertBuilder builder) {
		View view = builder.view;
		// Each child id is alertId plus a suffix: alertId x gives x_title, x_body,
		// x_secondaryButton and x_close.
		DivContainer alert = new DivContainer(builder.alertId, builder.parent, view);
		alert.addClass("cg-alert");
		alert.addClass("cg-alert-" + builder.type.name().toLowerCase());
		new DivContainer(builder.alertId + "_title", alert, view).setInnerHTML(builder.title);
		new DivContainer(builder.alertId + "_body", alert, view).setInnerHTML(builder.bodyText);
		CGAlertButton secondary = builder.secondaryButton;
		Button secondaryButton = new Button(builder.alertId + "_secondaryButton", alert, view, () -> secondary.text);
		secondaryButton.addClass("cg-button-secondary");
		// The listener runs first, and the alert is removed only when closes is true, so a
		// non-closing button leaves it in place.
		secondaryButton.onClick(e -> {
			secondary.listener.handleEvent(e);
			if (secondary.closes) {
				alert.remove();
			}
		});
		SpanContainer close = new SpanContainer(builder.alertId + "_close", alert, view);
		close.addClass("cg-alert-close");
		close.setInnerHTML("X");
		// Unlike the secondary button, the close control removes the alert before running its
		// listener.
		close.onClick(e -> {
			alert.remove();
			builder.onClose.handleEvent(e);
		});
	}

	public static CGAlertBuilder builder(final View view) {
		return new CGAlertBuilder(view);
	}
}
