/*
 * Tests MorseCoder in three ways: as a window pressed through its buttons and menu items with
 * synthetic mouse presses, as a command-line program started in a separate JVM, and through the
 * MorseCode conversions directly. The window test answers the file choosers that Save as and Open
 * show, using Gui and the temporary folder. Every window is disposed after each test, so a later
 * Gui.find cannot pick up a stale dialog.
 */
package com.minodex.juk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import net.gardelor.io.FileUtil;
import net.gardelor.protocol.MorseCode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MorseCoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeAll() throws Exception {
        Gui.closeAll();
    }

    /** Presses a button or menu item the way MorseCoder listens for it, with the mouse. */
    private void press(MorseCoder coder, String text) throws Exception {
        final AbstractButton button = find(coder, text);
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Only a MOUSE_PRESSED event with button 1 and a click count of 1 is sent; posting
                // it through invokeLater keeps the test thread free for any dialog the press
                // opens.
                button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    private AbstractButton find(java.awt.Container container, String text) {
        // A JMenu keeps its items in a popup menu rather than among its own children, so
        // getMenuComponents is needed to reach them.
        Component[] children = container instanceof javax.swing.JMenu
                ? ((javax.swing.JMenu) container).getMenuComponents() : container.getComponents();
        for (int i = 0; i < children.length; i++) {
            // Menus themselves are never returned, so a menu whose title equals the text is
            // searched into instead; the search is depth-first and the first match wins.
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())
                    && !(children[i] instanceof javax.swing.JMenu)) {
                return (AbstractButton) children[i];
            }
            if (children[i] instanceof java.awt.Container) {
                AbstractButton found = find((java.awt.Container) children[i], text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JTextArea text(MorseCoder coder) throws Exception {
        return (JTextArea) Gui.get(coder, "morseText");
    }

    @Test
    public void theWindowConvertsBothWaysUndoesAndOpensAndSavesFiles() throws Exception {
        final MorseCoder coder = new MorseCoder();
        coder.pack();
        coder.setVisible(true);
        // "SOS at 9" becomes "... --- ... / .- - / ----.": letters are separated by single spaces
        // and each space in the text becomes a / token.
        text(coder).setText("SOS at 9");
        press(coder, "To Morse");
        Gui.idle();
        assertEquals("... --- ... / .- - / ----.", text(coder).getText());
        press(coder, "From Morse");
        Gui.idle();
        // Decoding gives upper case, so the round trip yields "SOS AT 9" rather than the original
        // text.
        assertEquals("SOS AT 9", text(coder).getText());
        press(coder, "Undo");
        Gui.idle();
        // Undo brings back the Morse text from before the last conversion.
        assertEquals("... --- ... / .- - / ----.", text(coder).getText());

        // a cancelled Save as leaves Save off while there is no file to save to
        press(coder, "Save as");
        Gui.cancel();
        assertFalse(find(coder, "Save").isEnabled());

        File saved = new File(folder.getRoot(), "saved.txt");
        press(coder, "Save as");
        Gui.choose(saved);
        // Save as writes the text exactly as it is shown.
        assertEquals("... --- ... / .- - / ----.", FileUtil.getContents(saved.getPath()));
        press(coder, "New");
        Gui.idle();
        assertEquals("", text(coder).getText());
        press(coder, "Open");
        Gui.choose(saved);
        assertEquals("... --- ... / .- - / ----.", text(coder).getText());
    }

    @Test
    public void theCommandLineConvertsAFileThereAndBack() throws Exception {
        File source = folder.newFile("plain.txt");
        FileUtil.writeFile(source.getPath(), "Hello, World\nline two");
        File morse = new File(folder.getRoot(), "morse.txt");
        File back = new File(folder.getRoot(), "back.txt");
        // The program runs in its own process with the same class path, so the command-line path
        // runs as it would from a shell; only its combined output is compared.
        assertEquals("File Processes Complete.", run("-tomorse", source, morse));
        // Each line is converted on its own and the newline between lines is kept; the comma
        // becomes "--..--".
        assertEquals(".... . .-.. .-.. --- --..-- / .-- --- .-. .-.. -..\n.-.. .. -. . / - .-- ---", FileUtil.getContents(morse.getPath()));
        assertEquals("File Processes Complete.", run("-toascii", morse, back));
        // Converting back yields upper case, so the result differs from the source only in letter
        // case.
        assertEquals("HELLO, WORLD\nLINE TWO", FileUtil.getContents(back.getPath()));
    }

    private String run(String mode, File source, File destination) throws Exception {
        // redirectErrorStream merges stderr into stdout, so a stack trace would appear in the
        // compared output.
        Process coder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "com.minodex.juk.MorseCoder", mode, source.getPath(),
                destination.getPath()).redirectErrorStream(true).start();
        // The whole output is read before waitFor, so the child cannot stall on a full pipe while
        // this thread waits for it to exit.
        String output = FileUtil.getContents(new java.io.BufferedReader(new java.io.InputStreamReader(coder.getInputStream())));
        coder.waitFor();
        return output.trim();
    }

    @Test
    public void aBadModePrintsTheUsageAndOpensTheWindow() throws Exception {
        File source = folder.newFile("plain.txt");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An autoflushing buffer stands in for System.out so the usage line can be checked; the
        // finally block restores it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            // An unknown mode makes main print the usage and open the window instead of converting
            // anything.
            MorseCoder.main(new String[] {"-tobinary", source.getPath()});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Usage: java MorseCoder <mode> <sourcefile> [destinationfile]"));
        boolean shown = false;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // A MorseCoder window counts only if it is actually showing.
            shown |= windows[i] instanceof MorseCoder && windows[i].isShowing();
        }
        assertTrue(shown);
    }

    @Test
    public void morseKeepsLinesWordsAndUnknownCharacters() {
        String text = "a  b#\n\nc/d";
        String morse = MorseCode.stringToMorse(text);
        // Two spaces give two / tokens, the unknown # is kept as it is, the / character has its
        // own code -..-., and blank lines survive.
        assertEquals(".- / / -... #\n\n-.-. -..-. -..", morse);
        assertEquals("A  B#\n\nC/D", MorseCode.stringFromMorse(morse));
        // "..--.." decodes to ?, and the token x, which has no code, is copied through; decoded
        // characters are joined with no space between them.
        assertEquals("?x", MorseCode.stringFromMorse("..--.. x"));
    }
}
