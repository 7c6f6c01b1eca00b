// Stand-in for the HTML desktop framework: a div.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class DivContainer extends DOMElement {

	public DivContainer(String id, DOMElement parent, View view) {
		super(id, parent, view);
	}

	public DivContainer(String id, String parentId, View view) {
		this(id, view.getElementById(parentId), view);
	}
}
