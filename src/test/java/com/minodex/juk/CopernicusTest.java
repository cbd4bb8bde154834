/*
 * Drives the whole application through its menus, dialogs and fields, with user.home pointed at a
 * per-test temporary folder so the settings file .copernicus.ini and saved user files land there.
 * Each test starts a fresh Copernicus, acts as a user, and checks window titles, list contents,
 * dialog messages and file contents; several dispose it and start again to check what persists.
 * Helpers wrap the Gui utility: start builds the window on the event thread, startLater returns at
 * once for starts that ask a question first, and the answer calls reply to dialogs in the order
 * they appear.
 */
package com.minodex.juk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import net.gardelor.io.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copernicus's jobs, run from its start as a user runs them, with ~ in a scratch folder.
 */
public class CopernicusTest {

    /**
     * Becomes the home folder for each test; JUnit creates it before and deletes it after every
     * test.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * The user.home value from before the test, put back in closeAll so later code sees the real
     * home again.
     */
    private String realHome;

    @Before
    public void scratchHome() {
        // Must run before any start, since the settings file that settings() reads is looked for
        // under this folder.
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void closeAll() throws Exception {
        // Gui.closeAll runs while user.home still names the scratch folder; restoring the property
        // afterwards leaves it as the test found it.
        Gui.closeAll();
        System.setProperty("user.home", realHome);
    }

    private Copernicus start() throws Exception {
        // The array lets the anonymous Runnable hand the new window back; it is read right after
        // Gui.run, which therefore has to finish the constructor before returning.
        final Copernicus[] started = new Copernicus[1];
        Gui.run(new Runnable() {
            public void run() {
                started[0] = new Copernicus();
            }
        });
        return started[0];
    }

    /** Starts Copernicus on the event thread without waiting, for a start that asks first. */
    private Copernicus[] startLater() {
        // Returns the still-empty array at once, so the test thread stays free to answer the
        // password dialog the constructor opens; started() then polls for the window.
        final Copernicus[] started = new Copernicus[1];
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                started[0] = new Copernicus();
            }
        });
        return started;
    }

    private Copernicus started(Copernicus[] started) throws Exception {
        // Polls every 50 ms with no time limit, so a constructor that never finishes hangs the
        // test.
        while (started[0] == null) {
            Thread.sleep(50);
        }
        return started[0];
    }

    private void click(Copernicus c, String path) throws Exception {
        // A path such as "Edit > Site > Delete" is split on " > " into the menu names from the bar
        // down to the item.
        Gui.click(Gui.menu(c.getJMenuBar(), path.split(" > ")));
    }

    private String settings() throws Exception {
        // Returns the whole settings file text, so tests check single keys with contains, e.g.
        // NumberRuns=1.
        return FileUtil.getContents(new File(home.getRoot(), ".copernicus.ini").getPath());
    }

    private String[] sites(Copernicus c) throws Exception {
        // Gui.idle is called first so changes queued by earlier clicks and keys are in the model
        // before it is read.
        Gui.idle();
        JList list = (JList) Gui.get(c, "siteList");
        // Reads the model, not the view, so the names returned are those the search filter leaves
        // in the list.
        String[] names = new String[list.getModel().getSize()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) list.getModel().getElementAt(i);
        }
        return names;
    }

    private JMenu recentUsers(Copernicus c) throws Exception {
        return (JMenu) Gui.get(c, "menuUsers");
    }

    private void selectSite(Copernicus c, final int index) throws Exception {
        final JList list = (JList) Gui.get(c, "siteList");
        Gui.run(new Runnable() {
            public void run() {
                // The selection changes on the event thread, which lets the list's listeners load
                // that site's logins into accList and the fields.
                list.setSelectedIndex(index);
            }
        });
    }

    private JTextField field(Copernicus c, String name) throws Exception {
        return (JTextField) Gui.get(c, name);
    }

    /** Types into the username field as a user would, which marks the user as changed. */
    private void typeUsername(Copernicus c, String text) throws Exception {
        type(c, "username", text);
    }

    private void type(Copernicus c, String name, final String text) throws Exception {
        final JTextField typed = field(c, name);
        Gui.run(new Runnable() {
            public void run() {
                typed.setText(text);
                // The key event carries VK_A, but the field content is exactly the text set above;
                // the key press is what the application reacts to as an edit.
                typed.dispatchEvent(new KeyEvent(typed, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
            }
        });
    }

    private File saveAs(Copernicus c, String name) throws Exception {
        File file = new File(home.getRoot(), name);
        // Gui.choose then picks the file in the chooser that Save As opens, inside the scratch
        // home.
        click(c, "File > Save As");
        Gui.choose(file);
        return file;
    }

    private File userFile(String name, String number) throws Exception {
        File file = new File(home.getRoot(), name);
        // Writes the document Copernicus.firstUser builds for the number, which then shows in
        // titles such as "New User 7".
        FileUtil.writeFile(file.getPath(), Copernicus.firstUser(number));
        return file;
    }

    @Test
    public void startCountsRunsLoadsPacksAndPluginAndOpensANewUser() throws Exception {
        // A first start with no settings file: the run counter becomes 1 and a new unsaved user
        // opens, hence the trailing " *" in the title.
        Copernicus c = start();
        assertTrue(settings().contains("NumberRuns=1"));
        assertTrue(settings().contains("CryptographicPlugin=com.minodex.juk.NOCPlugin"));
        assertTrue(Gui.get(c, "cryptography") instanceof NOCPlugin);
        assertEquals(8, ((JMenu) Gui.get(c, "menuLanguages")).getItemCount());
        assertEquals("Copernicus - New User 1 *", c.getTitle());
        assertEquals("[Example1, Example2]", java.util.Arrays.asList(sites(c)).toString());
        c.dispose();

        // The second start reads the settings the first one wrote and raises the counter to 2.
        start();
        assertTrue(settings().contains("NumberRuns=2"));
    }

    @Test
    public void browsingFillsTheLoginsAndStepsThroughThem() throws Exception {
        Copernicus c = start();
        // Selecting Example1 fills accList with its two logins, each labelled "site: login", and
        // shows the first login's fields.
        selectSite(c, 0);
        JComboBox logins = (JComboBox) Gui.get(c, "accList");
        assertEquals(2, logins.getItemCount());
        assertEquals("Example1: Primary Account 1", logins.getSelectedItem());
        assertEquals("user1", field(c, "username").getText());

        JButton next = (JButton) Gui.get(c, "nextAccountButton");
        // The edit to the first login is kept when stepping away: next shows user2, and a second
        // next wraps round to the first login with "changed" still in it.
        typeUsername(c, "changed");
        Gui.click(next);
        Gui.idle();
        assertEquals("user2", field(c, "username").getText());
        assertEquals("asdf", field(c, "password").getText());
        Gui.click(next);
        Gui.idle();
        assertEquals("changed", field(c, "username").getText());
    }

    @Test
    public void sitesAreCreatedRenamedDeletedButNotTheLast() throws Exception {
        final Copernicus c = start();
        click(c, "Edit > Site > Create New Site");
        // The value Gui.answer returns is the question shown, checked here against the expected
        // prompt.
        assertEquals("Please enter new site name (eg. www.hotmail.com)", Gui.answer("mysite"));
        assertEquals("[Example1, Example2, mysite]", java.util.Arrays.asList(sites(c)).toString());
        assertEquals("mysite: Main Account", ((JComboBox) Gui.get(c, "accList")).getSelectedItem());

        click(c, "Edit > Site > Rename");
        Gui.answer("renamed");
        assertEquals("[Example1, Example2, renamed]", java.util.Arrays.asList(sites(c)).toString());

        // Two deletes of the first site take the count from 3 to 2 and then to 1.
        for (int left = 2; left > 0; left--) {
            selectSite(c, 0);
            click(c, "Edit > Site > Delete");
            assertEquals(left, sites(c).length);
        }
        // With one site left, Delete refuses with a message and the list keeps its site.
        click(c, "Edit > Site > Delete");
        assertEquals("You can't delete the last Site", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        assertEquals(1, sites(c).length);

        // the right mouse button on the list opens the Site menu
        final JList list = (JList) Gui.get(c, "siteList");
        Gui.run(new Runnable() {
            public void run() {
                // The press is flagged as a popup trigger with BUTTON3 at 5,5, which is what the
                // list's mouse handling looks for.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            }
        });
        // Both menus are fetched so the full selected path from the bar down to the Site popup can
        // be rebuilt below.
        final JMenu edit = (JMenu) Gui.menu(c.getJMenuBar(), new String[] {"Edit"});
        final JMenu site = (JMenu) Gui.menu(c.getJMenuBar(), new String[] {"Edit", "Site"});
        assertTrue(site.getPopupMenu().isShowing());

        // once the right-click menu is closed, Edit > Site opens from the menu bar again
        Gui.run(new Runnable() {
            public void run() {
                // Clearing the path first is what closes the popup; the new path must name the
                // bar, each menu and each popup in turn for the submenu to show.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {c.getJMenuBar(), edit, edit.getPopupMenu(), site, site.getPopupMenu()});
            }
        });
        assertTrue(site.getPopupMenu().isShowing());
    }

    @Test
    public void loginsAreEnteredRenamedDeletedButNotTheLast() throws Exception {
        Copernicus c = start();
        // Example2 starts with two logins, so the entered account makes 3 and becomes the selected
        // one.
        selectSite(c, 1);
        JComboBox logins = (JComboBox) Gui.get(c, "accList");
        click(c, "Edit > Login > Enter New Account");
        Gui.answer("third");
        assertEquals(3, logins.getItemCount());
        assertEquals("Example2: third", logins.getSelectedItem());

        click(c, "Edit > Login > Rename");
        assertEquals("Please enter new login name", Gui.answer("3rd"));
        // The renamed entry keeps its place at index 2, the one just added.
        assertEquals("Example2: 3rd", logins.getItemAt(2));

        click(c, "Edit > Login > Delete");
        click(c, "Edit > Login > Delete");
        // Two deletes bring 3 logins down to 1; idle lets the combo box update before the count is
        // read.
        Gui.idle();
        assertEquals(1, logins.getItemCount());
        click(c, "Edit > Login > Delete");
        // The last login can't be deleted, so the count stays 1.
        assertEquals("You can't delete the last Account", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        assertEquals(1, logins.getItemCount());
    }

    @Test
    public void searchFiltersTheSitesAndEmptyShowsAll() throws Exception {
        Copernicus c = start();
        final JTextField filter = field(c, "filter");
        Gui.run(new Runnable() {
            public void run() {
                filter.setText("ple2");
                // "ple2" matches only Example2; the search runs on key release, so it is the
                // event, not setText, that filters.
                filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
        assertEquals("[Example2]", java.util.Arrays.asList(sites(c)).toString());
        Gui.run(new Runnable() {
            public void run() {
                filter.setText("");
                // Emptying the field and releasing backspace shows both sites again.
                filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
            }
        });
        assertEquals(2, sites(c).length);
    }

    @Test
    public void saveAsWritesTheUserWhoOpensAtTheNextStartAndSaveClearsTheMark() throws Exception {
        Copernicus c = start();
        // Save As writes the file, clears the change mark from the title, records the file as
        // startingUser and puts the user's name first in the recent menu.
        File file = saveAs(c, "mine.wxml");
        assertTrue(FileUtil.getContents(file.getPath()).contains("<login userid=\"Primary Account 1\""));
        assertEquals("Copernicus - New User 1", c.getTitle());
        assertTrue(settings().contains("startingUser=" + file.getPath()));
        assertEquals("New User 1", recentUsers(c).getItem(0).getText());

        selectSite(c, 0);
        typeUsername(c, "edited");
        // The password holds a quote, angle brackets, an equals sign and a space, characters XML
        // attributes must escape; the restart below checks they come back unchanged.
        type(c, "password", "P@ss=w0rd\"x>y<z q");
        assertEquals("Copernicus - New User 1 *", c.getTitle());
        click(c, "File > Save");
        Gui.idle();
        assertEquals("Copernicus - New User 1", c.getTitle());
        assertTrue(FileUtil.getContents(file.getPath()).contains("username=\"edited\""));
        c.dispose();

        c = start();
        // The next start opens startingUser, so the title is that user's, without the mark.
        assertEquals("Copernicus - New User 1", c.getTitle());
        selectSite(c, 0);
        assertEquals("P@ss=w0rd\"x>y<z q", field(c, "password").getText());

        // a Save that can't write the file keeps the mark
        assertTrue(file.delete() && file.mkdir());
        // The file was just swapped for a folder of the same name, so this Save's write fails and
        // shows an error.
        typeUsername(c, "unsaved");
        click(c, "File > Save");
        assertTrue(Gui.answer(new Integer(JOptionPane.OK_OPTION)).startsWith("Unable to save user file " + file.getPath()));
        assertEquals("Copernicus - New User 1 *", c.getTitle());
    }

    @Test
    public void openAndRecentUserLoadAndSetAsDefaultOpensAtStart() throws Exception {
        File seven = userFile("seven.wxml", "7");
        File eight = userFile("eight.wxml", "8");
        Copernicus c = start();
        click(c, "File > Open");
        // Answering No to the save question drops the new user before the chooser opens.
        assertEquals("Do you want to save the current user first?", Gui.answer(new Integer(JOptionPane.NO_OPTION)));
        Gui.choose(seven);
        assertEquals("Copernicus - New User 7", c.getTitle());
        // the opened file is saved in place, the new user before it is gone
        selectSite(c, 0);
        typeUsername(c, "in place");
        click(c, "File > Save");
        Gui.idle();
        assertTrue(FileUtil.getContents(seven.getPath()).contains("username=\"in place\""));
        click(c, "File > Open");
        Gui.choose(eight);
        assertEquals("Copernicus - New User 8", c.getTitle());

        // The recent menu item is labelled with the user's display name, here New User 7.
        click(c, "File > Recent User > New User 7");
        Gui.idle();
        assertEquals("Copernicus - New User 7", c.getTitle());
        // Set as default makes seven.wxml the user opened at the next start, though eight.wxml was
        // opened last.
        click(c, "Edit > User > Set as default");
        Gui.idle();
        c.dispose();

        c = start();
        assertEquals("Copernicus - New User 7", c.getTitle());
        // Two files were opened, so the recent menu holds two entries.
        assertEquals(2, recentUsers(c).getItemCount());
    }

    @Test
    public void anEncryptedUserReopensOnlyWithItsPassword() throws Exception {
        Copernicus c = start();
        File file = saveAs(c, "secret.wxml");
        JCheckBoxMenuItem encryption = (JCheckBoxMenuItem) Gui.get(c, "mUseEncryption");
        click(c, "Edit > User > Use Encryption");
        Gui.answer("pw");
        Gui.answer("typo");
        // Use Encryption asks for the password twice; a mismatch reports it and leaves the check
        // box off.
        assertEquals("Password mis-match.", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        assertFalse(encryption.isSelected());

        click(c, "Edit > User > Use Encryption");
        Gui.answer("pw");
        Gui.answer("pw");
        assertTrue(encryption.isSelected());
        click(c, "File > Save");
        Gui.idle();
        String saved = FileUtil.getContents(file.getPath());
        // The encrypted file begins with three header lines, a title, the plugin class name and
        // 1.0, and the site names after them are not readable as plain text.
        assertTrue(saved.startsWith("Copernicus Encrypted User File\ncom.minodex.juk.NOCPlugin\n1.0\n"));
        assertFalse(saved.contains("Example1"));
        c.dispose();

        // The constructor opens the password dialog for the default user, so the start must not be
        // waited for: startLater, then answer, then started.
        Copernicus[] starting = startLater();
        assertEquals("The file secret.wxml appears to be encrypted.  Please enter a password.", Gui.answer("wrong"));
        assertEquals("Sorry, incorrect password", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        c = started(starting);
        // A wrong password leaves Copernicus running with no user loaded.
        assertEquals("Copernicus - (no user loaded)", c.getTitle());
        c.dispose();

        starting = startLater();
        Gui.answer("pw");
        c = started(starting);
        assertEquals("[Example1, Example2]", java.util.Arrays.asList(sites(c)).toString());
        click(c, "Edit > User > Change Password");
        // Change Password asks for the old password and then the new one twice.
        assertEquals("Please enter old password", Gui.answer("pw"));
        Gui.answer("new");
        Gui.answer("new");
        click(c, "File > Save");
        Gui.idle();
        c.dispose();

        starting = startLater();
        Gui.answer("new");
        c = started(starting);
        // After the save only the new password opens the file.
        assertEquals("Copernicus - New User 1", c.getTitle());
    }

    @Test
    public void displayNameChangesAndDeleteTakesTheUserOffTheRecentList() throws Exception {
        Copernicus c = start();
        File file = saveAs(c, "named.wxml");
        click(c, "Edit > User > Change Display Name");
        // The display name goes into the title, the settings key user_<path>_name and the recent
        // menu.
        assertEquals("Please enter a new Username", Gui.answer("Alice"));
        assertEquals("Copernicus - Alice", c.getTitle());
        assertTrue(settings().contains("user_" + file.getPath() + "_name=Alice"));
        assertEquals("Alice", recentUsers(c).getItem(0).getText());

        click(c, "Edit > User > Delete");
        // Answering No after Delete still removes the user from the window, the recent list and
        // the settings, so the next start opens none.
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        assertEquals("Copernicus - (no user loaded)", c.getTitle());
        assertEquals(0, recentUsers(c).getItemCount());
        assertFalse(settings().contains("_name=Alice"));
        c.dispose();

        c = start();
        assertEquals("Copernicus - (no user loaded)", c.getTitle());
        assertEquals(0, recentUsers(c).getItemCount());
    }

    @Test
    public void exportWritesCopiesAndImportMergesSitesAndACorruptFileSaysSo() throws Exception {
        Copernicus c = start();
        saveAs(c, "base.wxml");
        File encrypted = new File(home.getRoot(), "encrypted.wxml");
        click(c, "File > Export");
        Gui.choose(encrypted);
        // Yes to encryption is followed by the password twice, and the exported file carries the
        // encrypted header.
        assertEquals("Export with encryption?", Gui.answer(new Integer(JOptionPane.YES_OPTION)));
        Gui.answer("pw");
        Gui.answer("pw");
        assertTrue(FileUtil.getContents(encrypted.getPath()).startsWith("Copernicus Encrypted User File"));
        File plain = new File(home.getRoot(), "plain.wxml");
        click(c, "File > Export");
        Gui.choose(plain);
        // No writes a plain copy with the site names readable.
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        assertTrue(FileUtil.getContents(plain.getPath()).contains("Example1"));
        // a plain copy of an encrypted user opens plain, and an edit to it saves
        click(c, "Edit > User > Use Encryption");
        Gui.answer("pw");
        Gui.answer("pw");
        File copy = new File(home.getRoot(), "copy.wxml");
        click(c, "File > Export");
        Gui.choose(copy);
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        // With encryption switched on, a plain export asks for the user's password once more
        // before writing copy.wxml.
        Gui.answer("pw");
        click(c, "File > Open");
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        Gui.choose(copy);
        // The plain copy opens with encryption off, and Save writes the edit back to it in plain
        // text.
        assertFalse(((JCheckBoxMenuItem) Gui.get(c, "mUseEncryption")).isSelected());
        selectSite(c, 0);
        type(c, "password", "copied");
        click(c, "File > Save");
        Gui.idle();
        assertTrue(FileUtil.getContents(copy.getPath()).contains("copied"));

        File other = new File(home.getRoot(), "other.wxml");
        // other.wxml shares Example1 with the current user but has Imported in place of Example2
        // and imported in place of user1.
        FileUtil.writeFile(other.getPath(), Copernicus.firstUser("2").replaceAll("Example2", "Imported").replaceAll("user1", "imported"));
        click(c, "File > Import");
        Gui.choose(other);
        // Answering No to the clash keeps the current Example1, Imported is still added, and the
        // user is marked as changed.
        assertTrue(Gui.answer("No").startsWith("The site: \"Example1\" that you are about to import already exists"));
        assertEquals("[Example1, Example2, Imported]", java.util.Arrays.asList(sites(c)).toString());
        assertEquals("Copernicus - New User 1 *", c.getTitle());
        selectSite(c, 1);
        selectSite(c, 0);
        // Selecting another site and then Example1 again reloads the fields, so username shows the
        // login that was kept.
        assertEquals("user1", field(c, "username").getText());

        click(c, "File > Import");
        Gui.choose(other);
        // Yes to All replaces the clashing Example1, so its first login now has username imported.
        Gui.answer("Yes to All");
        assertEquals("[Example1, Example2, Imported]", java.util.Arrays.asList(sites(c)).toString());
        selectSite(c, 1);
        selectSite(c, 0);
        assertEquals("imported", field(c, "username").getText());

        File corrupt = new File(home.getRoot(), "corrupt.wxml");
        // A truncated tag makes the import report a corrupt data structure, with the file's path
        // in the message.
        FileUtil.writeFile(corrupt.getPath(), "<dpass username");
        click(c, "File > Import");
        Gui.choose(corrupt);
        String message = Gui.answer(new Integer(JOptionPane.OK_OPTION));
        assertTrue(message, message.startsWith("The data structure within the user file " + corrupt.getPath() + " appears to be corrupt."));

        // a file with no user in it is a bad file, for Import and for Open
        File text = new File(home.getRoot(), "text.txt");
        FileUtil.writeFile(text.getPath(), "just some words");
        click(c, "File > Import");
        Gui.choose(text);
        assertEquals("Error Reading File: " + text.getPath() + ". Probable bad file (missing or unavailible)", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        click(c, "File > Open");
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        Gui.choose(text);
        assertEquals("Error Reading File: " + text.getPath() + ". Probable bad file (missing or unavailible)", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        // The failed Open has already let go of the previous user, so none is loaded.
        assertEquals("Copernicus - (no user loaded)", c.getTitle());
    }

    @Test
    public void closeAsksToSaveAndTheCloseBoxCanBeCancelled() throws Exception {
        Copernicus c = start();
        File file = saveAs(c, "closing.wxml");
        selectSite(c, 0);
        typeUsername(c, "kept");
        click(c, "File > Close");
        // Yes saves before closing, so the file holds "kept" and no user remains loaded.
        assertEquals("Do you want to save the current user first?", Gui.answer(new Integer(JOptionPane.YES_OPTION)));
        assertEquals("Copernicus - (no user loaded)", c.getTitle());
        assertTrue(FileUtil.getContents(file.getPath()).contains("username=\"kept\""));
        c.dispose();

        final Copernicus reopened = start();
        selectSite(reopened, 0);
        typeUsername(reopened, "unsaved");
        // The closing event is posted with invokeLater and not run through Gui.run, since the save
        // question blocks the event thread until the test answers it.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                reopened.dispatchEvent(new WindowEvent(reopened, WindowEvent.WINDOW_CLOSING));
            }
        });
        Gui.answer(new Integer(JOptionPane.CANCEL_OPTION));
        // Cancel keeps the window open with its user.
        assertTrue(reopened.isShowing());

        // closing the question keeps the user, and so does a new user's cancelled Save As
        click(reopened, "File > Close");
        // Closing the dialog without a choice leaves the user and its mark.
        Gui.answer(new Integer(JOptionPane.CLOSED_OPTION));
        assertEquals("Copernicus - New User 1 *", reopened.getTitle());
        click(reopened, "File > New");
        // New, declining to save, gives an unsaved user with no file, so Yes on the next Close
        // opens Save As, and cancelling the chooser keeps the mark.
        Gui.answer(new Integer(JOptionPane.NO_OPTION));
        click(reopened, "File > Close");
        Gui.answer(new Integer(JOptionPane.YES_OPTION));
        Gui.cancel();
        assertTrue(reopened.getTitle(), reopened.getTitle().endsWith(" *"));
    }

    @Test
    public void optionsAreStoredForTheNextStart() throws Exception {
        Copernicus c = start();
        // Both options only take effect after a restart, each announced by a message that is
        // answered with OK.
        click(c, "Options > Hide Languages");
        assertEquals("This setting will take effect after you restart Copernicus.", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        click(c, "Options > Use System Look and Feel");
        Gui.answer(new Integer(JOptionPane.OK_OPTION));
        assertTrue(settings().contains("HideLanguageBar=true"));
        assertTrue(settings().contains("UseSystemLAF=true"));
        c.dispose();

        c = start();
        // On the next start the language menu is hidden.
        assertFalse(((JMenu) Gui.get(c, "menuLanguages")).isVisible());
    }

    @Test
    public void aLanguageRetitlesTheWindowAndIsStored() throws Exception {
        Copernicus c = start();
        click(c, "Language > DEU");
        // Choosing DEU relabels the menus, labels and buttons at once and stores language=DEU, so
        // the next start comes up in German.
        Gui.idle();
        assertEquals("Datei", c.getJMenuBar().getMenu(0).getText());
        assertTrue(shows(c.getContentPane(), " Benutzername: "));
        assertTrue(shows(c.getContentPane(), "Neue Seite anlegen"));
        assertTrue(settings().contains("language=DEU"));
        c.dispose();

        c = start();
        assertEquals("Datei", c.getJMenuBar().getMenu(0).getText());
    }

    /** Whether a label or button in the container shows the text. */
    private boolean shows(java.awt.Container container, String text) {
        // Walks the component tree depth first: a label or button matches on its text, and any
        // other container is searched through its children.
        for (int i = 0; i < container.getComponentCount(); i++) {
            java.awt.Component child = container.getComponent(i);
            if (child instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) child).getText())
                    || child instanceof JButton && text.equals(((JButton) child).getText())
                    || child instanceof java.awt.Container && shows((java.awt.Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void helpWithoutABrowserSaysWhereToGoAndAboutShowsTheTankBox() throws Exception {
        Copernicus c = start();
        click(c, "Help > Help");
        // With no browser started, Help and Web Site show where to go in a message instead.
        assertEquals("Please visit http://vault-software.example/copernicus/ to access the user documentation.", Gui.answer(new Integer(JOptionPane.OK_OPTION)));
        click(c, "Help > Web Site");
        assertEquals("http://vault-software.example/copernicus/", Gui.answer(new Integer(JOptionPane.OK_OPTION)));

        click(c, "Help > About");
        Gui.idle();
        Frame shown = null;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // The About box is found among all showing frames by its title.
            if (windows[i] instanceof Frame && windows[i].isShowing() && "Tank Software".equals(((Frame) windows[i]).getTitle())) {
                shown = (Frame) windows[i];
            }
        }
        assertTrue(shown != null);

        // the arrow keys reach the OK button, which holds the focus, and turn the gun
        Object tank = Gui.get(c, "willTankPanel");
        // The angle is read before the key so the check is relative: one left-arrow release adds
        // 3.
        int angle = ((Integer) Gui.get(tank, "angle")).intValue();
        final JButton ok = (JButton) Gui.search(shown, JButton.class);
        Gui.run(new Runnable() {
            public void run() {
                ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
            }
        });
        assertEquals(angle + 3, ((Integer) Gui.get(tank, "angle")).intValue());
    }

    @Test
    public void outputLangWritesEveryRegisteredString() throws Exception {
        File folder = home.newFolder("run");
        // Runs Copernicus in a separate JVM with OUTPUT_LANG set, the test's classpath, home in
        // the scratch folder and the working directory run, so Lang-sync.ini lands in that folder
        // and all console output in out.txt.
        Process copernicus = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Duser.home=" + home.getRoot(), "-DOUTPUT_LANG=true", "-cp", System.getProperty("java.class.path"),
                "com.minodex.juk.Copernicus").directory(folder).redirectErrorStream(true)
                .redirectOutput(new File(home.getRoot(), "out.txt")).start();
        File sync = new File(folder, "Lang-sync.ini");
        try {
            // Waits up to 300 tries of 100 ms, 30 seconds, for the file to appear, then 500 ms
            // more for the write to finish; the process is killed either way.
            for (int tries = 0; tries < 300 && !sync.exists(); tries++) {
                Thread.sleep(100);
            }
            Thread.sleep(500);
        } finally {
            copernicus.destroy();
        }
        String written = FileUtil.getContents(sync.getPath());
        // The file holds each string under its language section, e.g. the DEU translation of
        // Recent User between braces.
        assertTrue(written.contains("[DEU]"));
        assertTrue(written.contains("Recent User={\nLetzte Benutzer\n}"));
        assertTrue(written.contains("Sorry, incorrect password"));
    }
}
