package net.gardelor.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the user's web browser.
 */
public class BrowserLauncher {

	/**
	 * Uses the desktop's browser where Java supports it, otherwise runs xdg-open (which honours
	 * $BROWSER).
	 * @throws IOException if no browser could be started.
	 */
	public static void openURL(String url) throws IOException {
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			}catch(URISyntaxException e) {
				throw new IOException(e.getMessage());
			}
		}else {
			Runtime.getRuntime().exec(new String[] {"xdg-open", url});
		}
	}
}
