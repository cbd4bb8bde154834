/*
 * Drives the update check end to end against a local HTTP server. The server starts before each
 * test; after each test it stops and every Gui window is closed. The dialog runs its check on its
 * own thread and writes progress into a text area, so the helper polls that text until an expected
 * ending appears. The last test calls CheckForUpdates directly to show that verifyVersionData
 * needs downloadVersionData first.
 */
package net.gardelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTextArea;

import com.minodex.juk.Gui;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CheckForUpdatesDialogTest {

    private HttpServer server;

    /** Serves the update stand-in's files on a loopback port. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // broken.ini is made up here as an ini with no Program section; any other path is
                // read from the stubs/update directory under the working directory.
                byte[] body = exchange.getRequestURI().getPath().equals("/broken.ini") ? "[Other]\n".getBytes()
                        : Files.readAllBytes(Paths.get("stubs/update" + exchange.getRequestURI().getPath()));
                // Declaring the exact length before writing lets the client know where the body
                // ends.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        Gui.closeAll();
    }

    private String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    /**
     * Waits up to 100 polls of 50 ms, about five seconds, and returns the text even if ending
     * never showed, so a failing assertion prints what the dialog said.
     */
    private String check(String file, String ending) throws Exception {
        CheckForUpdatesDialog dialog = new CheckForUpdatesDialog("2.0.1", url(file));
        dialog.setVisible(true);
        dialog.startCheck();
        JTextArea message = (JTextArea) Gui.get(dialog, "message");
        for (int tries = 0; tries < 100 && !text(message).contains(ending); tries++) {
            Thread.sleep(50);
        }
        return text(message);
    }

    /** Reads the message under its document's read lock, so a setText from the dialog's thread is never met half-done. */
    private String text(final JTextArea message) {
        // A one-element array lets the anonymous Runnable hand back the text, since it can only
        // capture final locals.
        final String[] text = new String[1];
        message.getDocument().render(new Runnable() {
            public void run() {
                text[0] = message.getText();
            }
        });
        return text[0];
    }

    @Test
    public void aDifferentVersionIsReportedAsNewer() throws Exception {
        String said = check("copernicus.ini", "Recent Changes:");
        assertTrue(said, said.startsWith("A newer version (2.1.0) is available.  You're copy (2.0.1) is now out of date.\n"
                + "Please visit http://vault-software.example/copernicus/ for the latest downloads."));
    }

    @Test
    public void aFileWithoutTheProgramSectionCannotBeChecked() throws Exception {
        String said = check("broken.ini", "at this time.");
        assertEquals("Fetching latest version file...  done.\nVerifying data file...  fail\n"
                + "Ini section \"Program\" not found.\nVersion can not be checked at this time.\n", said);
    }

    @Test
    public void versionDataIsVerifiedBeforeUse() throws Exception {
        // The local version equals the served file's 2.1.0, so after download and verification
        // isMatch is true.
        CheckForUpdates updates = new CheckForUpdates("2.1.0", url("copernicus.ini"));
        try {
            updates.verifyVersionData();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Version data must be downloaded first!", e.getMessage());
        }
        updates.downloadVersionData();
        updates.verifyVersionData();
        assertTrue(updates.isMatch());
    }
}
