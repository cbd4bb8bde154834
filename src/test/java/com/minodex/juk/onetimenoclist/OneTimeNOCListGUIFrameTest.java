/*
 * Drives OneTimeNOCListGUIFrame through its operation menu items and the dialogs they raise, and
 * samples OneTimeNOCList.randomChar for an even spread. A new frame is built and shown before each
 * test, and every window is disposed after it. Tests set the panel's text areas directly on the
 * event thread. Menu items are pressed with a posted mouse event so the test thread stays free to
 * answer the questions and prompts each item opens.
 */
package com.minodex.juk.onetimenoclist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import com.minodex.juk.Gui;

import net.gardelor.protocol.OneTimeNOCList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OneTimeNOCListGUIFrameTest {

    private OneTimeNOCListGUIFrame frame;

    @Before
    public void start() throws Exception {
        frame = new OneTimeNOCListGUIFrame();
        frame.setSize(570, 520);
        frame.setVisible(true);
    }

    @After
    public void closeAll() throws Exception {
        Gui.closeAll();
    }

    private void press(final NOCJMenuItem item) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    private void plain(final String text) throws Exception {
        Gui.run(new Runnable() {
            public void run() {
                frame.panel.plainText.setText(text);
            }
        });
    }

    @Test
    public void encryptMakesAKeyAndDecryptRestoresTheText() throws Exception {
        plain("Attack at dawn \u20ac\nfrom the north");
        // Encryption makes a key as long as the plain text: "Attack at dawn €" is 16 characters,
        // the newline is 1 and "from the north" is 14, giving 31.
        press(frame.operationMenuItems[0]);
        Gui.idle();
        String encrypted = frame.panel.encryptedText.getText();
        assertEquals(31, frame.panel.encryptedTextKey.getText().length());
        assertFalse(encrypted.equals(frame.panel.plainText.getText()));

        press(frame.operationMenuItems[1]);
        // Decrypting asks before replacing the plain text; YES lets it restore the original,
        // including the € sign and the newline.
        Gui.answer(new Integer(JOptionPane.YES_OPTION));
        assertEquals("Attack at dawn \u20ac\nfrom the north", frame.panel.plainText.getText());

        // closing the question keeps the plain text
        plain("mine");
        press(frame.operationMenuItems[1]);
        Gui.answer(new Integer(JOptionPane.CLOSED_OPTION));
        assertEquals("mine", frame.panel.plainText.getText());
    }

    @Test
    public void aShortKeyAsksFirstAndKeysComeFromSeedsAndPasswords() throws Exception {
        plain("a longer text");
        Gui.run(new Runnable() {
            public void run() {
                frame.panel.encryptedTextKey.setText("short");
            }
        });
        press(frame.operationMenuItems[0]);
        // The key is shorter than the text, so the item asks first, in a dialog with this title,
        // before encrypting anything.
        assertEquals("Generate Random Key?", ((javax.swing.JDialog) javax.swing.SwingUtilities.getWindowAncestor(Gui.find(JOptionPane.class))).getTitle());
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        assertEquals("short", frame.panel.encryptedTextKey.getText());
        // Declining leaves the key as it was and the cipher text empty.
        assertEquals("", frame.panel.encryptedText.getText());

        press(frame.operationMenuItems[3]);
        // The seed item raises two prompts and reports the bad number only after both are
        // answered; the key is left as it was.
        Gui.answer("12x");
        Gui.answer("0");
        assertEquals("You must enter a valid number!", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        assertEquals("short", frame.panel.encryptedTextKey.getText());

        press(frame.operationMenuItems[4]);
        Gui.answer("pass");
        String key = frame.panel.encryptedTextKey.getText();
        press(frame.operationMenuItems[4]);
        Gui.answer("pass");
        // The same password gives the same key each time, 13 characters long like "a longer text".
        assertEquals(13, key.length());
        assertEquals(key, frame.panel.encryptedTextKey.getText());
    }

    @Test
    public void randomKeysTakeEveryCharacterAlike() {
        int low = 0;
        for (int i = 0; i < 95000; i++) {
            if (OneTimeNOCList.randomChar() < 50) {
                low++;
            }
        }
        // 50 of the 95 characters come 50000 times, give or take some 150
        assertTrue("" + low, Math.abs(low - 50000) < 1500);
    }
}
