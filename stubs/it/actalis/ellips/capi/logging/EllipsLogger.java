// Stand-in for the PKCS#11 middleware's logger: hands on to java.util.logging.
package it.actalis.ellips.capi.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EllipsLogger {

	private final Logger logger;

	EllipsLogger(String name) {
		this.logger = Logger.getLogger(name);
	}

	public void error(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}
}
