package zalmeno.crypto.gui.utils.swt;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

/**
 * Reads the images of the theme's images folder.
 */
public final class ImageHandler {

	private static final String IMAGES_FOLDER = "/zalmeno/crypto/gui/theme/images/";

	private ImageHandler() {
	}

	/**
	 * The image of that name as a base64 data URI, for an Image element's source.
	 */
	public static String retrieveBase64Image(final String name) {
		try (InputStream in = ImageHandler.class.getResourceAsStream(IMAGES_FOLDER + name)) {
			String extension = name.substring(name.lastIndexOf('.') + 1);
			return "data:image/" + (extension.equals("svg") ? "svg+xml" : extension) + ";base64," + Base64.getEncoder().encodeToString(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
