package net.gardelor.io;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Description: Handles BufferedReaders/Writers... also contains methods for fileChoosers.
 * Also has some handy functions to deal with urls and displaying icons etc.
 */

public class FileUtil {

	/**
	 * Returns a BufferedReader for a file or a URL, the same as getFileSpecificBufferedReader.
	 */
	public static BufferedReader getBufferedReader(String location) throws IOException {
		return getFileSpecificBufferedReader(location);
	}

	/**
	 * Gets a BufferedReader object reading the given URL as UTF-8.
	 */
	public static BufferedReader getBufferedReader(URL url) throws IOException {
		// The returned reader is left open for the caller to close.
		BufferedReader buff = null;

		URLConnection urlc = null;

		urlc = url.openConnection();

		urlc.connect();

		buff = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF-8"));

		return buff;
	}

	/**
	 * Gets a bufferedReader object, this could be to a file on the file system or a url. The location can be either (not
	 * just one, could be url or a file)
	 */
	public static BufferedReader getFileSpecificBufferedReader(String location) throws IOException {

		BufferedReader buff = null;

		// Any location containing ":/" is opened as a URL, everything else as a local path. So
		// "C:/data/a.ini" goes the URL route and, with "C" not a known protocol, gives null.
		if (location.lastIndexOf(":/") == -1) {
			buff = new BufferedReader(new InputStreamReader(new FileInputStream(location), "UTF-8"));
		}

		else {

			try {
				URL url = new URL(location);
				URLConnection urlc = null;

				urlc = url.openConnection();

				urlc.connect();

				buff = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "UTF-8"));
			}

			catch (MalformedURLException mue) { // not a valid URL, null is returned

			}
		}

		// Null only for a malformed URL; getContents turns that into an IOException.
		return buff;
	}

	public static String fileChooser(Component currentComp, String dialogTitle, FileFilter filter, String startDir, String dotExt) {
		return fileChooser(currentComp, dialogTitle, filter, startDir, dotExt, null);
	}

	public static String fileChooser(Component currentComp, String dialogTitle, FileFilter filter, String startDir, String dotExt, String selectedFile) {
		return fileChooser(currentComp, dialogTitle, filter, startDir, dotExt, selectedFile, true);
	}

	/**
	 * Lets the user select a file. startDir is the directory that it starts in. dotExt is the extension (without the
	 * dot, e.g. txt) appended when the chosen name has none. filter is used as the filter. if open is true, then it will
	 * show an open dialog, otherwise its a save dialog. Returns null if no file was approved.
	 */
	public static String fileChooser(Component currentComp, String dialogTitle, FileFilter filter, String startDir, String dotExt, String selectedFile, boolean open) {

		System.out.println(startDir);
		String addOn = dotExt;

		JFileChooser fc = new JFileChooser();

		// startDir must be non-null, as File rejects a null path.
		fc.setCurrentDirectory(new File(startDir));

		if (selectedFile != null) {
			fc.setSelectedFile(new File(startDir + File.separator + selectedFile));
		}

		// A NullPointerException from adding the filter is ignored, so the dialog still opens with
		// its default filter.
		try {
			fc.addChoosableFileFilter(filter);
		}

		catch (NullPointerException npe) {

		}
		fc.setDialogTitle(dialogTitle);

		int returnVal = 0;
		if (open)
			returnVal = fc.showOpenDialog(currentComp);
		else
			returnVal = fc.showSaveDialog(currentComp);

		String separator = System.getProperty("file.separator");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String tmpAddOn = addOn;

			// The extension is added only when the chosen name has no dot: "notes" with "txt"
			// gives "notes.txt", while "notes.v2" is kept as is. A null dotExt adds nothing.
			if (addOn != null && fc.getSelectedFile().getName().lastIndexOf(".") == -1) {
				tmpAddOn = "." + dotExt;
			}

			else
				tmpAddOn = "";

			// Built from the chooser's current directory rather than from the selected file's own
			// path.
			String fileStr = fc.getCurrentDirectory().getAbsolutePath() + separator
					+ (fc.getSelectedFile().getName() + tmpAddOn);
			System.out.println(fileStr);
			return (fileStr);
		}

		else {
			return null;
		}
	}

	public static String getBaseDirectory() {
		try {
			File base = new File("");
			// An empty File resolves to the working directory; the result always ends with "/".
			return base.getAbsolutePath() + "/";
		}

		catch (Exception e) {
			return "";
		}
	}

	public static String getContents(String fileLoc) throws IOException {
		return getContents(getBufferedReader(fileLoc));
	}

	/**
	 * Returns the content or the source of the bufferedReader.
	 */
	public static String getContents(BufferedReader buff) throws IOException {
		// Turns the null reader given for a malformed URL into an error.
		if (buff == null) {
			throw new IOException();
		}

		String line = "";
		String source = "";

		// The reader is read to its end and closed, also when reading fails.
		try {
			line = buff.readLine();

			// Lines are joined with "\n", with no trailing newline. The separator is added only once
			// source is non-empty, so leading blank lines are dropped: "\n\nabc" yields "abc".
			while (line != null) {
				if (source.equals("") == false) {
					source += "\n";
				}
				source += line;
				line = buff.readLine();
			}
		} finally {
			buff.close();
		}

		return source;

	}

	public static void writeFile(String filename, String fileContents) throws IOException {
		// Creates or overwrites the file, written as UTF-8.
		BufferedWriter buff = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
		try {
			buff.write(fileContents);
		} finally {
			buff.close();
		}

	}

	// a factory for icons.  This method first checks if the file exists on the local file system, and only if it
	// does not will it call the getResource method which tries to find the file in the jar.
	public static ImageIcon iconFactory(String fileName) {

		// A file on the local file system takes precedence over a classpath resource of the same
		// name.
		if (new File(fileName).exists()) {
			return new ImageIcon(fileName);
		}

		return new ImageIcon(ClassLoader.getSystemClassLoader().getResource(fileName));
	}
}
