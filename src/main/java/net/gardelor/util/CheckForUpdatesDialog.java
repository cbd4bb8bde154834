package net.gardelor.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.gardelor.io.Ini;

/**
 * A simple GardeLor window used by {@link net.gardelor.util.CheckForUpdates} to display the
 * status of a check for updates to the user.
 * <p>
 * This class serves as a good example neccessary code neccessary to use {@link net.gardelor.util.CheckForUpdates}
 * in a user interface.
 */
public class CheckForUpdatesDialog extends JFrame implements Runnable
{

	String currentVersion;
	String updateURL;
	JTextArea message;

	/**
	 * Constructor for the CheckForUpdatesDialog class.
	 * @param currentVersion - Local version information.
	 * @param updateURL - URL at which the Ini files with update information can be found.
	 */
	public CheckForUpdatesDialog(String currentVersion, String updateURL) {
		this.currentVersion = currentVersion;
		this.updateURL = updateURL;

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		message = new JTextArea();
		JScrollPane messageScroller = new JScrollPane();
		messageScroller.getViewport().add(message);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		panel.add(messageScroller, BorderLayout.NORTH);
		// Set before pack so the frame is sized around a 300 by 150 text area.
		messageScroller.setPreferredSize(new Dimension(300, 150));
		JButton close = new JButton("Close");
		JPanel buttons = new JPanel();
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { kill(); }
		});
		buttons.add(close);
		panel.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(panel);
		pack();
		setResizable(false);
		setTitle("Checking for updates...");
		// Centres the frame; e.g. a screen width of 1024 and a frame width of 320 give (1024 -
		// 320) / 2 = 352.
		int fw = (int)((Toolkit.getDefaultToolkit().getScreenSize().width - getWidth()) / 2.0);
		int fh = (int)((Toolkit.getDefaultToolkit().getScreenSize().height - getHeight()) / 2.0);
		// A frame larger than the screen would get a negative offset; clamping keeps its top-left
		// corner on screen.
		if(fw < 0) fw = 0;
		if(fh < 0) fh = 0;
		setLocation(fw, fh);
	}

	/**
	 * Initialises the download/verification/version-update process.
	 */
	public void startCheck() {
		// The download and the two-second pause in run happen on this new thread rather than the
		// calling one.
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Appends the passed string to {@link #message} followed by a carage return to the
	 * display used by this class.
	 * @param text - Text to display.
	 */
	private void println(String text) {
		// Replaces the whole text on every call, so each append costs time in proportion to the
		// text already shown.
		message.setText(message.getText() + text + "\n");
	}

	/**
	 * See {@link #println(String)}.  This method is identical, except that it does not append
	 * the carage return to the display.
	 * @param text - Text to display.
	 */
	private void print(String text) {
		message.setText(message.getText() + text);
	}

	/** Runs the download/verification/version-update process. */
	public void run() {

		CheckForUpdates updater = new CheckForUpdates(currentVersion, updateURL);

		print("Fetching latest version file...  ");
		try {
			updater.downloadVersionData();
		} catch (IOException e) {
			println("error.");
			println(e.toString());
			System.err.println(e.getMessage());
			e.printStackTrace(System.err);
			println("Version can not be checked at this time.");
			return;
		}
		println("done.");

		print("Verifying data file...  ");
		try {
			updater.verifyVersionData();
		} catch (IOException e) {
			println("fail");
			println(e.getMessage());
			println("Version can not be checked at this time.");
			return;
		}
		println("file ok.");

		println("Comparing Version...\n");

		// Gives the user time to read the progress lines before they are cleared; an interrupt
		// just ends the pause early.
		try{ Thread.sleep(2000); }catch(Exception e) {}
		message.setText("");

		Ini update = updater.getIni();

		// isMatch tests for exact string equality, so any difference in either direction takes the
		// else branch.
		if(updater.isMatch()) {
			println("You are currently running the latest version (" + currentVersion + ").");
		}else {
			println("A newer version (" + (update.getSectionAttribute("Program", "CurrentVersion")) +
				") is available.  You're copy (" + currentVersion + ") is now out of date.");
			println("Please visit " + (update.getSectionAttribute("Program", "Site")) + " for the latest downloads.");
			println("");
			println("Recent Changes:");
			println(update.getSectionAttribute("Program", "Message"));
		}

	}

	/** Hides the window. */
	public void kill() { this.setVisible(false); }

	// Test method
	public static final void main(String[] args) {
		CheckForUpdatesDialog d = new CheckForUpdatesDialog("2.0-RCs2",
			"http://update.example/versions.ini");
		d.setVisible(true);
		d.startCheck();
	}


}
