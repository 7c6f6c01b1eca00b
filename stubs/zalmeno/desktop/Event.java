// Stand-in for the HTML desktop framework: what a click hands to its listeners.
package zalmeno.desktop;

public class Event {
}
