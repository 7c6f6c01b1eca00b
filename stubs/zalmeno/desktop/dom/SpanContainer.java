// Stand-in for the HTML desktop framework: a span, whose page scripts the stand-in keeps and
// prints on click instead of running them.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.List;

public class SpanContainer extends DOMElement {

	private final List<String> clickScripts = new ArrayList<>();

	public SpanContainer(String id, DOMElement parent, View view) {
		super(id, parent, view);
	}

	public void addJavascriptEventListener(String event, String script) {
		if (event.equals("click")) {
			clickScripts.add(script);
		}
	}

	@Override
	public void click() {
		if (isShown()) {
			clickScripts.forEach(script -> System.out.println("script: " + script));
		}
		super.click();
	}
}
