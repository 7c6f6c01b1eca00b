// Stand-in for the PKCS#11 middleware: closes a session on a card.
package it.actalis.ellips.capi.core;

public final class TokenHelper {

	private TokenHelper() {
	}

	public static void destroy(TokenSpi token) {
		token.close();
	}
}
