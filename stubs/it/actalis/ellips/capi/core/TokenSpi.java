// Stand-in for the PKCS#11 middleware: a session on a card, as the program calls it.
package it.actalis.ellips.capi.core;

public abstract class TokenSpi {

	public abstract int getMinPINLen() throws CapiException;

	public abstract int getMaxPINLen() throws CapiException;

	public abstract void changePIN(String oldPin, String newPin) throws CapiException;

	public abstract void unblockPIN(String puk, String newPin) throws CapiException;

	public abstract void changePUK(String oldPuk, String newPuk) throws CapiException;

	/** Ends the session: a closed token refuses further calls. */
	protected abstract void close();
}
