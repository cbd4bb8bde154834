/*
 * Implements a character-shift cipher over printable text, driven by a key text with the same
 * shape as the message. Key text comes either from SecureRandom or from a Random seeded by a
 * password hash. formatString copies the message's newlines into the key so plain and key lines
 * line up. encrypt and decrypt walk a message and its key line by line and character by character,
 * calling encryptChar and decryptChar. Codes 32 to 126 are shifted within that range, and codes
 * 127 to 254 by a second rule that lands in 160 to 254.
 */
package net.gardelor.protocol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class OneTimeNOCList
{
    //Source of randomness for generated keys
    private static final SecureRandom SECURE_RANDOM=new SecureRandom();

    public String file1="text.txt";
    public String file2="code1.txt";
    public String file3="code2.txt";
    public boolean encrypt=true;

    /**
     * Both readers must stay in step: each key line must be at least as long as its plain line,
     * and the loop stops when either reader runs out. Characters below a space pass through
     * unchanged. Only the cipher half of each pair is written, since decrypt rebuilds the key half
     * from the key file. All three streams are closed on return.
     */
    public static void encrypt(BufferedReader brPlain, BufferedReader brKey, BufferedWriter bwEnc) throws IOException
    {
        char[] encrypted=new char[2];
        //Read in the data lines
        String line = brPlain.readLine();
        String keyLine=brKey.readLine();

        while (line!=null&&keyLine!=null)
        {
            //Step through the data
            for (int i=0;i<line.length();i++)
            {
                char currentChar=line.charAt(i);
                char currentKey =keyLine.charAt(i);
                if (currentChar>=' ')
                {
                    encrypted=encryptChar(currentChar,currentKey);
                    bwEnc.write(encrypted[0]);
                }
                else
                    bwEnc.write(currentChar);
            }
            //Load in the next line of each file
            line = brPlain.readLine();
            keyLine = brKey.readLine();

            //Write a line if there is more to be written
            if (line!=null)
                bwEnc.write('\n');
        }
        //Close all the open buffers
        bwEnc.close(); brKey.close(); brPlain.close();
    }

    /**
     * Reverses encrypt and runs until the encrypted reader ends, so the key reader needs at least
     * as many lines, each as long as its cipher line. Only bwPlain is closed here, and the readers
     * stay open for the caller.
     */
    public static void decrypt(BufferedWriter bwPlain, BufferedReader brEncrypted, BufferedReader brKey) throws IOException
    {
        char[] encrypted=new char[2];
        //Read in the data lines
        String line = brEncrypted.readLine();
        String keyLine = brKey.readLine();
        while (line!=null)
        {
            //Step through the data
            for (int i=0;i<line.length();i++)
            {
                //Decrypt into the 2, a character encrypted from 127 up takes the key encryptChar shifted by 128
                encrypted[0]=line.charAt(i);
                encrypted[1]=(char)(keyLine.charAt(i)+(encrypted[0]>126?128:0));
                if (encrypted[0]>=' ')
                    bwPlain.write(decryptChar(encrypted));
                else
                    bwPlain.write(encrypted[0]);
            }
            //Load in the next line of each file
            line = brEncrypted.readLine();
            keyLine = brKey.readLine();

            //Write a line if there is more to be written
            if (line!=null)
                bwPlain.write('\n');
        }
        //Close the output
        bwPlain.close();
    }
    /**
     * Each character is a SecureRandom value from 0 to 94 raised by 32, giving 32 to 126, and
     * formatString then puts a newline wherever toEncode has one.
     */
    public static String generateRandomKey(String toEncode)
    {
        String toReturn = "";
        for (int i=0;i<toEncode.length();i++)
            toReturn+=(char)(randomChar()+32);
        return(formatString(toReturn,toEncode));
    }
    public static String generateRandomKey(String toEncode, String password, int method)
    {
        if (toEncode==null)
            throw(new IllegalArgumentException("toEncode is null!"));

        if (password==null)
            throw(new IllegalArgumentException("password is null!"));

        // Only method 0 is handled and any other value returns null. The hash shifts the running
        // value one decimal place per character and adds its code, e.g. "ab" gives 97*10+98 =
        // 1068, wrapping on overflow for long passwords, so the same password always yields the
        // same key.
        if (method==0)
        {
            long hashnumber=0;

            for (int i=0;i<password.length();i++)
            {
                hashnumber*=10;
                hashnumber+=password.charAt(i);
            }
            long bigNumber;

            bigNumber=Long.parseLong("99736599483849");

            hashnumber*=bigNumber;
            hashnumber=hashnumber^((int)(hashnumber*10/2));
            hashnumber=Math.abs(hashnumber);
            // The upper digits become the seed, and the lower seven digits, up to 9999999, become
            // the number of values skipped before the key is drawn.
            long seednumber=(int)(hashnumber/10000000);
            long offsetnumber=((hashnumber)%(10000000));
            return(generateRandomKey(toEncode,seednumber,offsetnumber));
        }
        return(null);
    }
    public static String generateRandomKey(String toEncode, long seed,long offset)
    {
        Random numbergenerator = new Random(seed);
        // Discarding offset values makes the key depend on both parts of the hash; a large offset
        // costs that many nextLong calls.
        for (int i=0;i<offset;i++)
        {
            numbergenerator.nextLong();
        }
        String toReturn = "";
        for (int i=0;i<toEncode.length();i++)
        {
            // Casting to char keeps the low 16 bits of the long, and %95 then +32 maps that into
            // 32 to 126.
            char randomChar=(char)numbergenerator.nextLong();
            randomChar%=95;
            randomChar+=32;
            toReturn=toReturn+randomChar;
        }
        return(formatString(toReturn,toEncode));
    }
    /**
     * toFormat must be at least as long as formatTo; its characters at newline positions are
     * dropped in favour of '\n'.
     */
    public static String formatString(String toFormat,String formatTo)
    {
        String toReturn="";
        for(int i=0;i<formatTo.length();i++)
        {
            if (formatTo.charAt(i)=='\n')
                toReturn+='\n';
            else
                toReturn+=toFormat.charAt(i);
        }
        return toReturn;
    }
    public static char randomChar()
    {
        char randomOffset=(char)SECURE_RANDOM.nextInt(95);
        return(randomOffset);
    }

    public static char[] encryptChar(char toencrypt)
    {
        char randomOffset=randomChar();
        return(encryptChar(toencrypt,(char)(randomOffset+32)));
    }
    /**
     * For codes below 127, the key minus 32 is added modulo 95, e.g. 'A' (65) with key 40 gives
     * (33+8)%95+32 = 73. Codes 127 to 254 use that offset plus one and land in 160 to 254, and the
     * key half returned is key+128, the value decrypt rebuilds.
     */
    public static char[] encryptChar(char toencrypt, char key)
    {
        if (toencrypt=='\n')
            return(new char[]{'\n','\n'});

        char[] encrypted = new char[2];
        char randomOffset = (char)(key-32);
        if (toencrypt<127)
        {
            encrypted[0]=toencrypt;
            encrypted[1]=(char)(randomOffset+32);
            encrypted[0]-=32;
            encrypted[0]+=randomOffset;
            encrypted[0]%=95;
            encrypted[0]+=32;
        }

        else if (toencrypt<255)
        {
            randomOffset++;
            encrypted[0]=toencrypt;
            encrypted[1]=(char)(randomOffset+32+127);
            encrypted[0]-=160;
            encrypted[0]+=randomOffset;
            encrypted[0]%=95;
            encrypted[0]+=160;
        }
        //a character beyond the cipher's range is kept as it is
        else
            encrypted=new char[]{toencrypt,key};

        return encrypted;
    }
    public static char decryptChar(char[] todecrypt)
    {
        if (todecrypt[0]=='\n')
            return('\n');
        int decrypted=0;
        // Subtracting the offset and adding 95 when negative undoes the modulo: 73 with key 40
        // gives 73-32-8 = 33, and adding 32 gives 65 again.
        if (todecrypt[0]<127)
        {
            decrypted=todecrypt[0];
            int randomOffset=(char)(todecrypt[1]-32);
            decrypted-=32;
            decrypted-=randomOffset;
            if (decrypted<0)
            {
                decrypted=(decrypted+95);
            }
            decrypted+=32;
        }
        else if (todecrypt[0]<255)
        {
            decrypted=todecrypt[0];
            // key+128-32-127 recovers the offset plus one that encryptChar used for this range.
            int randomOffset=(char)(todecrypt[1]-32-127);
            decrypted-=159;
            decrypted-=randomOffset;
            if (decrypted<1)
            {
                decrypted=(decrypted+95);
            }
            decrypted+=(159);
        }
        else
            decrypted=todecrypt[0];

        return((char)decrypted);
    }
}
