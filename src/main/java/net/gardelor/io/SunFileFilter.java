package net.gardelor.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and files ending in one of its extensions, in any
 * case.
 */
public class SunFileFilter extends FileFilter {

	private List extensions = new ArrayList();
	private String description = "";

	public SunFileFilter() {

	}

	public SunFileFilter(String extension, String description) {
		addExtension(extension);
		setDescription(description);
	}

	/**
	 * The extension is given without the dot, e.g. "txt".
	 */
	public void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File f) {
		if(f.isDirectory()) {
			return true;
		}
		String name = f.getName();
		int dot = name.lastIndexOf(".");
		return dot != -1 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}
}
