// Stand-in for the PKCS#11 middleware: a session on a soft card, doing the PIN and PUK work on
// the card's own state. A wrong PIN or PUK costs one of three tries; the last one blocks it.
package it.arubapec.ca.pkcs11.card;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;

class SoftToken extends TokenSpi {

	private final Card card;
	private boolean closed;

	SoftToken(Card card) {
		this.card = card;
	}

	@Override
	public int getMinPINLen() throws CapiException {
		checkOpen();
		return card.minPinLength;
	}

	@Override
	public int getMaxPINLen() throws CapiException {
		checkOpen();
		return card.maxPinLength;
	}

	@Override
	public void changePIN(String oldPin, String newPin) throws CapiException {
		checkOpen();
		if (card.pinTries == 0) {
			throw new CapiException(2003, "PIN blocked");
		}
		if (card.pinExpired) {
			throw new CapiException(2007, "PIN expired");
		}
		if (!card.pin.equals(oldPin)) {
			throw new CapiException(--card.pinTries == 0 ? 2003 : 2000, "wrong PIN");
		}
		setPin(newPin);
	}

	@Override
	public void unblockPIN(String puk, String newPin) throws CapiException {
		checkPuk(puk);
		setPin(newPin);
	}

	@Override
	public void changePUK(String oldPuk, String newPuk) throws CapiException {
		checkPuk(oldPuk);
		card.puk = newPuk;
	}

	@Override
	protected void close() {
		closed = true;
	}

	private void checkOpen() throws CapiException {
		if (closed) {
			throw new CapiException(1002, "session closed");
		}
	}

	private void checkPuk(String puk) throws CapiException {
		checkOpen();
		if (card.pukTries == 0) {
			throw new CapiException(2008, "PUK blocked");
		}
		if (card.pukExpired) {
			throw new CapiException(2010, "PUK expired");
		}
		if (!card.puk.equals(puk)) {
			throw new CapiException(--card.pukTries == 0 ? 2008 : 2009, "wrong PUK");
		}
	}

	private void setPin(String newPin) throws CapiException {
		if (newPin.length() < card.minPinLength || newPin.length() > card.maxPinLength) {
			throw new CapiException(2006, "PIN length out of " + card.minPinLength + ".." + card.maxPinLength);
		}
		card.pin = newPin;
		card.pinTries = Card.TRIES;
	}
}
