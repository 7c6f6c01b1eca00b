// Stand-in for the PKCS#11 middleware: an error of the card, with its code.
package it.actalis.ellips.capi.core;

public class CapiException extends Exception {

	private final int errorCode;

	public CapiException(int errorCode, String message) {
		super(message + " (" + errorCode + ")");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
