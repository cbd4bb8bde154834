package com.minodex.juk;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JButton;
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

    @Test
    public void aLoadedFileIsEditedAndSavedBack() throws Exception {
        File file = folder.newFile("note.txt");
        FileUtil.writeFile(file.getPath(), "first line\nsecond line");
        LingualPad pad = new LingualPad(400, 300);

        Gui.click((JButton) Gui.get(pad, "load"));
        Gui.choose(file);
        final JTextArea text = (JTextArea) Gui.get(pad, "text");
        assertEquals("first line\nsecond line", text.getText());

        Gui.run(new Runnable() {
            public void run() {
                text.setText("edited");
            }
        });
        Gui.click((JButton) Gui.get(pad, "save"));
        Gui.idle();
        assertEquals("edited", FileUtil.getContents(file.getPath()));
    }
}
