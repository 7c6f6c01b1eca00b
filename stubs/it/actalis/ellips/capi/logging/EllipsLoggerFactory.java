// Stand-in for the PKCS#11 middleware's logger factory.
package it.actalis.ellips.capi.logging;

public final class EllipsLoggerFactory {

	private EllipsLoggerFactory() {
	}

	public static EllipsLogger getLogger(String name) {
		return new EllipsLogger(name);
	}
}
