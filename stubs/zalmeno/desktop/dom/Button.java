// Stand-in for the HTML desktop framework: a button; a disabled one takes no click.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

import java.util.function.Supplier;

public class Button extends DOMElement {

	private boolean disabled;

	public Button(String id, DOMElement parent, View view) {
		super(id, parent, view);
	}

	public Button(String id, DOMElement parent, View view, Supplier<String> text) {
		this(id, parent, view);
		setInnerHTML(text.get());
	}

	public void setDisable(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public void click() {
		if (!disabled) {
			super.click();
		}
	}

	@Override
	protected String shownText() {
		return super.shownText() + (disabled ? " (disabled)" : "");
	}
}
