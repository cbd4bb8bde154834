/*
 * Holds one titled section of text settings, where each key maps to a string value and may carry a
 * comment, and writes the section back out as text. Values are always stored as strings, so the
 * typed getters parse them on read and the int setter turns the number into text. toString writes
 * the section comment, a "[title]" line, then each key's comment and its key=value line. Key order
 * follows the hash map, not the order keys were set.
 */
package net.gardelor.io;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IniSection {
	private String title;
	private String comment;
	private Map attributes;
	private Map comments;
	
	public IniSection(String title) {
		this.title = title;
		this.attributes = new HashMap();
		this.comments = new HashMap();
		this.comment = "";
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getAttribute(String key) {
		return (String) this.attributes.get(key);
	}

	public String getAttributeComment(String key) {
		String attribComment = (String) this.comments.get(key);
		if(attribComment == null){
			return "";
		}else{
			return attribComment;
		}
	}
	
	public void removeAttribute(String key) {
		this.attributes.remove(key);
	}

	public void removeAttributeComment(String key) {
		this.comments.remove(key);
	}
	
	/**
	 * Checks every key's value with exact, case-sensitive equality; the result order follows the
	 * map's iteration order.
	 */
	public String[] findKeys(String value) {
		List foundKeys = new LinkedList();
		Iterator keys = this.attributes.keySet().iterator();
		while(keys.hasNext()) {
			String currentKey = (String) keys.next();
			if(this.getAttribute(currentKey).equals(value)) {
				foundKeys.add(currentKey);
			}
		}
		return (String[]) foundKeys.toArray(new String[0]);
	}
	
	/**
	 * A missing key and a key set to the empty string both give the default.
	 */
	public String getAttribute(String key, String defaultValue) {
		if(this.attributes.get(key) == null) {
			return defaultValue;
		}else if(((String)this.attributes.get(key)).equals("")) {
			return defaultValue;
		}else {
			return (String) this.attributes.get(key);
		}
	}
	
	public int getAttribute(String key, int defaultValue) {
		try {
			// The default goes through as text so a missing key parses back to it: with default 5,
			// an absent key yields "5" and then 5. Text that is not a number, such as "abc", falls
			// to the catch and also gives 5.
			return Integer.parseInt(this.getAttribute(key, defaultValue + ""));
		}catch(NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getAttribute(String key, boolean defaultValue) {
		// A stored value gives true only if it is "true" in any case. Any other text gives false.
		return (this.getAttribute(key, defaultValue + "")).equalsIgnoreCase("true");
	}
	
	public void setAttribute(String key, String value) {
		this.setAttribute(key, value, "");
	}
	
	public void setAttribute(String key, String value, String attribComment) {
		this.attributes.remove(key);
		this.attributes.put(key, value);
		// An empty comment leaves the key's earlier comment in place, so the two-argument setter
		// never clears a comment.
		if(!attribComment.equals("")) {
			this.comments.remove(key);
			this.comments.put(key, attribComment);
		}
	}
	
	public void setAttribute(String key, int value) {
		this.setAttribute(key, value + "");
	}
	
	public String toString() {
		return this.toString(false);
		
	}
	public String toString(boolean forceBracket) {
		String toReturn = "";
		String keys[] = (String[]) this.attributes.keySet().toArray(new String[0]);
		
		toReturn += this.comment;
		toReturn += "[" + this.title + "]" + "\n";
		for(int i = 0; i < keys.length; i++) {
			String attrib = this.getAttribute(keys[i]);
			if(attrib != null) {
				toReturn += this.getAttributeComment(keys[i]);
				toReturn += keys[i] + "=" + this.formatAttribute(attrib, forceBracket) + "\n";
			}
		}
		return toReturn;
	}
	
	private String formatAttribute(String attrib) {
		return this.formatAttribute(attrib, false);
	}
	
	private String formatAttribute(String attrib, boolean forceBracket) {
		// A value containing a newline, or any value when forceBracket is set, is wrapped in
		// braces on their own lines: "a\nb" becomes "{\na\nb\n}".
		if(attrib.lastIndexOf("\n") == -1 && !forceBracket) {
			return attrib;
		}else {
			return "{\n" + attrib + "\n}";
		}
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return this.comment;
	}
	
	public String[] getAllAttributeKeys() {
		return (String[])this.attributes.keySet().toArray(new String[0]);
	}
}
