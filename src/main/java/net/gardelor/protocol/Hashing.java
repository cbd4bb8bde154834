/*
 * Computes digests of strings with MessageDigest and converts digest bytes to and from hex text.
 * The hex form shifts each byte up by 128 before printing, and parseString subtracts 128 to
 * reverse it. The two conversions therefore round-trip each other, but they do not match plain hex
 * output.
 */
package net.gardelor.protocol;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hashing
{
	public static byte[] hash(String toHash, String algo, String charset) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = null;
		md = MessageDigest.getInstance(algo);

		byte bytes[] = toHash.getBytes(charset);

		byte hash[] = md.digest(bytes);
		return hash;
	}
		
	public static String parseByteArray(byte hash[])
	{
		String hashS = "";
		
		for(int i = 0; i < hash.length; i++)
		{
			// Adding 128 maps the byte range -128..127 onto 0..255: byte -128 becomes "00", byte 0
			// becomes "80" and byte 127 becomes "ff".
			String next = Integer.toHexString(hash[i]+128);
			if(next.length() == 1) next = "0" + next;
			hashS += next;
		}
		
		return hashS;
	}
	
	public static byte[] parseString(String toParse)
	{
		// Reads one byte per two characters; an odd final character is ignored.
		byte[] hash2 = new byte[toParse.length() / 2];
		
		for(int i = 0; i < hash2.length; i++)
		{
			hash2[i] = (byte) (Integer.parseInt("" + toParse.charAt(i*2) + toParse.charAt(i*2+1), 16) - 128);	
		}
		
		return hash2;
	}
	
	public static String md5(String toHash) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		return parseByteArray(hash(toHash, "md5", "UTF-8"));
	}
		
	public static final void main(String args[]) throws Exception
	{
		try
		{
			// Hashes the first argument with the algorithm named in the second, using UTF-8 bytes.
			System.out.println(parseByteArray(hash(args[0], args[1], "UTF-8")));
		}catch(ArrayIndexOutOfBoundsException e)
		{
			System.out.println("Usage: Hashing [stringToHash] [Algo (eg. MD5 or SHA)]");
		}
	}
}
