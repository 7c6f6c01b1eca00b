// Stand-in for the HTML desktop framework and the browser that renders it: an in-memory element
// tree, with the console as its screen. It runs no page script.
package zalmeno.desktop;

import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.dom.PasswordInput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class View {

	private final int width;
	private final int height;
	private final Map<String, DOMElement> elements = new HashMap<>();
	private final DOMElement root;
	// Buffering holds the screen: while one thread buffers, no other thread changes it, runs a
	// command or draws. The outermost stopBuffering draws the screen.
	private final ReentrantLock buffering = new ReentrantLock();

	public View(int width, int height) {
		this.width = width;
		this.height = height;
		this.root = new DOMElement("body", null, this);
	}

	public int getInnerCurrentWidth() {
		return width;
	}

	public int getInnerCurrentHeight() {
		return height;
	}

	public DOMElement getRoot() {
		return root;
	}

	public DOMElement getElementById(String id) {
		return elements.get(id);
	}

	/** Called by each element when it is made: an element with an id already held takes it over. */
	public void register(DOMElement element) {
		elements.put(element.getId(), element);
	}

	/** Called by an element that leaves the tree. */
	public void unregister(DOMElement element) {
		elements.remove(element.getId(), element);
	}

	public void startBuffering() {
		buffering.lock();
	}

	public void stopBuffering() {
		if (buffering.getHoldCount() == 1) {
			draw(root, 0);
			System.out.println("----");
		}
		buffering.unlock();
	}

	public void redraw() {
		startBuffering();
		stopBuffering();
	}

	private void draw(DOMElement element, int depth) {
		for (DOMElement child : element.getChildren()) {
			if (child.isVisible()) {
				System.out.println("  ".repeat(depth) + child);
				draw(child, depth + 1);
			}
		}
	}

	/** Draws the screen, then runs the typed commands until quit or the end of input. */
	public void run() throws IOException {
		redraw();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			String[] words = line.trim().split(" ", 3);
			// The element is looked up under the lock: a reload may have replaced it meanwhile.
			startBuffering();
			DOMElement element = words.length > 1 ? getElementById(words[1]) : null;
			if (element != null && words[0].equals("click")) {
				element.click();
			} else if (element instanceof PasswordInput && words[0].equals("type")) {
				((PasswordInput) element).setText(words.length > 2 ? words[2] : "");
			} else {
				System.out.println("usage: click ID | type ID TEXT | quit (an element with that id, an input for type)");
			}
			stopBuffering();
		}
	}
}
