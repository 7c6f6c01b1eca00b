package zalmeno.crypto.gui.utils;

import zalmeno.crypto.gui.beans.CardCertificateListHandler;
import zalmeno.crypto.gui.model.CardHandler;

import it.arubapec.ca.pkcs11.card.Card;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the card reader and reloads the card list into CardCertificateListHandler when the set
 * of present cards changes. Listeners hear when a reload starts and ends.
 */
public final class CardMonitor {

	private static final long POLL_MILLIS = 1000;
	private static final List<Runnable> onStartReloadingListeners = new CopyOnWriteArrayList<>();
	private static final List<Runnable> onEndReloadingListeners = new CopyOnWriteArrayList<>();
	// The reader's stand-in keeps one Card object per serial, so a set of cards compares by card.
	private static volatile Set<Card> presentCards = new HashSet<>();

	private CardMonitor() {
	}

	public static void addOnStartReloadingListener(final Runnable listener) {
		onStartReloadingListeners.add(listener);
	}

	public static void removeOnStartReloadingListener(final Runnable listener) {
		onStartReloadingListeners.remove(listener);
	}

	public static void addOnEndReloadingListener(final Runnable listener) {
		onEndReloadingListeners.add(listener);
	}

	public static void removeOnEndReloadingListener(final Runnable listener) {
		onEndReloadingListeners.remove(listener);
	}

	/**
	 * Reloads once, then polls the reader on a daemon thread and reloads when the set of present
	 * cards changes.
	 */
	public static void start() {
		reload();
		Thread poller = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(POLL_MILLIS);
					if (!new HashSet<>(Card.getPresentCards()).equals(presentCards)) {
						reload();
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "CardMonitor");
		poller.setDaemon(true);
		poller.start();
	}

	/**
	 * Runs the start listeners, hands a CardHandler for each card in the reader to
	 * CardCertificateListHandler, then runs the end listeners.
	 */
	public static synchronized void reload() {
		onStartReloadingListeners.forEach(Runnable::run);
		List<Card> cards = Card.getPresentCards();
		List<CardHandler> cardHandlers = new ArrayList<>();
		for (Card card : cards) {
			cardHandlers.add(new CardHandler(card));
		}
		presentCards = new HashSet<>(cards);
		CardCertificateListHandler.getInstance().setCardCerts(cardHandlers);
		onEndReloadingListeners.forEach(Runnable::run);
	}
}
