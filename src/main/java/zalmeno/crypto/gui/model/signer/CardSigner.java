package zalmeno.crypto.gui.model.signer;

/**
 * A signer of a smart card: one certificate alias on the card.
 */
public class CardSigner {

	private final String alias;

	public CardSigner(final String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
