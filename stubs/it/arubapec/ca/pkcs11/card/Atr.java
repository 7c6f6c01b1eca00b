// Stand-in for the PKCS#11 middleware: the answer to reset of a card, with its description.
package it.arubapec.ca.pkcs11.card;

public class Atr {

	private final String message;

	Atr(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
