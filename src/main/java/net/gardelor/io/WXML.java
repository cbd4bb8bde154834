package net.gardelor.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.gardelor.util.Delegate;

/**
 * The root document has a null name, so printWXMLString emits only its children.
 */
public class WXML extends WXMLSection {
    public static final int numTests = 4;

    public static final
    void main(String[] args) {
	// An optional first argument sets how many files data/WXML/test1..N.wxml are loaded. A missing
	// or non-numeric argument keeps the default of 4.
	int numTests = WXML.numTests;
	try {
	    numTests = Integer.parseInt(args[0]);
	} catch(Exception e) {}

	for(int i = 1; i < numTests + 1; i++) {
	    try {
		System.out.println("loading test " + i);
		WXML newX = WXML.loadFile("data/WXML/test" + i + ".wxml");
		System.out.println("test " + i + " loaded");
		System.out.println("---");
		System.out.println(newX.toWXMLString());
		System.out.println("---");
		System.out.println(newX.toOrderedWXMLString());
		System.out.println("|||");
	    } catch(IOException e) {
		System.out.println("IO error reading file");
	    } catch(Exception e) {
		System.out.println("General Exception ---------");
		e.printStackTrace();
		System.out.println("|-------------|");
	    }
	}
    }

    // root section without a tag name
    public
    WXML() {
	super(null, null);
    }

    public static
    WXML loadFile(String filename) throws IOException {
	String contents = "";
	BufferedReader br = null;
	br = FileUtil.getFileSpecificBufferedReader(filename);
	String line = br.readLine();
	while(line != null) {
	    // Each line ends in " \n".
	    contents += line + " \n"; // cant figure out a way to keep newlines..so adding spaces
	    line = br.readLine();
	}
	br.close();
	return WXML.parseString(contents);
    }

    public static
    WXML parseString(String contents) {
	WXML toAdd = new WXML();

	// resolve escaped < and >, each to its own marker
	contents = WXML.replaceDoubleChar(contents, '\\', '<', (char) 0xFFFD);
	contents = WXML.replaceDoubleChar(contents, '\\', '>', (char) 0xFFFC);

	List sections = WXML.parseSection(contents, null);
	toAdd.addSubSection(sections);
	// the root is never resolved, so its order is kept here for toOrderedWXMLString
	toAdd.getInOrderSectionTags().addAll(sections);

	return toAdd;
    }

    public static
    List parseSection(String toParse, WXMLSection parent) {
	 // List<WXMLSection>
	List toReturn = new ArrayList();
	String currentTag = "";
	String currentTagInlineAttributes = "";
	String currentSectionText = "";
	 // make sure that theres atleast 1 "<"
	int i = 0;
	try {
	    // Running off the end throws, and that exception is the "no more tags" signal. Text before
	    // the first '<' is dropped when a tag follows.
	    while(toParse.charAt(i) != '<')
		i++;
	} catch(StringIndexOutOfBoundsException e) {
	     // we've hit the end of the tags and we have some text
	     // add this as the value of a "-=attribute=-"

	    WXMLSection toAdd = new WXMLSection("-=attribute=-", parent);
	    toAdd.text = toParse;
	    toReturn.add(toAdd);

	    return toReturn;
	}
	i += 1;
	 // until we hit a space or a > that ends the tag
	while(toParse.charAt(i) != ' ' && toParse.charAt(i) != '>') {
	    currentTag += toParse.charAt(i);
	    i++;
	}
	 // there are in-line attributes to the tag
	if(toParse.charAt(i) == ' ') {
	    while(toParse.charAt(i) != '>') {
		currentTagInlineAttributes += toParse.charAt(i);
		i++;
	    }
	}
	i += 1;
	try {
	     // until we hit the first closing tag for that tag
	     // currentTag.length()+3 to account for "</" and ">"
	    while(!toParse.substring(i, i + currentTag.length() + 3).equalsIgnoreCase("</" + currentTag + ">")) {
		currentSectionText += toParse.charAt(i);
		i++;
	    }
	} catch(Exception e) {}
	String remainder = "";
	try {
	     // skip the closing tag
	    remainder = toParse.substring(i + currentTag.length() + 3,
		toParse.length());
	} catch(Exception e) {}

	WXMLSection toAdd = new WXMLSection(currentTag, parent);
	toAdd.text = currentSectionText;
	toAdd.addAttribute(WXML.inlineAttributeParser(currentTagInlineAttributes));
	toAdd.addSubSection(WXML.parseSection(currentSectionText, parent));

	toReturn.add(toAdd);
	toReturn.addAll(WXML.parseSection(remainder, parent));

	 // we wait until we've found all subsections before resolving their attributes
	 // the sections of the remainder were resolved by the call that parsed them
	toAdd.resolveSubSectionAttributes();

	return toReturn;
    }

    public static
    String replaceChar(String toReplace, char from, char to) {
	String toReturn = "";
	for(int i = 0; i < toReplace.length(); i++) {
	    if(toReplace.charAt(i) == from)
		toReturn += to;
	    else
		toReturn += toReplace.charAt(i);
	}
	return toReturn;
    }

    public static
    String replaceCharDouble(String toReplace, char from, char to1, char to2) {
	String toReturn = "";
	for(int i = 0; i < toReplace.length(); i++) {
	    if(toReplace.charAt(i) == from)
		toReturn += to1 + "" + to2;
	    else
		toReturn += toReplace.charAt(i);
	}
	return toReturn;
    }

    public static
    String replaceDoubleChar(String toReplace, char from1, char from2, char to) {
	String toReturn = "";
	for(int i = 0; i < toReplace.length(); i++) {
	    if(i + 1 < toReplace.length() && toReplace.charAt(i) == from1 && toReplace.charAt(i + 1) == from2) {
		toReturn += to;
		i++;
	    } else {
		toReturn += toReplace.charAt(i);
	    }
	}
	return toReturn;
    }

    public static
    List inlineAttributeParser(String toParse) {
	List toReturn = new ArrayList();

	// protect spaces and '=' inside quoted values before splitting on spaces
	String spacesInAttribute = "";
	toParse = WXML.replaceDoubleChar(toParse, '\\', '"', (char) 0xFFFB);

	 // replace '=' and spaces with their own markers when theyre in quotes
	 // and within quotes

	int j = 0;
	// Spaces and '=' inside quotes become markers so the split on spaces, and the key/value split
	// on '=', leave quoted values whole.
	while(j < toParse.length())
	    if(toParse.charAt(j) == '"') {
		spacesInAttribute += toParse.charAt(j);
		j++;
		while(toParse.charAt(j) != '"') {
		    if(toParse.charAt(j) == ' ') {
			spacesInAttribute += (char) 0xFFFA;
		    } else if(toParse.charAt(j) == '=') {
			spacesInAttribute += (char) 0xFFF9;
		    } else {
			spacesInAttribute += toParse.charAt(j);
		    }
		    j++;
		}
		spacesInAttribute += toParse.charAt(j);
		j++;
	    } else {
		spacesInAttribute += toParse.charAt(j);
		j++;
	    }

	        String[] attributes = Delegate.stringCarver(spacesInAttribute, " ");

	for(int i = 0; i < attributes.length; i++) {
	    String currentAttribute = "";
	    for(int k = 0; k < attributes[i].length(); k++) {
		// The space marker turns back into a space here, and quotes are stripped.
		if(attributes[i].charAt(k) == (char) 0xFFFA)
		    currentAttribute += ' ';
		else if(attributes[i].charAt(k) == '"')
		    currentAttribute += ""; // take the " off
		else
		    currentAttribute += attributes[i].charAt(k);
	    }
	    String key = Delegate.carvePos(currentAttribute, 0, "=");
	    String value = Delegate.carvePos(currentAttribute, 1, "=");
	    value = WXML.replaceChar(value, (char) 0xFFFB, '"');
	    value = WXML.replaceChar(value, (char) 0xFFF9, '=');
	    value = WXML.replaceChar(value, (char) 0xFFFD, '<');
	    value = WXML.replaceChar(value, (char) 0xFFFC, '>');
	    // in lineAttribute == true
	    toReturn.add(new WXMLSection.WXMLAttribute(key, value, true));
	}
	return toReturn;
    }

}
