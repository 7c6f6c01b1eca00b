// Stand-in for a smart card in the reader: a soft card read from a properties file, the one that
// the system property cards.file names, or stubs/cards.properties. The file is read again each
// time the present cards are listed; once read, a card keeps its PIN and PUK state by serial.
package it.arubapec.ca.pkcs11.card;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.TokenSpi;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Card {

	static final int TRIES = 3;
	private static final Map<String, Card> known = new HashMap<>();

	private final String serial;
	private final Atr atr;
	private final List<String> aliases = new ArrayList<>();
	final int minPinLength;
	final int maxPinLength;
	final boolean pinExpired;
	final boolean pukExpired;
	String pin;
	String puk;
	int pinTries = TRIES;
	int pukTries = TRIES;

	private Card(String serial, Properties file) {
		this.serial = serial;
		this.atr = new Atr(file.getProperty(serial + ".atr", ""));
		Arrays.stream(file.getProperty(serial + ".aliases", "").split(",")).map(String::trim).filter(a -> !a.isEmpty()).forEach(aliases::add);
		this.pin = file.getProperty(serial + ".pin");
		this.puk = file.getProperty(serial + ".puk");
		this.minPinLength = Integer.parseInt(file.getProperty(serial + ".pinMinLength"));
		this.maxPinLength = Integer.parseInt(file.getProperty(serial + ".pinMaxLength"));
		this.pinExpired = Boolean.parseBoolean(file.getProperty(serial + ".pinExpired"));
		this.pukExpired = Boolean.parseBoolean(file.getProperty(serial + ".pukExpired"));
	}

	/** The cards in the reader now, in the order of the file's cards list. */
	public static synchronized List<Card> getPresentCards() {
		Properties file = new Properties();
		Path path = Path.of(System.getProperty("cards.file", "stubs/cards.properties"));
		if (Files.exists(path)) {
			try (Reader in = Files.newBufferedReader(path)) {
				file.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		List<Card> cards = new ArrayList<>();
		for (String serial : file.getProperty("cards", "").split(",")) {
			if (!serial.isBlank()) {
				cards.add(known.computeIfAbsent(serial.trim(), s -> new Card(s, file)));
			}
		}
		return cards;
	}

	public String getSerial() {
		return serial;
	}

	public Atr getAtr() {
		return atr;
	}

	public List<String> getCertificateAliases() {
		return aliases;
	}

	/** Opens a session on this card, which must still be in the reader. */
	public TokenSpi getToken() throws CapiException {
		if (!getPresentCards().contains(this)) {
			throw new CapiException(1001, "card " + serial + " is not in the reader");
		}
		return new SoftToken(this);
	}
}
