package net.gardelor.io;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One tag in a parsed tree: its name, parent, raw text, attributes (in-line or folded from
 * single-value child tags) and remaining child sections.
 */
public class WXMLSection {

	// maintains the order that subsections appear in within its parent tag
	private List inOrderSectionTags = new ArrayList();

	public List getInOrderSectionTags() {
		return this.inOrderSectionTags;
	}

	public void addInOrderSectionTag(WXMLSection toAdd) {
		this.inOrderSectionTags.add(toAdd);
	}

	/**Creates a new WXMLSection with the name of the tag
	 * and the parent tag this tag was defined within
	 * ex 'name' is the word link in <link>
	 * and parent is the word data in <data><link></link></data> for ex.
	 * */
	public WXMLSection(String name, WXMLSection parent) {
		this.name = name;
		this.parent = parent;
	}

	/**key/value data of a section, either in-line
	 * <tag key=value> or from a single value sub-tag*/
	public static class WXMLAttribute {
		private String key, value;
		private boolean inLineAttribute;

		public WXMLAttribute(String key, String value, boolean inLineAttribute) {
			super();
			this.key = key;
			this.value = value;
			this.inLineAttribute = inLineAttribute;
		}

		/**
		 * @param key
		 *            what to name this key as
		 */
		public void setKey(String key) {
			this.key = key;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getKey() {
			return this.key;
		}

		public String getValue() {
			return this.value;
		}

		/**
		 * A value of a"b prints as key="a\"b" followed by a space, which separates consecutive
		 * attributes.
		 */
		public String toString() {
			// escape " and > with another char
			String avalue = WXML.replaceCharDouble(this.value, '"', '\\', '"');
			avalue = WXML.replaceCharDouble(avalue, '>', '\\', '>');
			return key + "=\"" + avalue + "\" ";
		}

		public boolean isInLineAttribute() {
			return this.inLineAttribute;
		}
	}

	private String name; // = 'tag'
	private List subsections = new ArrayList(), attributes = new ArrayList();
	private WXMLSection parent = null;
    public String text;

	public void addAttribute(WXMLAttribute toAdd) {
		this.attributes.add(toAdd);
	}

	public void removeAttribute(WXMLAttribute toRemove) {
		this.attributes.remove(toRemove);
	}

	public void purgeAll() {
		this.subsections = new ArrayList();
		this.attributes = new ArrayList();
	}

	public void addAttribute(List toAdd) {
		if(toAdd == null)
			return;
		this.attributes.addAll(toAdd);
	}

	/**
	 * The current last child, normally the trailing "-=attribute=-" section, is kept last and the
	 * new child goes before it. An empty list gets a fresh "-=attribute=-" section appended after
	 * the new child.
	 */
	public void addSubSection(WXMLSection toAdd) {
		if(toAdd == null)
			return;
		/*
		 * using the fact that we haven't resolved sections' attributes yet so we can reorder their subsections list
		 * we do this so we can keep a running orderedTag count on the "-=attribute=-" tags
		 * to make sure we always put an "-=attribute=-" that contains non-inline attributes after all other tags
		 * so they dont get confused as a value for the previous tag if is a single value tag
		 */
		WXMLSection lastSubSection = null;
		if(this.subsections.size() > 0) {
			lastSubSection = (WXMLSection)this.subsections.get(this.subsections.size()-1);
			this.subsections.remove(lastSubSection);
		}
		this.subsections.add(toAdd);
		if(lastSubSection != null) {
			this.subsections.add(lastSubSection);
		}else{
			this.subsections.add(new WXMLSection("-=attribute=-",this));
		}
	}

	/**
	 * Appends as given, without the reordering done for a single section.
	 */
	public void addSubSection(List toAdd) {
		this.subsections.addAll(toAdd);
	}

	public void removeSubSection(WXMLSection toRemove) {
		this.subsections.remove(toRemove);
	}

	public String getName() {
		return this.name;
	}

	/** Returns the first matching subsection of the given name
	 * */
	public WXMLSection getSubSection(String toFind) {
		for(int i = 0; i < this.subsections.size(); i++) {
			WXMLSection current = (WXMLSection) this.subsections.get(i);
			if(current.getName().equals(toFind))
				return current;
		}
		return null;
	}

	/** Gets an entire group of the same subsections
	 * @return an empty array if none found
	 * */
	public WXMLSection[] getSubSectionGroup(String groupName) {
		List groups = new LinkedList();
		for(int i = 0; i < this.subsections.size(); i++) {
			WXMLSection current = (WXMLSection)this.subsections.get(i);
			if(current.getName().equals(groupName))
				groups.add(current);
		}
		Object[] objects = groups.toArray();
		WXMLSection[] toReturn = new WXMLSection[objects.length];
		for(int i = 0; i < objects.length; i++){
			toReturn[i] = (WXMLSection)objects[i];
		}
		return toReturn;
	}
	
	/**
	 * The first attribute with this key wins. Returns null when absent.
	 */
	public String getAttributeValue(String key) {
		for(int i = 0; i < this.attributes.size(); i++) {
			WXMLAttribute current = (WXMLAttribute) this.attributes.get(i);
			if(current.getKey().equals(key))
				return current.getValue();
		}
		return null;
	}

	/**
	 * Updates the first match and keeps its in-line flag. Only new keys are forced to in-line.
	 */
	public void setAttributeValue(String key, String value) {
		for(int i = 0; i < this.attributes.size(); i++) {
			WXMLAttribute current = (WXMLAttribute) this.attributes.get(i);
			if(current.getKey().equals(key)) {
				current.setValue(value);
				return;
			}
		}
		// not found, so add it as an in-line attribute
		this.attributes.add(new WXMLAttribute(key, value, true));
	}

	public String getAttributeValueWDefault(String key, String defaultValue) {
		String toReturn = this.getAttributeValue(key);
		if(toReturn == null)
			return defaultValue;
		return toReturn;
	}

	public int getAttributeValueWDefaultInt(String key, int defaultValue) {
		String toReturn = this.getAttributeValue(key);
		if(toReturn == null)
			return defaultValue;
		// Non-numeric text throws NumberFormatException. The default is used only when the key is
		// absent.
		return Integer.parseInt(toReturn);
	}

	// goes over all subsections and converts their attribute tags to their values
	// placed in this objects attribute list
	public void resolveSubSectionAttributes() {

		// Aliases the old list, which the assignment below then replaces, so the ordered view
		// keeps every original child.
		this.inOrderSectionTags = this.subsections;

		List newsections = new ArrayList();
		for(int i = 0; i < this.subsections.size(); i++) {
			WXMLSection currentSection = (WXMLSection) this.subsections.get(i);
			try {
				// Throws IndexOutOfBoundsException for a childless section, which the catch treats
				// as a plain tag.
				WXMLSection firstSubSectionOfCurrent = (WXMLSection) (currentSection.subsections.get(0));
				// A child whose first child is text and which has no in-line attributes becomes an
				// attribute here. For example, <name>Bob</name> becomes name=Bob, not in-line,
				// with text as parsed, trailing spaces included.
				if(firstSubSectionOfCurrent.name.equals("-=attribute=-") && currentSection.attributes.size() == 0) {
                    String atext = firstSubSectionOfCurrent.text;
                    atext = WXML.replaceChar(atext, (char)0xFFFD, '<');// restore the escaped characters
                    atext = WXML.replaceChar(atext, (char)0xFFFC, '>');
					this.attributes.add(new WXMLAttribute(currentSection.getName(), atext, false));
				} else
					newsections.add(currentSection);
			} catch(IndexOutOfBoundsException e) {
				// just a one tag subsection // including in-line attributes that have been resolved in an earlier call
				newsections.add(currentSection);
			}
		}

		this.subsections = newsections;
	}

	public String toString() {
		return this.print(0);
	}

	// for debugging
	public String print(int indent) {
		String toreturn = "";
		for(int i = 0; i < indent; i++)
			toreturn += "\t";
		String attributeString = " attributes:";
		for(int i = 0; i < this.attributes.size(); i++) {
			attributeString += ((WXMLAttribute) this.attributes.get(i)).toString();
		}
		toreturn += "<" + this.name + ">" + attributeString + "\n";
		// size()-1 skips the trailing "-=attribute=-" placeholder every child list ends with.
		for(int i = 0; i < this.subsections.size() - 1; i++) {
			toreturn += ((WXMLSection) this.subsections.get(i)).print(indent + 1);
		}
		return toreturn;
	}

	// uses the maintained in-order tags to recreate the original wxml format
	public String toOrderedWXMLString() {
		return this.printOrderedWXMLString(0);
	}

	public String printOrderedWXMLString(int indent) {
		String toreturn = "";
		String indentString = "";
		for(int i = 0; i < indent; i++)
			indentString += "\t";
		toreturn += indentString;
		String inLineAttributeString = "";
		for(int i = 0; i < this.attributes.size(); i++) {
			WXMLAttribute current = (WXMLAttribute) this.attributes.get(i);
			if(current.isInLineAttribute())
				inLineAttributeString += current.toString()+" "; // seperate the attributes by spaces
		}
		// The null-named root writes only its children, as in printWXMLString.
		if(this.name != null)
			toreturn += "<" + this.name + " " + inLineAttributeString + ">\n";
		for(int i = 0; i < this.inOrderSectionTags.size(); i++) {
			WXMLSection current = (WXMLSection) this.inOrderSectionTags.get(i);
			if(current.name.equals("-=attribute=-")) {
                String atext = current.text;
                // Puts the backslash back before the escaped '<' and '>' so the output reparses as escaped text.
                atext = WXML.replaceCharDouble(atext,(char)0xFFFD,'\\','<');//put the '\' in back
                atext = WXML.replaceCharDouble(atext,(char)0xFFFC,'\\','>');
				toreturn += indentString + atext+"\n";
			} else
				toreturn += indentString + current.printOrderedWXMLString(indent + 1);
		}
		if(this.name != null)
			toreturn += indentString + "</" + this.name + ">\n";
		return toreturn;
	}

	// outputs the resolved WXMLSection to WXML readable/usable code
	public String toWXMLString() {
		return this.printWXMLString(0);
	}

	public String printWXMLString(int indent) {
		String toreturn = "";
		// The null-named root writes only its children, at the same indent.
		if(this.name != null) {
			String indentString = "";
			for(int i = 0; i < indent; i++)
				indentString += "\t";
			toreturn += indentString;

			String inLineAttributeString = "";
			String subSectionAttributeString = "";
			for(int i = 0; i < this.attributes.size(); i++) {
				WXMLAttribute current = (WXMLAttribute) this.attributes.get(i);
				
				if(current.isInLineAttribute())
					inLineAttributeString += current.toString();// defines toString() of
																	// WXMLAttribute
				else
					subSectionAttributeString += "<" + current.key + ">" + WXML.replaceCharDouble(current.value, '<', '\\',
					'<') + "</" + current.key + ">"
                        + "\n";
			}
			toreturn += "<" + this.name + " " + inLineAttributeString + ">" + "\n";
			toreturn += subSectionAttributeString;
			for(int i = 0; i < this.subsections.size() - 1; i++) {
				toreturn += ((WXMLSection) this.subsections.get(i)).printWXMLString(indent + 1);
			}
			toreturn += indentString + "</" + this.name + ">\n";
		} else {
			for(int i = 0; i < this.subsections.size() - 1; i++) {
				toreturn += ((WXMLSection) this.subsections.get(i)).printWXMLString(indent);
			}
		}

		return toreturn;
	}

}
