package net.gardelor.util;

import java.io.IOException;

import net.gardelor.io.FileUtil;
import net.gardelor.io.Ini;

/**
 * Checks for updates. Downloads the Ini file from {@link #updateURL} and checks
 * whether its {@link #currentVersion} attribute matches the one encoded into the
 * local class. The {@link #getIni()} method returns the downloaded data.
 */
public class CheckForUpdates {

	String currentVersion;
	String updateURL;
	Ini update;

	/**
	 * Constructs the Class for use.
	 * @param currentVersion - Version information to check against.
	 * @param updateURL - URL at which the Ini files with update information can be found.
	 */
	public CheckForUpdates(String currentVersion, String updateURL) {
		this.currentVersion = currentVersion;
		this.updateURL = updateURL;
	}

	/**
	 * Loads the version file from the update URL passed to the Class when it is created.
	 * The file is parsed by {@link net.gardelor.io.Ini}.
	 * @throws IOException - Thrown if there is an IOException reading or parsing the file.
	 */
	public void downloadVersionData() throws IOException {
		// A new Ini is assigned before reading, so if readIni throws, update is no longer null and
		// the null checks in the other methods pass; callers should run verifyVersionData before
		// relying on the data.
		update = new Ini();
		update.readIni(FileUtil.getFileSpecificBufferedReader(updateURL));
	}

	/**
	 * Checks the validity of the data downloaded by {@link #downloadVersionData()}: the
	 * "Program" section must exist and contain "CurrentVersion", "Site" and "Message".
	 * @throws IOException - Thrown if the data is invalid.
	 * @throws IllegalArgumentException if Version data has not been downloaded.
	 */
	public void verifyVersionData() throws IOException {

		// update stays null until downloadVersionData has been called at least once.
		if(update == null) throw new IllegalArgumentException("Version data must be downloaded first!");

		if(update.getSection("Program") == null)
			throw new IOException("Ini section \"Program\" not found.");

		// All three attributes are required because isMatch and the dialog read them without their
		// own null checks.
		if(update.getSectionAttribute("Program", "CurrentVersion") == null ||
			update.getSectionAttribute("Program", "Site") == null ||
			update.getSectionAttribute("Program", "Message") == null)
		{
			throw new IOException("Ini attribute not found.");
		}
	}

	/**
	 * Checks to see whether or not the local version information supplied to the Class matches
	 * the remote version information downloaded by {@link #downloadVersionData()}.
	 * @return true if the local and remote version information match, false otherwise.
	 * @throws IllegalArgumentException if Version data has not been downloaded.
	 */
	public boolean isMatch() {
		if(update == null) throw new IllegalArgumentException("Version data must be downloaded first!");
		try {
			// equals is called on the remote value, so a null local version gives false, while a
			// missing remote attribute raises the NullPointerException caught below.
			return update.getSectionAttribute("Program", "CurrentVersion").equals(currentVersion);
		}catch(NullPointerException e) {
			throw new IllegalArgumentException("NullPointer! Data should have already been verified to prevent this.");
		}
	}

	/**
	 * Retrieves the Ini file with update information.
	 * @return update file.
	 * @throws IllegalArgumentException if Version data has not been downloaded.
	 */
	public Ini getIni() {
		if(update == null) throw new IllegalArgumentException("Version data must be downloaded first!");
		return update;
	}

	// Test Method
	public static final void main(String[] args) {
		// Only constructs the object; nothing is downloaded until downloadVersionData is called.
		new CheckForUpdates("2.0-RC2",
			"http://update.example/versions.ini");
	}


}
