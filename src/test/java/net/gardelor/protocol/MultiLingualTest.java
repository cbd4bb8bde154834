/*
 * Exercises two classes. MultiLingual loads bracketed language sections of key=value lines and, on
 * changeLanguage, retitles the registered strings and Swing components. LingualString fills %name%
 * placeholders, in order, from an argument array.
 */
package net.gardelor.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JButton;

import org.junit.Test;

public class MultiLingualTest {

    @Test
    public void aLoadedPackRetitlesRegisteredStringsAndComponents() throws Exception {
        MultiLingual lingual = new MultiLingual("ENG");
        // Here \\n is a literal backslash and n, so the key matches the real newline in say only
        // once loading unescapes it; the empty ENG value for Save still leaves the button reading
        // Save after switching back.
        lingual.loadPack(new BufferedReader(new StringReader("[ENG]\nSave=\n[DEU]\nSave=Speichern\nSay %who%\\nnow=Sag %who%\\njetzt\n")));
        LingualString say = new LingualString("Say %who%\nnow");
        JButton save = new JButton("Save");
        lingual.register(say);
        lingual.register(save);

        lingual.changeLanguage("DEU");
        assertEquals("Speichern", save.getText());
        assertEquals("Sag Ann\njetzt", say.parse(new String[] {"Ann"}));
        lingual.changeLanguage("ENG");
        assertEquals("Save", save.getText());
        assertEquals("Say Bo\nnow", say.parse(new String[] {"Bo"}));
        try {
            lingual.changeLanguage("XYZ");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unsupported Language: XYZ", e.getMessage());
        }
    }

    @Test
    public void parseFillsEachPlaceholderAndNeedsOneArgumentForEach() {
        LingualString message = new LingualString("File %filename%: %errormessage%.");
        assertEquals("File a.wxml: bad.", message.parse(new String[] {"a.wxml", "bad"}));
        assertEquals("File b: worse.", message.parse(new String[] {"b", "worse"}));
        try {
            // Two placeholders with one argument fail with the wrong-number message.
            message.parse(new String[] {"only one"});
            fail();
        } catch (RuntimeException e) {
            assertEquals("Wrong number of arguments for string: File %filename%: %errormessage%.", e.getMessage());
        }
        // escapes and side by side placeholders read the same on every call
        LingualString escaped = new LingualString("100\\% of %a%%b%");
        assertEquals("100% of xy", escaped.parse(new String[] {"x", "y"}));
        assertEquals("100% of xy", escaped.parse(new String[] {"x", "y"}));
        try {
            // With no arguments at all, the message differs from the one above.
            new LingualString("%a%").parse(new String[0]);
            fail();
        } catch (RuntimeException e) {
            assertEquals("To few arguments for string: %a%", e.getMessage());
        }
    }
}
