// Stand-in for the HTML desktop framework: a toast that starts hidden, shows on show() and hides
// itself when its duration has passed.
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

public class TimedMessage extends DOMElement {

	private long duration;
	private int x;
	private int y;
	private volatile int shows;

	/** The stand-in takes no options: the panel passes null. */
	public TimedMessage(String id, DOMElement parent, View view, Object options) {
		super(id, parent, view);
		setVisible(false);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void show() {
		setVisible(true);
		int show = ++shows;
		Thread hider = new Thread(() -> {
			try {
				Thread.sleep(duration);
			} catch (InterruptedException e) {
				return;
			}
			view.startBuffering();
			// A later show keeps the toast up for its own duration.
			if (show == shows) {
				setVisible(false);
			}
			view.stopBuffering();
		});
		hider.setDaemon(true);
		hider.start();
	}

	@Override
	protected String shownText() {
		return super.shownText() + " at " + x + "," + y;
	}
}
