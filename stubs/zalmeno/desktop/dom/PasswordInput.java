// Stand-in for the HTML desktop framework: a password input, drawn masked.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class PasswordInput extends DOMElement {

	private String text = "";

	public PasswordInput(String id, DOMElement parent, View view) {
		super(id, parent, view);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected String shownText() {
		return "*".repeat(text.length());
	}
}
