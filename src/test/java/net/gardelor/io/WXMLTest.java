/*
 * Tests WXML, a tag format whose attributes parse into WXMLSection trees and can be written back
 * in two forms. The first test runs main on sample 4 with System.out captured and looks for both
 * printed forms. The second parses strings directly and checks attribute values after escapes are
 * resolved. It then parses each written form again to see that no value is lost.
 */
package net.gardelor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WXMLTest {

    @Test
    public void mainLoadsTheSampleFilesAndPrintsBothForms() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An autoflushing buffer stands in for System.out during the call; the finally block
        // restores it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            WXML.main(new String[] {"4"});
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // The captured text is used as the failure message, so any printed error appears in the
        // test report.
        assertFalse(text, text.contains("General Exception") || text.contains("IO error"));
        assertTrue(text.contains("test 4 loaded"));
        assertTrue(text.contains("---\n<dpass username=\"Test User\" >\n\t<site name=\"example.com\" >"));
        // The two forms differ in layout: the second starts the root with a tab and puts two
        // spaces before >.
        assertTrue(text.contains("---\n\t<dpass username=\"Test User\"  >"));
        // the ordered form keeps the title of the second book too, and writes escapes back
        assertEquals(2, text.split("Great Expectations", -1).length - 1);
        // Escaped angle brackets are written back with their backslashes.
        assertTrue(text.contains("a \\< b and b \\> c"));
        // U+FFFD is the replacement character, so its absence means the sample decoded without bad
        // bytes.
        assertFalse(text.contains("\uFFFD"));
    }

    @Test
    public void attributesComeInLineOrFromSingleValueTagsAndSurviveARewrite() {
        // Values may be quoted or bare, like id=7; a backslash before a quote, < or > stands for
        // that character.
        WXML parsed = WXML.parseString("<user name=\"Ann Lee\" id=7 pass=\"a=b \\\"c\\> \\<d\">\n<note>a \\< b \\> c</note>\n<item><x>1</x></item>\n</user>\n");
        WXMLSection user = parsed.getSubSection("user");
        assertEquals("Ann Lee", user.getAttributeValue("name"));
        assertEquals("7", user.getAttributeValue("id"));
        assertEquals("a=b \"c> <d", user.getAttributeValue("pass"));
        // A tag holding only text, like note, becomes an attribute of its parent rather than a
        // subsection, while item, which holds a tag, stays a subsection.
        assertEquals("a < b > c", user.getAttributeValue("note"));
        assertEquals("1", user.getSubSectionGroup("item")[0].getAttributeValue("x"));
        assertEquals(0, user.getSubSectionGroup("note").length);

        // Both written forms must parse back to the same values, escapes included.
        WXMLSection again = WXML.parseString(parsed.toWXMLString()).getSubSection("user");
        assertEquals("Ann Lee", again.getAttributeValue("name"));
        assertEquals("a=b \"c> <d", again.getAttributeValue("pass"));
        assertEquals("a < b > c", again.getAttributeValue("note"));
        assertEquals("1", again.getSubSectionGroup("item")[0].getAttributeValue("x"));
        assertEquals("a=b \"c> <d", WXML.parseString(parsed.toOrderedWXMLString()).getSubSection("user").getAttributeValue("pass"));

        // siblings on one line, and an escape just before the last character
        WXMLSection line = WXML.parseString("<r><a>1</a><b>\\<2</b></r>").getSubSection("r");
        assertEquals("1", line.getAttributeValue("a"));
        assertEquals("<2", line.getAttributeValue("b"));
        // replaceDoubleChar turns the two-character pair backslash-< into <; a one-character
        // string holds no pair and comes back unchanged.
        assertEquals("a<b", WXML.replaceDoubleChar("a\\<b", '\\', '<', '<'));
        assertEquals("x", WXML.replaceDoubleChar("x", '\\', '<', '<'));
    }
}
