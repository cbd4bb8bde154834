/*
 * Checked exception signalling a failed encryption or decryption, with an optional message.
 */
package com.minodex.juk;

class CryptoException extends Exception {

    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }
}
