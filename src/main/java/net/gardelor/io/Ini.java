package net.gardelor.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: This class is used to load, save, and handle Ini files of various formats... Ini sections are made up objects
 * that are accessed by the Ini class. These section objects hold all the information pertaining to that section.<br />
 * Currently there are no methods for accessing multiple attributes of the same name (under the same section) simultaniously.<br />
 * Multi-line attributes are denoted by surrounding the line with braces {}.
 */


public class Ini {
  private String iniName = "";

  /**
   * Sections keyed by title. A HashMap keeps no order, so toString and getAllSectionNames list
   * sections in no fixed order, and a section added under an existing title replaces the old one.
   */
  private Map sections = new HashMap();

  /**
   * Creates a blank Ini
   */
  public Ini() {

  }

  /**
   * Sets the name of the Ini.
   */
  public Ini(String iniName) {
    this.iniName = iniName;
  }

  public IniSection getSection(String sectionName) {

    return (IniSection) sections.get(sectionName);
  }

  public void addSection(IniSection iniSub) {
    sections.put(iniSub.getTitle(), iniSub);
  }

  public String getName() {
    return iniName;
  }
  public void setName(String iniName) {
	  this.iniName = iniName;
  }
  /**
   * Creates the section on first use.
   */
  public void setSectionAttribute(String sectionTitle, String attribute, String value) {
    IniSection sub = getSection(sectionTitle);
    if (sub == null) {
      sub = new IniSection(sectionTitle);
      addSection(sub);
    }
    sub.setAttribute(attribute, value);
  }
  /**
   * Gets a section attribute. If the section doesn't exist, returns null.
   */
  public String getSectionAttribute(String sectionTitle, String attribute) {
    IniSection sub = getSection(sectionTitle);
    if (sub == null) {
      return null;
    }
    return sub.getAttribute(attribute);
  }
  public boolean getSectionAttributeBool(String sectionTitle, String attribute, boolean defaultValue) {
    IniSection sub = getSection(sectionTitle);
    if (sub == null) {
      return defaultValue;
    }
    // Only "yes" or "true", in any case, give true; "1" or "on" give false. defaultValue is
    // passed to getAttribute as the text "true" or "false".
    return (sub.getAttribute(attribute, defaultValue + "").equalsIgnoreCase("yes") ||
    		sub.getAttribute(attribute, defaultValue + "").equalsIgnoreCase("true") );
  }
  /**
     * Gets all Section names (titles).<br />
     * Most useful for showing all the section titles in a config setup screen, for instance
     */
  public String[] getAllSectionNames() {
    return (String[])sections.keySet().toArray(new String[0]);
  }
  /**
  * Gets a section attribute. If the section doesn't exist, returns defaultValue.
  */
 public String getSectionAttributeStr(String sectionTitle, String attribute, String defaultValue) {
   IniSection sub = getSection(sectionTitle);
   if (sub == null) {
     return defaultValue;
   }
   return sub.getAttribute(attribute, defaultValue);
 }
 public int getSectionAttributeInt(String sectionTitle, String attribute, int defaultValue) {
   IniSection sub = getSection(sectionTitle);
   if (sub == null) {
     return defaultValue;
   }
   int toReturn = defaultValue;
   try {
   // Text that does not parse, such as " 5" with a leading space, gives defaultValue.
   toReturn = Integer.parseInt(sub.getAttribute(attribute, defaultValue + ""));
   }
   catch (NumberFormatException nfe) {

   }
   return toReturn;
 }
 public String toString() {
   	return toString(false);
 }
	  /**
	   * Each section's text is followed by "\n".
	   */
	  public String toString(boolean writeSectionInBrackets) {
        String toReturn = "";

        // when writing the Ini file, it must be done one "section" at a time...

        Object[] values = sections.keySet().toArray(); // I use this instead of values() so that I have the names

        for (int i = 0; i < values.length; i ++) {

                toReturn += getSection((String) values[i]).toString(writeSectionInBrackets) + "\n";

        }

        return toReturn;
}


	/**
	 * Writes without section brackets and closes the writer, so the caller cannot write to it
	 * afterwards.
	 */
	public void writeIni(Writer fOut) throws IOException{
		fOut.write(this.toString());
		fOut.close();
	}


  /**
   * Reads until end of input. Lines starting with ';' or '#' are comments, lines starting with '['
   * are section headers, and all others are key=value. Comment and blank lines collect until the
   * next header or attribute, which takes them.
   */
  public void readIni(BufferedReader buff) throws IOException {
              String line = "";
              line = buff.readLine();

              IniSection csub = null;

              boolean end = false;

      				String currentComment = "";

              while (line != null) {

      					if (line.length() > 0) {
                         // A header must contain ']'; the title runs from after '[' to the last
                         // ']', so "[a]b]" gives "a]b".
                         if (line.charAt(0) == '[') {

                                 // must be the start of a new section (though we don't check for the end
                              // ] which is preset, should we???)

                                 csub = new IniSection(line.substring(1, line.lastIndexOf("]")));
      														csub.setComment(currentComment);
                                 addSection(csub);
                                 currentComment = ""; // once its been set, reset, no reason to keep info!
                         }

                       	else if (line.charAt(0) == ';' || line.charAt(0) == '#') {
      														// comment lines are collected and attached to the next section or attribute
                                       currentComment = currentComment + line + "\n";
                       	}
                         else {
                                 // its a regular line. Now, in this line there may be one or more = signs.
                              // Those before the first one are the attribute, everything after it is the value.
                              String pValue, pKey;
                              // Every attribute line must follow a section header, as it is stored
                              // in the current section.
                              pKey = null;
                              pValue = null;

                              try {
                              // Key is everything before the first '=', value everything after,
                              // both untrimmed: "a = b=c" gives key "a " and value " b=c".
                              pKey = line.substring(0, line.indexOf("="));
                              pValue = line.substring(line.indexOf("=") + 1);
                              }

                              // made a try/catch block for handling lines that are malformed
                              // or are missing "=" signs
                              catch (StringIndexOutOfBoundsException siobe) {
                                // A line without '=' leaves both key and value null and is still
                                // stored.
                                System.err.println("Error parsing Ini file:" + getName()+ ".  line: " + line);
                                System.err.println("Expected '=' symbol not found");
                              }


                              // A value starting with '{' opens a multi-line value: the rest of
                              // that line is dropped, the following lines up to one starting with
                              // '}' are joined with "\n", and the closing line is dropped. Without a
                              // closing line the value runs to the end of input.
                              if (pValue != null && pValue.length() > 0 && pValue.charAt(0) == '{') { // we have to read in until we find a }
                                      // everything goes into the value, including the = sign, etc.
                                      line = buff.readLine();
                               pValue = "";

      																// an empty line can't be the closing }

      																end = false;

                                      // An empty line cannot close the block and is kept as a
                                      // blank line in the value.
                                      if (line != null && line.length() == 0) {
                                              // do nothing
                                      }

      																else {
      																		end = line == null || line.charAt(0) == '}';
      																}



      																while (end == false) {

      																		if (pValue.equals("") == false) {
                                              pValue += "\n";
                                      }

                                      pValue += line;

                                      // next line...

                                      line = buff.readLine();


                                      if (line != null && line.length() == 0) {

                                      end = false;
      																	}
      																		else {
      																		end = line == null || line.charAt(0) == '}';
      																		}

                                      }
                              }


                              // if pKey == null then means there was an error
                              // thus we still continue nevertheless
                               csub.setAttribute(pKey, pValue, currentComment);
      														currentComment = ""; // reset the comment for next time
                         }

      			 		}
                       else {
      			 						// Blank lines are kept in the pending comment as "\n".
      			 						currentComment = currentComment + "\n";
      												// empty lines are kept as part of the comment
                       }


      			 		// After a multi-line value, this skips the closing '}' line.
      			 		line = buff.readLine();

              }
  }


}
