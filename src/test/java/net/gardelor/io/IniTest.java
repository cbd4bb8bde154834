/*
 * Checks Ini parsing, writing back and parsing again, and the typed getters that fall back to
 * defaults. Each test builds its Ini from a string through read, so no file is read.
 */
package net.gardelor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class IniTest {

    private Ini read(String text) throws Exception {
        Ini ini = new Ini("test.ini");
        ini.readIni(new BufferedReader(new StringReader(text)));
        return ini;
    }

    @Test
    public void sectionsKeysMultiLineValuesAndCommentsAreReadAndWrittenBack() throws Exception {
        // Only the first = splits a key from its value, so name holds a=b; a {...} value spans
        // lines and keeps blank ones. A comment line attaches to the key after it, and a comment
        // before the first section attaches to that section.
        Ini ini = read("; settings\n[MAIN]\nname=a=b\n# about the text\ntext={\nline one\n\nline two\n}\n[OTHER]\nflag=yes\n");
        assertEquals("a=b", ini.getSectionAttribute("MAIN", "name"));
        assertEquals("line one\n\nline two", ini.getSectionAttribute("MAIN", "text"));
        assertEquals("# about the text\n", ini.getSection("MAIN").getAttributeComment("text"));
        assertEquals("; settings\n", ini.getSection("MAIN").getComment());

        StringWriter written = new StringWriter();
        ini.writeIni(written);
        // Parsing the written text again must give back the multi-line value unchanged.
        Ini again = read(written.toString());
        assertEquals("line one\n\nline two", again.getSectionAttribute("MAIN", "text"));
        // "yes" reads as true.
        assertTrue(again.getSectionAttributeBool("OTHER", "flag", false));

        // a value left open runs to the end of the input
        assertEquals("open\nto the end", read("[MAIN]\ntext={\nopen\nto the end\n").getSectionAttribute("MAIN", "text"));
        // A value that is opened but has no lines before the end of the input is empty.
        assertEquals("", read("[MAIN]\ntext={\n").getSectionAttribute("MAIN", "text"));
    }

    @Test
    public void gettersFallBackToTheirDefaults() throws Exception {
        Ini ini = read("[MAIN]\ncount=x\nempty=\non=1\n");
        // "x" is not a number, so the default 3 comes back; an empty value also takes its default.
        assertEquals(3, ini.getSectionAttributeInt("MAIN", "count", 3));
        assertEquals("none", ini.getSectionAttributeStr("MAIN", "empty", "none"));
        // An existing value that is not a true word, here 1, reads as false; the default is used
        // only when the key is missing, as for section GONE.
        assertFalse(ini.getSectionAttributeBool("MAIN", "on", true));
        assertTrue(ini.getSectionAttributeBool("GONE", "on", true));
        assertNull(ini.getSectionAttribute("GONE", "on"));
        // Setting a key in a section that does not exist yet creates that section.
        ini.setSectionAttribute("NEW", "key", "value");
        assertEquals("value", ini.getSectionAttributeStr("NEW", "key", null));
    }
}
