/*
 * Contract for a password-based string cipher, where encrypt and decrypt turn text into its
 * encrypted form and back with the same password, and getVersion reports the implementation's
 * version string.
 */
package com.minodex.juk;

public interface CryptoPlugin {

    public String encrypt(String password, String toEncrypt)
            throws CryptoException;

    public String decrypt(String password, String toDecrypt)
            throws CryptoException;

    public String getVersion();
}
