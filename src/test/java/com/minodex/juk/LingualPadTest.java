/*
 * Checks LingualPad's load and save buttons end to end: the test thread presses them through Gui,
 * answers the file chooser and error dialogs they open, and reads the file on disk to see what was
 * written.
 */
package com.minodex.juk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.gardelor.io.FileUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LingualPadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeAll() throws Exception {
        Gui.closeAll();
    }

    /**
     * setText runs on the event thread, so the edit is ordered after the handlers already queued
     * there.
     */
    private void write(final JTextArea text, final String value) throws Exception {
        Gui.run(new Runnable() {
            public void run() {
                text.setText(value);
            }
        });
    }

    @Test
    public void aLoadedFileIsEditedAndSavedBack() throws Exception {
        File file = folder.newFile("note.txt");
        FileUtil.writeFile(file.getPath(), "first line\nsecond line");
        LingualPad pad = new LingualPad(400, 300);
        JButton save = (JButton) Gui.get(pad, "save");
        // Nothing has been loaded yet, so the save fails and the error message ends with an empty
        // path.
        Gui.click(save);
        assertEquals("There was an IO error writing to ", Gui.answer(new Integer(JOptionPane.OK_OPTION)));

        Gui.click((JButton) Gui.get(pad, "load"));
        Gui.choose(file);
        JTextArea text = (JTextArea) Gui.get(pad, "text");
        assertEquals("first line\nsecond line", text.getText());

        write(text, "edited");
        Gui.click(save);
        // Waits for the queued save handler to finish before the file is read back.
        Gui.idle();
        assertEquals("edited", FileUtil.getContents(file.getPath()));

        // a cancelled or failed load leaves the pad saving to the loaded file
        Gui.click((JButton) Gui.get(pad, "load"));
        Gui.cancel();
        // This file is never created, so reading it fails with an IO error that names its path.
        File missing = new File(folder.getRoot(), "missing.txt");
        Gui.click((JButton) Gui.get(pad, "load"));
        Gui.choose(missing);
        assertEquals("There was an IO error reading from " + missing.getPath(), Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        write(text, "kept");
        Gui.click(save);
        Gui.idle();
        // The save still goes to note.txt, and the failed load does not create missing.txt.
        assertEquals("kept", FileUtil.getContents(file.getPath()));
        assertFalse(missing.exists());
    }
}
