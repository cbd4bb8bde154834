package net.gardelor.util;

import javax.swing.UIManager;

/**
 * A set of tools that may be handy to a programmer of a program that uses Swing.
 */
public class UIUtil {

	/**
	 * Static, so one setDefaultLAF call changes the fallback for every caller; starts as the
	 * cross-platform look and feel.
	 */
	private static String defaultLAF = UIManager.getCrossPlatformLookAndFeelClassName();

	/**
	 * Will attempt to change the look & feel of the current program.
	 * IMPORTANT: If a look & feel fails to load, it will attempt the following:
	 *            1) Use the default look & feel specified within the Class.
	 *            2) Use the system look & feel.
	 * This ensures that a program has the best possible chance at loading as expected.
	 * @param name Class name of the look and feel to set.  Also accepts "default" for the
	 * default look & feel (see {@link #setDefaultLAF(String)}),
	 * "java-default" for Java's {@link UIManager#getCrossPlatformLookAndFeelClassName()} and
	 * "system" for {@link UIManager#getSystemLookAndFeelClassName()}.
	 * @return String telling the end user what error occurred (or nothing if success).
	 */
	public static String changeLookAndFeel(String name) {

		String errors = "";

		try {
			// Fallback order is the requested name, then defaultLAF, then the system look and
			// feel.
			setLookAndFeel(name);
		}catch(Exception e) {
			errors += "Failed to load L&F: " + name + ". Trying Copernicus default.";
			// defaultLAF goes through setLookAndFeel, so it may also be the alias "java-default"
			// or "system".
			try { setLookAndFeel(defaultLAF);
			}catch(Exception e2) {
				errors += "Failed to load L&F: " + defaultLAF + ". Using Java Default.";
				try { setLookAndFeel("system");
				}catch(Exception e3) {
					errors += "Error loading L&F.";
					// Prints the stack trace of the first failure, not of the last attempt.
					e.printStackTrace();
				}
			}
		}
		// An empty string means the requested look and feel loaded; otherwise the messages are
		// joined with no separator.
		return errors;
	}


	/**
	 * Just like {@link #changeLookAndFeel(String)}, except that it throws an exception when
	 * a look & feel cannot be loaded instead of trying to load an alternative.  Also recognises
	 * "default" as an alias of the default look & feel.
	 * @param name Class name of the look and feel to set.  Also accepts "default" for the
	 * default look & feel (see {@link #setDefaultLAF(String)}),
	 * "java-default" for Java's {@link UIManager#getCrossPlatformLookAndFeelClassName()} and
	 * "system" for {@link UIManager#getSystemLookAndFeelClassName()}.
	 * @throws Exception Thrown if it fails to load the specified look & feel.
	 */
	public static void setLookAndFeel(String name) throws Exception {

		// A null name throws NullPointerException here; any name other than the three aliases is
		// used as a class name.
		if(name.equals("default")) name = defaultLAF;
		else if(name.equals("java-default")) name = UIManager.getCrossPlatformLookAndFeelClassName();
		else if(name.equals("system")) name = UIManager.getSystemLookAndFeelClassName();

		// Components that already exist keep their old look until their UI is updated.
		UIManager.setLookAndFeel(name);
	}

	/**
	 * Sets the default look and feel to use in the event the program fails to load the desired look and feel.
	 * @param defaultLAFp Class name of the look and feel to set as default.
	 */
	public static void setDefaultLAF(String defaultLAFp) {
		// Takes effect on the next fallback or "default" alias lookup.
		defaultLAF = defaultLAFp;
	}

}
