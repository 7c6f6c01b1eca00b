// Stand-in for the HTML desktop framework: a paragraph.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

import java.util.function.Supplier;

public class Paragraph extends DOMElement {

	public Paragraph(String id, DOMElement parent, View view, Supplier<String> text) {
		super(id, parent, view);
		setInnerHTML(text.get());
	}
}
