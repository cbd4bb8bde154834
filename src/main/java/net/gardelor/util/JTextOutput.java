/*
 * Routes text printed through the public out stream into a Swing text component; its
 * FilteredStream overrides both byte-array writes to append decoded text to the component,
 * bypassing the ByteArrayOutputStream it wraps.
 */
package net.gardelor.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.text.JTextComponent;

/**
	Provides a PrintStream whose printed text is appended to the specified JTextComponent.
*/
public class JTextOutput {

	public JTextComponent textComponent;

	/**
	 * Built before the constructor assigns textComponent; each write reads owner.textComponent
	 * afresh, so printing works once construction finishes.
	 */
	public final PrintStream out = new PrintStream(new FilteredStream(this, new ByteArrayOutputStream()));

	public JTextOutput(JTextComponent textComponent) {
		this.textComponent = textComponent;
	}

	static class FilteredStream extends FilterOutputStream {

		private final JTextOutput owner;

		public FilteredStream(JTextOutput owner, OutputStream aStream)
		{
			super(aStream);
			this.owner = owner;
		}

		public void write(byte b[]) throws IOException
		{
			String aString = new String(b);
			owner.textComponent.setText(owner.textComponent.getText() + aString);
		}

		public void write(byte b[], int off, int len) throws IOException
		{
			// Decodes only len bytes from off, using the platform default charset.
			String aString = new String(b , off , len);
			owner.textComponent.setText(owner.textComponent.getText() + aString);
		}

	}

}
