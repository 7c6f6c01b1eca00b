/*
 * Runs SettingsScreen.main with a scripted standard input and captures what it prints. The same
 * PIN change is typed twice and then quit; the first try succeeds, so the second uses an old PIN
 * that is now wrong.
 */
package zalmeno.crypto.gui.form.settings;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SettingsScreenTest {

	@Test
	void theReadmeSessionChangesThePinOfTheFirstCard() throws Exception {
		String change = "type settings_gestioneCarta_cambioPin_vecchioPin 12345678\n" + "type settings_gestioneCarta_cambioPin_nuovoPin 54321\n"
				+ "type settings_gestioneCarta_cambioPin_confermaNuovoPin 54321\n" + "click settings_gestioneCarta_cambioPin_button\n";
		ByteArrayOutputStream screen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// main reads these commands until quit, so the call returns.
		System.setIn(new ByteArrayInputStream((change + change + "quit\n").getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(screen, true, StandardCharsets.UTF_8));
		try {
			SettingsScreen.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String shown = screen.toString(StandardCharsets.UTF_8);
		// Draws are split on the ---- separator, so the first draw shows the card list and the
		// last shows the wrong-PIN alert.
		String[] draws = shown.split("----\n");
		assertTrue(draws[0].contains("\"Mario Rossi | CNS0001 | Soft card 1 (CNS)\""), draws[0]);
		assertTrue(shown.contains("settings_card_timedMessage \"Operazione completata con successo"));
		assertTrue(draws[draws.length - 1].contains("alertChangePinWrong_body \"Il PIN inserito non è corretto.\""));
	}
}
