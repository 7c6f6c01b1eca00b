// Stand-in for the HTML desktop framework: one element of the in-memory tree.
package zalmeno.desktop.dom;

import zalmeno.desktop.Event;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DOMElement {

	protected final View view;
	private final String id;
	private DOMElement parent;
	private final List<DOMElement> children = new ArrayList<>();
	private final Set<String> classes = new LinkedHashSet<>();
	private final Map<String, String> styles = new LinkedHashMap<>();
	private final List<Listener<Event>> clickListeners = new ArrayList<>();
	private String innerHTML = "";
	private boolean visible = true;

	public DOMElement(String id, DOMElement parent, View view) {
		this.id = id;
		this.parent = parent;
		this.view = view;
		if (parent != null) {
			parent.children.add(this);
		}
		view.register(this);
	}

	public String getId() {
		return id;
	}

	public List<DOMElement> getChildren() {
		return children;
	}

	public void addClass(String cssClass) {
		classes.add(cssClass);
	}

	public void removeClass(String cssClass) {
		classes.remove(cssClass);
	}

	public boolean hasClass(String cssClass) {
		return classes.contains(cssClass);
	}

	public void setInnerHTML(String innerHTML) {
		this.innerHTML = innerHTML;
	}

	public String getInnerHTML() {
		return innerHTML;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Visible, with every ancestor, and still in the tree. */
	public boolean isShown() {
		return visible && (parent == null ? this == view.getRoot() : parent.isShown());
	}

	public void setStyle(String name, String value) {
		styles.put(name, value);
	}

	public void onClick(Listener<Event> listener) {
		clickListeners.add(listener);
	}

	/** A click as the browser hands it on: a hidden element takes none. */
	public void click() {
		if (isShown()) {
			for (Listener<Event> listener : new ArrayList<>(clickListeners)) {
				listener.handleEvent(new Event());
			}
		}
	}

	/** Takes the element and its children out of the tree. */
	public void remove() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
		unregisterAll(this);
	}

	private void unregisterAll(DOMElement element) {
		view.unregister(element);
		element.children.forEach(this::unregisterAll);
	}

	protected String shownText() {
		return innerHTML;
	}

	@Override
	public String toString() {
		return id + (classes.isEmpty() ? "" : " " + classes) + (shownText().isEmpty() ? "" : " \"" + shownText() + "\"");
	}
}
