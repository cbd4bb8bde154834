/*
 * Tests NumberTranslator's window and the NumberTranslate wording behind it. A fresh translator is
 * built before each test; the original System.out and System.err are saved, then put back
 * afterwards while all windows are disposed. Inputs are set on the event thread through fill and
 * Start is clicked through Gui. Refused inputs are checked by answering the message dialog they
 * raise and comparing its text.
 */
package com.minodex.juk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.gardelor.io.FileUtil;
import net.gardelor.protocol.NumberTranslate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NumberTranslatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Saved before each test so that a test which swaps the streams cannot leak the change into
     * later ones.
     */
    private PrintStream out;
    private PrintStream err;
    private NumberTranslator translator;

    @Before
    public void start() throws Exception {
        out = System.out;
        err = System.err;
        translator = new NumberTranslator();
    }

    @After
    public void closeAll() throws Exception {
        System.setOut(out);
        System.setErr(err);
        Gui.closeAll();
    }

    /**
     * Both private fields are set in a single event-thread task, which has finished before fill
     * returns, so a later click sees both values.
     */
    private void fill(final String minimum, final String maximum) throws Exception {
        Gui.run(new Runnable() {
            public void run() {
                try {
                    ((JTextField) Gui.get(translator, "minimumInput")).setText(minimum);
                    ((JTextField) Gui.get(translator, "maximumInput")).setText(maximum);
                } catch (Exception e) {
                    // Gui.get throws a checked Exception that Runnable.run cannot declare, so it
                    // is rethrown unchecked and reaches the caller through invokeAndWait.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void aContinuousRunIsShownAndAppendedToTheFile() throws Exception {
        File file = folder.newFile("numbers.txt");
        FileUtil.writeFile(file.getPath(), "earlier\n");
        // The private filename field is pointed at the temporary file so that the run writes into
        // the temporary folder.
        java.lang.reflect.Field filename = NumberTranslator.class.getDeclaredField("filename");
        filename.setAccessible(true);
        filename.set(translator, file.getPath());

        Gui.click((JRadioButton) Gui.get(translator, "continuousButton"));
        // Continuous mode from 99 to 101 inclusive gives three lines.
        fill("99", "101");
        JButton start = (JButton) Gui.get(translator, "startButton");
        Gui.click(start);
        // The run finishes in the background, so the file is polled 100 times at 50 ms, about 5
        // seconds, until its last number appears.
        for (int tries = 0; tries < 100 && !FileUtil.getContents(file.getPath()).endsWith("one hundred and one"); tries++) {
            Thread.sleep(50);
        }
        // "earlier" is kept, so the run appends; lines are joined by newlines, with none after the
        // last.
        assertEquals("earlier\nninety-nine\none hundred\none hundred and one", FileUtil.getContents(file.getPath()));
        JTextArea shown = (JTextArea) Gui.search(translator.outputFrame.getContentPane(), JTextArea.class);
        // Unlike the file, the output window ends each number with a newline.
        assertEquals("ninety-nine\none hundred\none hundred and one\n", shown.getText());
        // idle lets work queued on the event thread finish before the label is read.
        Gui.idle();
        assertEquals("Start", start.getText());
    }

    @Test
    public void invalidNumbersAndAMinimumAboveTheMaximumAreRefused() throws Exception {
        JButton start = (JButton) Gui.get(translator, "startButton");
        // -1 is negative, outside the range that the message names.
        fill("-1", "");
        Gui.click(start);
        assertEquals("You must enter a valid number\nThis program supports positive 'long' numbers\nwhich are whole numbers in the range\n0 to 999,999,999,999,999,999",
                Gui.answer(new Integer(JOptionPane.OK_OPTION)));

        Gui.click((JRadioButton) Gui.get(translator, "randomButton"));
        // Both numbers are valid here, so this refusal comes from their order alone.
        fill("9", "3");
        Gui.click(start);
        assertEquals("The minimum number must be smaller than the maximum", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        Gui.idle();
        assertEquals("Start", start.getText());
    }

    @Test
    public void numbersReadAsEnglishWithAndsAndCommas() {
        assertEquals("zero", NumberTranslate.longTranslation(0));
        assertEquals("one thousand and one", NumberTranslate.longTranslation(1001));
        // 2304560 splits into groups of 2 million, 304 thousand and 560; each group is worded on
        // its own, with commas between groups and "and" before a last part below one hundred.
        assertEquals("two million, three hundred and four thousand, five hundred and sixty", NumberTranslate.longTranslation(2304560));
        // The empty groups between the quadrillion and the twelve are left out entirely.
        assertEquals("one quadrillion and twelve", NumberTranslate.longTranslation(1000000000000012L));
        // A negative number is worded as its absolute value with "minus" in front.
        assertEquals("minus one thousand and one", NumberTranslate.longTranslation(-1001));
    }
}
