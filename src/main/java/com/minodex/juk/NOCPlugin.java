package com.minodex.juk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import net.gardelor.protocol.OneTimeNOCList;

/**
 * Plugin which makes the &quot;Numeral Once-Only Code&quot; from
 * <code>OneTimeNOCList</code> available as a <code>CryptoPlugin</code>.
 * See <code>OneTimeNOCList</code> for full details.
 *
 */
public class NOCPlugin implements CryptoPlugin {

    /**
     * Encrypts a string using the &quot;Numeral Once-Only Code&quot; encryption.
     *
     * @param password the password to use to encrypt
     * @param toEncrypt a string to encrypt
     * @return the encrypted string
     * @throws CryptoException if generating the key or encrypting fails
     */
    public String encrypt(String password, String toEncrypt) throws CryptoException {
        try {

            String key = OneTimeNOCList.generateRandomKey(toEncrypt, password,0);

            BufferedReader brPlain = new BufferedReader(new StringReader(toEncrypt));
            BufferedReader brKey = new BufferedReader(new StringReader(key));
            StringWriter encryptedText = new StringWriter();
            BufferedWriter bwencrypted = new BufferedWriter(encryptedText);

            OneTimeNOCList.encrypt(brPlain, brKey, bwencrypted);
            return encryptedText.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Decrypts a string using the &quot;Numeral Once-Only Code&quot; encryption.
     *
     * @param password the password to use to decrypt
     * @param toDecrypt the encypted version of the string
     * @return the decrypted version of the string
     * @throws CryptoException if an IO error occurs while decrypting
     */
    public String decrypt(String password, String toDecrypt) throws CryptoException {
        String key = OneTimeNOCList.generateRandomKey(toDecrypt, password,0);


        BufferedReader brKey = new BufferedReader(new StringReader(key));
        BufferedReader brEncrypted = new BufferedReader(new StringReader(toDecrypt));
        StringWriter plainText = new StringWriter();
        BufferedWriter bwPlain = new BufferedWriter(plainText);
        try {
            OneTimeNOCList.decrypt(bwPlain, brEncrypted, brKey);
            bwPlain.close();
            brEncrypted.close();
        } catch (IOException ex) {
            throw new CryptoException();
        }
        plainText.flush();
        return plainText.toString();
    }

    /**
     * Returns the Version of the plugin
     *
     * @return the version number as a <code>String</code>, in this case it is
     * &quot;1.0&quot;
     */
    public String getVersion() {
        return "1.0";
    }
}
