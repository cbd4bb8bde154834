package net.gardelor.protocol;

/**<HEAD INFO='MorseCode'> A Morse Code translation library. Converts text into
 *international Morse Code (dots and dashes) and back again.
 *The letters of a word are separated by a space, words by " / ", and line
 *breaks are kept. A character or token with no code is kept as it is.
 *</HEAD>
 */
public class MorseCode
{
    //the characters and their codes, at the same index
    private static final String CHARACTERS="ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?'!/()&:;=+-_\"$@";
    private static final String[] CODES=
    {
        ".-","-...","-.-.","-..",".","..-.","--.","....","..",".---","-.-",".-..","--",
        "-.","---",".--.","--.-",".-.","...","-","..-","...-",".--","-..-","-.--","--..",
        "-----",".----","..---","...--","....-",".....","-....","--...","---..","----.",
        ".-.-.-","--..--","..--..",".----.","-.-.--","-..-.","-.--.","-.--.-",".-...",
        "---...","-.-.-.","-...-",".-.-.","-....-","..--.-",".-..-.","...-..-",".--.-."
    };

    ////////////////////////////////////////////////////////////////////
    //stringToMorse(String toConvert)
    //converts plain text into morse code
    ////////////////////////////////////////////////////////////////////
    public static String stringToMorse(String toConvert)
    {
        String morse="";
        for (int i=0;i<toConvert.length();i++)
        {
            char current=toConvert.charAt(i);
            if (current=='\n')
            {
                morse+='\n';
                continue;
            }
            //separate from the previous code on the same line
            if (i>0&&toConvert.charAt(i-1)!='\n')
                morse+=' ';

            int index=CHARACTERS.indexOf(Character.toUpperCase(current));
            if (current==' ')
                morse+='/';
            else if (index!=-1)
                morse+=CODES[index];
            else
                morse+=current;
        }
        return morse;
    }

    ////////////////////////////////////////////////////////////////////
    //stringFromMorse(String toConvert)
    //converts morse code back into plain text
    ////////////////////////////////////////////////////////////////////
    public static String stringFromMorse(String toConvert)
    {
        String text="";
        String[] lines=toConvert.split("\n",-1);
        for (int i=0;i<lines.length;i++)
        {
            if (i>0)
                text+='\n';
            String[] tokens=lines[i].split(" ");
            for (int k=0;k<tokens.length;k++)
            {
                if (tokens[k].equals("/"))
                {
                    text+=' ';
                    continue;
                }
                int index=-1;
                for (int c=0;c<CODES.length;c++)
                    if (CODES[c].equals(tokens[k]))
                        index=c;
                if (index!=-1)
                    text+=CHARACTERS.charAt(index);
                else
                    text+=tokens[k];
            }
        }
        return text;
    }
}
