package net.gardelor.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.gardelor.io.FileUtil;

/**
 * Static helpers for splitting strings, converting arrays and loading line lists.
 */
public class Delegate {

	// Properties
	public final static String PROGRAM_NAME = "Delegate";
	public final static String VERSION_NUMBER = "1.2";
	public final static String DATE_CREATED = "5 April 2001";
	public final static String DATE_UPDATED = "21 June 2001";
	public final static String AUTHOR = "Alex Example";

	public static void doze(int milliseconds) {
		// An interrupt ends the sleep early and is swallowed.
		try { Thread.sleep(milliseconds); }catch(InterruptedException ie) {}
	}

	public static int scaleAndRound(int number, double scale) {
		// The product is rounded, not truncated; e.g. scaleAndRound(7, 0.5) gives round(3.5) = 4.
		return (int)Math.round(number * scale);
	}

	/**
	Makes case-insensitive string comparisons easier
		@param parsedString the string being parsed
		@param position The position of the string to be compared
		@param compareString The string to compare to
	*/
	public static boolean equals(String parsedString, int position, String compareString) {
		// Only the single character at position is compared, so a compareString longer than one
		// character never matches; a position outside parsedString throws
		// StringIndexOutOfBoundsException.
		return new Character(parsedString.charAt(position)).toString().equalsIgnoreCase(compareString);
	}

	/**
	Carves a string at the location of the "position" parameter, delimited by a space.
	Use stringCarver() method for extended string info
		@param uncarved To be carved
		@param position Position of the string to be carved out
	*/
	public static String carvePos(String uncarved, int position) { return carvePos(uncarved, position, " "); }

	/**
	Carves a string at the location of the "position" parameter, delimited by the passrf string.
	Use stringCarver() method for extended string info
		@param uncarved To be carved
		@param position Position of the string to be carved out
		@param delimeter A string of characters which will be used to delimeter the string
	*/
	public static String carvePos(String uncarved, int position, String delimeter) throws NullPointerException, NoSuchElementException {
		// Returned as is when position is negative or past the last token.
		String carved = "";
		try {
			StringTokenizer st = new StringTokenizer(uncarved, delimeter);
			// Consumes tokens 0 to position and keeps the last; e.g. carvePos("a b c", 1) gives
			// "b". Runs of delimiters produce no empty tokens.
			for(int i=0; i<=position; i++) carved = st.nextToken();
		}catch(java.util.NoSuchElementException e) { carved = ""; }
		return carved;
	}

    /**
    Returns an array of the "words" in the string passed to the method.
    A "word" for the purposes of this method, is simply a series of characters in a string which are delimeted by a space.
    (i.e. "Hello world, come on down!").
        @param uncarved This is the complete string to carve
    */
	public static String[] stringCarver(String uncarved) throws NullPointerException { return stringCarver(uncarved, " "); }

    /**
    Returns an array of the "words" in the string passed to the method.
    A "word" for the purposes of this method, is simply a series of characters in a string which are delimeted by a space.
    (i.e. "Hello world, come on down!").
        @param uncarved This is the complete string to carve
        @param delimeter A string of the character(s) that are used to delimit the string (can be multiple characters/strings).
    */
	public static String[] stringCarver(String uncarved, String delimeter) throws NullPointerException {

		// The first pass only counts tokens so the array can be sized exactly; a second tokenizer
		// restarts from the start.
		int counter = 0;
		StringTokenizer st = new StringTokenizer(uncarved, delimeter);
		while(st.hasMoreTokens()) {
			st.nextToken();
			counter++;
		}
		st = new StringTokenizer(uncarved, delimeter);
		String[] carved = new String[counter];
		for(int i=0; i<counter; i++) { carved[i] = st.nextToken(); }
		return carved;

	}
    //returns a givcen LinkedList converted into a String Array
	public static String[] linkedList2StringArray(LinkedList toConvert) {

		String[] converted = new String[toConvert.size()];
		// Every element must be a String or a ClassCastException is thrown.
		for(int i=0; i < toConvert.size(); i++) converted[i] = (String)toConvert.get(i);

		return converted;

	}
    //returns a given String array converted into an int array
	public static int[] string2int(String[] strings) {

       int[] ints = new int[strings.length];
       for(int i = 0; i < strings.length; i++) {
			try{
                // An entry that does not parse, or is null, leaves 0 in its slot, so 0 cannot be
                // told apart from a failure.
                ints[i] = Integer.parseInt(strings[i]);
			} catch(Exception e) {}
       }
       return ints;
   }
    //returns a given String array converted into an double array
	public static double[] string2double(String[] strings) {

       double[] ints = new double[strings.length];
       for(int i = 0; i < strings.length; i++) {
			try{
                // As in string2int, a failed entry leaves 0.0.
                ints[i] = Double.parseDouble(strings[i]);
			} catch(Exception e) {}
       }
       return ints;
   }

	/**
	 * Returns the RGB of a colour as a hexadecimal string.
	 * @param colour Color to return the RGB of as a hexadecimal string (6 chars long)
	 */
	public static String betterToRGB(Color colour) {

		// Radix 16 gives lowercase digits with no padding, so values below 16 come out as one
		// character.
		String[] rgb = { Integer.toString(colour.getRed(), 16), Integer.toString(colour.getGreen(), 16), Integer.toString(colour.getBlue(), 16) };

		// Pads to two characters each; e.g. red 10, green 255, blue 0 give "0a", "ff", "00", so
		// "0aff00".
		for(int i=0; i < rgb.length; i++) if(rgb[i].length() == 1) rgb[i] = "0" + rgb[i];
		return rgb[0] + rgb[1] + rgb[2];

	}

    /**
     * Rounds a number to the nearest multiple of 1/(noDigits*10).
	 * @param toRound The number to be rounded.
	 * @param noDigits Rounding factor (i.e. "1" rounds to 1 decimal place, "10" to 2 decimal places).
	 */
	public static double significentDigits(double toRound, int noDigits) {

		// The factor is noDigits * 10; e.g. significentDigits(3.14159, 10) gives 314.159, rounded
		// to 314, divided to 3.14. A noDigits of 0 gives NaN.
		toRound *= (noDigits*10);
		toRound = Math.round(toRound);
		toRound /= (noDigits*10);

		return toRound;
	}
    /**
     * Creates and returns a LinkedList of strings, based on a file to be read in.
     * All '<XXX>'-encoded lines will be ignored.
     * @param filename The filename to be used to read in the list.  Can be a url.
     */
    public static LinkedList loadList(String filename) throws IOException  {
        BufferedReader br = FileUtil.getFileSpecificBufferedReader(filename);
        LinkedList fileList = loadList(br);
        br.close();
        return fileList;

    }

    /**
     * Creates and returns a LinkedList of strings, based on a BufferedReader stream to be read in..
     * All '<XXX>'-encoded lines will be ignored.
     */
    public static LinkedList loadList(BufferedReader br) throws IOException {
        String tmp;
        LinkedList fileList = new LinkedList();
        try{
            // The loop ends only when readLine returns null, whose charAt throws the
            // NullPointerException caught outside. The reader is not closed here.
            while(true) {
                tmp = br.readLine();
                try{
                    // Lines starting with '<' or ';' are skipped; an empty line makes charAt(0)
                    // throw before the equals check, and the inner catch skips it.
                    if(!new Character(tmp.charAt(0)).toString().equalsIgnoreCase("<")
                    && (!tmp.equals("")) && !new Character(tmp.charAt(0)).toString().equalsIgnoreCase(";"))
                    fileList.add(tmp);
                } catch(StringIndexOutOfBoundsException e) {}
            }
        }catch (NullPointerException e) {}

        return fileList;

    }

}
