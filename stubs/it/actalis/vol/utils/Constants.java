// Stand-in for the PKCS#11 middleware's constants.
package it.actalis.vol.utils;

public final class Constants {

	public static final String CAPI_LOGGER_NAME = "capi";

	private Constants() {
	}
}
