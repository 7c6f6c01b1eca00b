package zalmeno.crypto.gui.model;

import zalmeno.crypto.gui.model.signer.CardSigner;

import it.arubapec.ca.pkcs11.card.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * A card found in the reader, with one signer per certificate alias on it.
 */
public class CardHandler {

	private final Card card;
	private final List<CardSigner> cardSigners = new ArrayList<>();

	public CardHandler(final Card card) {
		this.card = card;
		for (String alias : card.getCertificateAliases()) {
			cardSigners.add(new CardSigner(alias));
		}
	}

	public Card getCard() {
		return card;
	}

	public List<CardSigner> getCardSigners() {
		return cardSigners;
	}
}
