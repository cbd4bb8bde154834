/*
 * Checks that NOCPlugin encryption maps each character to exactly one character, so the lengths
 * match. It also checks that the plain markup is hidden and that text with tabs, newlines and
 * non-ASCII letters comes back under the same password. A password that differs only in case must
 * give different text.
 */
package com.minodex.juk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NOCPluginTest {

    @Test
    public void encryptedTextDecryptsOnlyWithItsPassword() throws Exception {
        NOCPlugin plugin = new NOCPlugin();
        String text = "<dpass username=\"Ann Müller\">\n\t<site name=\"Grüße, café ñ\">\n\n</dpass>";
        String encrypted = plugin.encrypt("secret", text);
        assertEquals(text.length(), encrypted.length());
        assertFalse(encrypted.contains("dpass"));
        assertEquals(text, plugin.decrypt("secret", encrypted));
        assertFalse(text.equals(plugin.decrypt("secreT", encrypted)));
    }
}
