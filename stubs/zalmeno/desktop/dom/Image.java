// Stand-in for the HTML desktop framework: an image, which the console screen does not draw.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class Image extends DOMElement {

	private String source;

	public Image(String id, DOMElement parent, View view) {
		super(id, parent, view);
	}

	public void setSource(String source) {
		this.source = source;
	}
}
