// Stand-in for the HTML desktop framework: the listener of an element's events.
package zalmeno.desktop;

@FunctionalInterface
public interface Listener<T> {

	void handleEvent(T event);
}
