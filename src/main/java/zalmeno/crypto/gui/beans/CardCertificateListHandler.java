package zalmeno.crypto.gui.beans;

import zalmeno.crypto.gui.model.CardHandler;
import zalmeno.desktop.Listener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the cards that the card monitor found last, and tells its listeners when they change.
 */
public class CardCertificateListHandler {

	private static final CardCertificateListHandler instance = new CardCertificateListHandler();

	private final List<Listener<List<CardHandler>>> listeners = new CopyOnWriteArrayList<>();
	private volatile List<CardHandler> cardCerts = new ArrayList<>();

	private CardCertificateListHandler() {
	}

	public static CardCertificateListHandler getInstance() {
		return instance;
	}

	public List<CardHandler> getCardCerts() {
		return cardCerts;
	}

	/**
	 * Replaces the list and calls each listener with the new one.
	 */
	public void setCardCerts(final List<CardHandler> cardCerts) {
		this.cardCerts = cardCerts;
		for (Listener<List<CardHandler>> listener : listeners) {
			listener.handleEvent(cardCerts);
		}
	}

	public void addListener(final Listener<List<CardHandler>> listener) {
		listeners.add(listener);
	}

	public void removeListener(final Listener<List<CardHandler>> listener) {
		listeners.remove(listener);
	}
}
