/*
 * A Swing window for keeping password records in user files: each file holds a "dpass" root, whose
 * "site" sections each hold "login" sections with userid, username, pass and comment attributes.
 * The constructor loads language packs, reads or creates the settings ini, loads a CryptoPlugin by
 * class name, builds the menus and a split pane (a filtered, sorted site list on the left, a login
 * editor on the right), then opens the default user or a template user. The fields currentUser,
 * sites, selSite/selLogin and lastSite/lastLogin hold the shared state, and saveConfirm is the
 * unsaved-changes flag shown by " *" in the title. Calls must keep this order: resortSiteList
 * before refreshSiteList, refreshLoginList before refreshCurrentLogin, and closeUser before
 * currentUser is replaced. Files are read by readUser, which decrypts and checks a password hash
 * when the encrypted header is present, and written by saveCurrentUser.
 */
package com.minodex.juk;

import com.minodex.util.WillTank;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.gardelor.io.FileUtil;
import net.gardelor.io.Ini;
import net.gardelor.io.IniSection;
import net.gardelor.io.SunFileFilter;
import net.gardelor.io.WXML;
import net.gardelor.io.WXMLSection;
import net.gardelor.layout.XYLayout;
import net.gardelor.protocol.Hashing;
import net.gardelor.protocol.LingualString;
import net.gardelor.protocol.MultiLingual;
import net.gardelor.util.BrowserLauncher;
import net.gardelor.util.CheckForUpdatesDialog;
import net.gardelor.util.UIUtil;

/**
 * A simple database to store different website passwords, usernames, and comments in a WXML formated xml document
 **/
public class Copernicus extends JFrame {

    // Constants
    public static final String PROGRAM_NAME = "Copernicus";
    public static final String VERSION_NUMBER = "2.0.1";
    public static final String DATE_CREATED = "05 April 2002";
    public static final String DATE_UPDATED = "06 July 2004";
    public static final String AUTHOR = "Jane Example";
    public static final String WEBSITE = "http://vault-software.example/copernicus/";
    /**
     * One panel shared by every window, built from the program name, version, update date and
     * website; the constructor calls startDialog on it and Help > About calls showDialog.
     */
    private static WillTank willTankPanel = new WillTank(
            PROGRAM_NAME,
            VERSION_NUMBER,
            DATE_UPDATED,
            WEBSITE
    );

    /**
     * Looked up first as baseDirectory plus this name, and baseDirectory is still "" at that
     * point, so the lookup is relative to the working directory; the fallback is a dotted copy in
     * the home directory, e.g. "/home/u/.copernicus.ini".
     */
    private static final String INI_FILE_NAME = "copernicus.ini";
    private static final String pname = "copernicus";

    /**
     * Passed to UIUtil.setDefaultLAF before the stored look and feel is applied, so it serves as
     * the "default" choice.
     */
    private static final String defaultLAF = "com.incors.plaf.kunststoff.KunststoffLookAndFeel";
    
    //Enviroment Variables
    public static final boolean DEBUG = System.getProperty("DEBUG", "false").equalsIgnoreCase("true");

    //Lingual Strings
    private static final LingualString SAVE_CURRENT = new LingualString("Do you want to save the current user first?");
    private static final LingualString VISIT_FOR_HELP = new LingualString("Please visit http://vault-software.example/copernicus/ to access the user documentation.");
    private static final LingualString NEW_SITE_NAME = new LingualString("Please enter new site name (eg. www.hotmail.com)");
    private static final LingualString NEW_LOGIN_NAME = new LingualString("Please enter new login name");
    private static final LingualString CANT_DELETE_LAST_SITE = new LingualString("You can't delete the last Site");
    private static final LingualString CANT_DELETE_LAST_ACCOUNT = new LingualString("You can't delete the last Account");
    private static final LingualString NEW_LOGIN_TITLE = new LingualString("Please the title for your login (eg. \"secondary account\")");
    /**
     * Placeholders such as %filename% are filled by LingualString.parse; callers pass the argument
     * array in the same order as the placeholders appear in the message text.
     */
    private static final LingualString ERROR_READING_FILE_LOAD = new LingualString("Error Reading File: %filename%. Probable bad file (missing or unavailible)");
    private static final LingualString INCORRECT_PASSWORD = new LingualString("Sorry, incorrect password");
    private static final LingualString ENTER_PASSWORD = new LingualString("Please enter password");
    private static final LingualString REENTER_PASSWORD = new LingualString("Please re-enter password");
    private static final LingualString PASSWORD_MIS_MATCH = new LingualString("Password mis-match.");
    private static final LingualString NEW_USERNAME = new LingualString("Please enter a new Username");
    private static final LingualString USER_EXISTS_LOADING = new LingualString("User exists, proceeding to load.");
    private static final LingualString SITE_DELETED = new LingualString("Site Deleted");
    private static final LingualString EXPORT_ENCRYPTION = new LingualString("Export with encryption?");
    private static final LingualString APPEARS_ENCRYPED_PLEASE_ENTER = new LingualString("The file %filename% appears to be encrypted.  Please enter a password.");
    private static final LingualString SETTINGS_UNABLE = new LingualString("Unable to load stored settings from disk.");
    private static final LingualString UNABLE_TO_SAVE = new LingualString("Unable to save user file %filename% to disk.\n   %errormessage%.");
    private static final LingualString XML_PARSING_ERROR = new LingualString("The data structure within the user file %filename% appears to be corrupt.\nPlease open this file in a text edtior to inspect, or get help with Copernicus.\n%errormessage%");
    private static final LingualString ERROR_READING_FILE = new LingualString("Error Reading File: %filename%. Probable bad file (missing or unavailible).\n%errormessage% ");
    private static final LingualString DECRYPTION_FILE_ERROR = new LingualString("Error decrypting file %filename%.\n%errormessage%.");
    private static final LingualString ENCRYPTION_FILE_ERROR = new LingualString("Error encrypting file %filename%.\n%errormessage%.");
    private static final LingualString PLUGIN_LOAD_ERROR = new LingualString("Unable to load specified cryptographic plugin: %name%.  Please ensure it is installed correctly.\n%errormessage% ");
    private static final LingualString HASHING_ERROR = new LingualString("Error hashing. %errormessage% ");
    private static final LingualString INI_SAVE_ERROR = new LingualString("Unable to save ini file: %filename%.\n %errormessage%");
    private static final LingualString CRYPTO_PLUGIN_VERSION_WARNING = new LingualString("Warning: Different cryptography version used in file.\nFile uses %cryptoclass% version %version%\nLoaded plugin is version: %loadedversion%.\nThis may not be a problem, but please check your file if it does load before saving it.");
    private static final LingualString DO_YOU_WANT_APPLY = new LingualString("Do you want to apply changes to the current login first?");
    /**
     * Holds the website address itself, so when no browser can be launched showProgramURL shows
     * the address as the message text.
     */
    private static final LingualString WEBSITE_URL = new LingualString(WEBSITE);
    private static final LingualString EFFECT_AFTER_RESTART = new LingualString("This setting will take effect after you restart Copernicus.");
    private static final LingualString CANT_OVERWRITE_CURRENT = new LingualString("Sorry, you can't overwrite the currently loaded user file.");
    private static final LingualString IMPORT_EXISTS = new LingualString("The site: \"%sitename%\" that you are about to import already exists for the current user.\nDo you wish to overwrite it with the imported one?");
    
    /**
     * Passed to lingual.register in the constructor only after every language pack has loaded, so
     * a new message constant must be added here to take part in that registration.
     */
    private static final LingualString[] stringTable = {
        SAVE_CURRENT,
        VISIT_FOR_HELP,
        NEW_SITE_NAME,
        NEW_LOGIN_NAME,
        CANT_DELETE_LAST_SITE,
        CANT_DELETE_LAST_ACCOUNT,
        NEW_LOGIN_TITLE,
        ERROR_READING_FILE_LOAD,
        INCORRECT_PASSWORD,
        ENTER_PASSWORD,
        REENTER_PASSWORD,
        PASSWORD_MIS_MATCH,
        NEW_USERNAME,
        USER_EXISTS_LOADING,
        SITE_DELETED,
        EXPORT_ENCRYPTION,
        APPEARS_ENCRYPED_PLEASE_ENTER,
        SETTINGS_UNABLE,
        SETTINGS_UNABLE,
        UNABLE_TO_SAVE,
        XML_PARSING_ERROR,
        ERROR_READING_FILE,
        DECRYPTION_FILE_ERROR,
        ENCRYPTION_FILE_ERROR,
        PLUGIN_LOAD_ERROR,
        HASHING_ERROR,
        INI_SAVE_ERROR,
        CRYPTO_PLUGIN_VERSION_WARNING,
        DO_YOU_WANT_APPLY,
        WEBSITE_URL,
        EFFECT_AFTER_RESTART,
        CANT_OVERWRITE_CURRENT,
        IMPORT_EXISTS
    };
    
    /**
     * Class-path resources loaded in this order at startup; a pack that is absent is reported on
     * stderr and skipped, so startup continues with the rest.
     */
    private static final String[] includedLangPacks = {
        "data/langpack/Copernicus-ENG.ini",
        "data/langpack/Copernicus-DEU.ini",
        "data/langpack/Copernicus-TUR.ini",
        "data/langpack/Copernicus-ESP.ini",
        "data/langpack/Copernicus-CHN.ini",
        "data/langpack/Copernicus-CAT.ini",
        "data/langpack/Copernicus-ITA.ini",
        "data/langpack/Copernicus-FIN.ini",
    };
    
    //component menus
    private SunFileFilter wxmlFilter;
    /**
     * Starting path for the file choosers in Open, Import and Save As; set to the home directory
     * at the end of the constructor and replaced by each file the user picks.
     */
    private String lastLoadedFile = null; //last loaded file name for use with the file chooser filename method
    private int menulimit = 20;
    /**
     * logout disables every entry and reloadCurrentUser enables every entry; it holds the Save,
     * Save As, Export, Import and Close items and the User, Site and Login submenus.
     */
    private List componentEnableList = new LinkedList();  //JComponents in here are enabled on login and disabled on log out
    
    /**
     * Emptied and rebuilt by populateUsersList each time the recent-user data changes.
     */
    private JMenu menuUsers;
    private XYLayout xYLayout1 = new XYLayout();
    private JMenu menuLanguages;
    /**
     * Empty while the settings file is located, then set to the absolute working directory plus
     * "/" later in the constructor.
     */
    private String baseDirectory = "";
    /**
     * User file names in the order of the userN keys read from the ini; the recent-user menu is
     * built from this list.
     */
    private List users = new ArrayList();
    /**
     * Maps a display name to its file name, so a clicked recent-user item can be turned back into
     * a file; display names are keys, so a later entry with the same name replaces the earlier
     * mapping.
     */
    private HashMap users_name = new HashMap();
    /**
     * Maps a file name to its display name; populateUsersList uses it as the menu label and falls
     * back to the file name when there is none.
     */
    private HashMap users_filename = new HashMap();
    /**
     * All settings live here in memory; a change reaches disk only when saveIni rewrites the whole
     * file.
     */
    private Ini mainIni;
    /**
     * The open user's document, or null when no user is loaded; its "dpass" subsection holds the
     * "site" sections.
     */
    private WXML currentUser;
    /**
     * currentSite and currentLogin serve the lookupLogin and saveLogin_actionPerformed path, while
     * the visible site list and editor work through lastSite and lastLogin; logout sets all of
     * them to null.
     */
    private WXMLSection currentSite;
    private WXMLSection currentLogin;
    /**
     * The file that Save writes to; it is null for a template user that has never been saved and
     * after logout.
     */
    private String currentUserFileName;
    /**
     * The highest userN index seen so far; it is incremented before a new user is created or
     * registered, so the new key does not reuse an existing index.
     */
    private int lastUser = 0;
    private WXMLSection[] currentSortedSites;
    
    /**
     * siteNameText, loginNameText, usernameText, passwordText and commentText feed lookupLogin,
     * createNewSite, checkLoginChanged and saveCurrentLogin(WXMLSection, boolean); the editor
     * placed in the window uses the username, password and comment fields declared further down.
     */
    private JTextField siteNameText = new JTextField();
    private JButton lookup = new JButton();
    private JTextField loginNameText = new JTextField(11);
    private JLabel loginLabel = new JLabel();
    
    private JTextField usernameText = new JTextField(25);
    private JLabel usernameLabel = new JLabel();
    private JTextField passwordText = new JTextField(25);
    private JLabel passwordLabel = new JLabel();
    
    private JLabel commentLabel = new JLabel();
    private JScrollPane commentTextScrollPane = new JScrollPane();
    private JTextArea commentText = new JTextArea();
    private JMenuItem menuCreateNewUser;
    private JMenuItem menuLogout = new JMenuItem();
    private JMenuItem menuItemSave;
    
    /**
     * Built once in the constructor; logout removes it from the content pane and reloadCurrentUser
     * puts it back.
     */
    private JSplitPane split;
    private int searchNum = 0;
    /**
     * Set to the file name by loadUser and addUserToRecentList.
     */
    private String currentUserFile = "";
    
    /**
     * Shows the names from sites in the same order, so a list index is also an index into sites.
     */
    private JList siteList;  
    /**
     * The search text; resortSiteList keeps only the sites whose name contains it, ignoring case.
     */
    private JTextField filter;
    /**
     * Steps through the logins of the selected site; refreshLoginList enables it only when the
     * site has more than one login.
     */
    private JButton nextAccountButton;
    /**
     * Mirrors the "encrypted" attribute of the open user and decides whether Save encrypts.
     */
    private JCheckBoxMenuItem mUseEncryption;
    private JCheckBoxMenuItem mUseLanguages;
    private JCheckBoxMenuItem mUseSysLAF;

    /**
     * The editor fields; saveCurrentLogin copies their text back into lastLogin, and any key press
     * in them marks the user as changed.
     */
    private JTextField username;
    private JTextField password;
    private JTextArea comment;
    /**
     * The login sections of lastSite in document order; an index here matches the same index in
     * accList.
     */
    private WXMLSection[] logins;
    /**
     * The login shown in the editor; refreshCurrentLogin writes the edits back into it before it
     * loads a different login, so typed changes are not lost when the selection moves.
     */
    private WXMLSection lastLogin;
    /**
     * The selected site; it is used by the login list, rename, delete and add-login actions.
     */
    private WXMLSection lastSite;
    /**
     * Items read "site: userid" and are indexed the same way as logins.
     */
    private JComboBox accList;
    
    /**
     * Index into sites; refreshSiteList resets it to -1, so the next list selection always counts
     * as a change in siteSelected.
     */
    int selSite = -1;
    /**
     * Index into logins; it is reset to 0 whenever a different site is selected.
     */
    int selLogin = 0;

    private MultiLingual lingual;

    /**
     * True for a template user that has no file yet, which makes Save go through Save As.
     */
    private boolean newuser = false; //if current file was just added in this run

    /**
     * Set by saveNeeded and cleared by saveNotNeeded or closeUser; closeUser asks whether to save
     * only while it is true.
     */
    private boolean saveConfirm = false; //if save should we asked upon deletion of user

    /**
     * Reused by saveCurrentUser to encrypt without asking again, and compared by
     * confirmOldPassword; it is null while the user is not encrypted.
     */
    private String currentPassword=null; //Save the current password user is logged in with.  This is used to save the user at a later stage using the same password

    /**
     * Stays null if the configured plugin class cannot be loaded; in that case readUser reports a
     * plugin load error for encrypted files.
     */
    private CryptoPlugin cryptography = null; //the cryptographic plugin for encryption.  This is loaded on startup

    /**
     * The sorted and filtered view of the user's sites, rebuilt by resortSiteList; siteList and
     * selSite both index into it.
     */
    WXMLSection[] sites;


    /**
     * Setup order matters: languages come first so every registered component can be translated,
     * settings come before the look and feel and the plugin, the components are built, then logout
     * empties the window until loadUser or newUser fills it.
     */
    public Copernicus() {
        //Initialise lingual
        lingual = new MultiLingual("ENG");
        //load up included language packs
        for(int i=0;i<includedLangPacks.length;i++) {
            try {
                // getResource returns null when a pack is absent from the class path; the catch
                // below reports that case by its resource name.
                lingual.loadPack(FileUtil.getBufferedReader(getClass().getClassLoader().getResource(includedLangPacks[i])));
                
            } catch(NullPointerException e) {
                System.err.println("Included lingual pack ("+includedLangPacks[i]+") missing!");
                e.printStackTrace(System.err);
            } catch (IOException e) {
                e.printStackTrace(System.err);
                
            }
        }
        
        //and any other packs in ~/.langpack/
        if(new File(System.getProperty("user.home")+File.separator+".langpack/").isDirectory()) {
            try {
                // Packs in the user's home ".langpack" folder are loaded after the built-in ones,
                // and any error in them is reported without stopping startup.
                lingual.loadDirectory(System.getProperty("user.home")+File.separator+".langpack/");
            } catch(Exception e) {
                System.err.println("Error loading lingual files from ~/.langpack/ directory");
                e.printStackTrace(System.err);
            }
        }
        // Registration waits until every pack has loaded.
        lingual.register(stringTable);


        //Load Settings

        boolean iniLoaded=false;

        // Resolves against the working directory, because baseDirectory is still empty here.
        String workingDirFileName = baseDirectory + INI_FILE_NAME;
        File workingDirFile = new File(workingDirFileName);

        // A readable ini in the working directory takes precedence over the one in the home
        // directory.
        if(workingDirFile.exists() && workingDirFile.canRead()) {
            try {
                mainIni = new Ini(workingDirFileName);
                mainIni.readIni(FileUtil.getBufferedReader(mainIni.getName()));
                iniLoaded = true;
            } catch(IOException e) {
                System.err.println("Error loading copernicus.ini from the working directory, despite it's existance and correct read permissions");
                //proceed to load the copernicus.ini from the home directory.
            }
        }

        // Reached when there is no working-directory ini or it could not be read.
        if(!iniLoaded) {
            // With a home directory of "/home/u", this gives "/home/u/.copernicus.ini".
            String homeDirFileName = System.getProperty("user.home")+File.separator+"."+INI_FILE_NAME;
            File homeDirFile = new File(homeDirFileName);
            if(homeDirFile.exists() && homeDirFile.canRead()) {
                try {
                    mainIni = new Ini(homeDirFileName);
                    mainIni.readIni(FileUtil.getBufferedReader(mainIni.getName()));
                    iniLoaded = true;
                } catch(IOException e) {
                    System.err.println("Error loading copernicus.ini from the home directory, despite it's existance and correct read permissions");
                }
                
            } else { //create it in the users home directory

                // A new file holds just an empty MAIN_SETTINGS section; mainIni is created before
                // the write, so it exists in memory even if writing fails and the warning is
                // shown.
                mainIni = new Ini(homeDirFileName);
                try {
                    mainIni.addSection(new IniSection("MAIN_SETTINGS"));
                    mainIni.writeIni(new BufferedWriter(new FileWriter(mainIni.getName())));
                } catch(IOException e) {
                    errorMessage(SETTINGS_UNABLE, null, JOptionPane.WARNING_MESSAGE);
                    System.err.println("Unable to create copernicus settings file or load existing one.");
                    e.printStackTrace(System.err);
                }
            }    
        }
        
        // number of runs
        int runCount = mainIni.getSectionAttributeInt("MAIN_SETTINGS","NumberRuns",0);
        // A missing NumberRuns reads as 0, so the first run stores 1; the new count reaches disk
        // with the next saveIni.
        runCount++;
        mainIni.setSectionAttribute("MAIN_SETTINGS", "NumberRuns",runCount+"");
            
        //look and feel
        boolean useSystemLAF = mainIni.getSectionAttributeBool("MAIN_SETTINGS","UseSystemLAF",false);
        // Writing the value back, even when it is the default, puts the key into the file on the
        // next save, where it can be edited.
        mainIni.setSectionAttribute("MAIN_SETTINGS","UseSystemLAF",useSystemLAF+"");
        String lookAndFeel = mainIni.getSectionAttributeStr("MAIN_SETTINGS","lookandfeel","default");
        // The fallback is set before the stored choice is applied, and "system" is applied last so
        // that UseSystemLAF overrides the stored name.
        UIUtil.setDefaultLAF(defaultLAF);
        UIUtil.changeLookAndFeel(lookAndFeel);
        if(useSystemLAF) { UIUtil.changeLookAndFeel("system");}
        mainIni.setSectionAttribute("MAIN_SETTINGS","lookandfeel",lookAndFeel);
        
        //load plugin
        String cryptoClass = mainIni.getSectionAttributeStr("MAIN_SETTINGS","CryptographicPlugin","com.minodex.juk.NOCPlugin");
        // With no stored entry the default plugin class is com.minodex.juk.NOCPlugin; the name is
        // stored back so it appears in the ini.
        mainIni.setSectionAttribute("MAIN_SETTINGS","CryptographicPlugin",cryptoClass);
        try {
            // Loaded by name through the system class loader and created with its no-argument
            // constructor; any failure leaves cryptography null and shows PLUGIN_LOAD_ERROR with
            // the class name and the cause.
            cryptography = (CryptoPlugin) ClassLoader.getSystemClassLoader().loadClass(cryptoClass).newInstance();
        } catch(Exception e) {
            errorMessage(PLUGIN_LOAD_ERROR, new String[] {cryptoClass, e.getMessage()}, JOptionPane.ERROR_MESSAGE);
        }

        // ################  menu bar ####################

        //constants used in the creation of the menu bar
        JMenuBar menu = new JMenuBar();
        setJMenuBar(menu);
                
        // ################ File Menu #############
        JMenu mFile = new JMenu("File");
        menu.add(mFile);
        lingual.register(mFile);
        mFile.setMnemonic(KeyEvent.VK_F);

        // The submenu of recent users; populateUsersList fills it after the users are read from
        // the ini.
        menuUsers = new JMenu("Recent User");
        lingual.register(menuUsers);
        menuCreateNewUser = new JMenuItem("New");
        lingual.register(menuCreateNewUser);
        JMenuItem menuAddUserFile = new JMenuItem("Open");
        lingual.register(menuAddUserFile);
        menuItemSave = new JMenuItem("Save");
        lingual.register(menuItemSave);
        // Save starts disabled with every other entry in this list, and saveNeeded enables it
        // again on the first change.
        componentEnableList.add(menuItemSave);
        JMenuItem menuSaveAs = new JMenuItem("Save As");
        lingual.register(menuSaveAs);
        componentEnableList.add(menuSaveAs);
        JMenuItem menuSaveAsCopy = new JMenuItem("Export");
        lingual.register(menuSaveAsCopy);
        componentEnableList.add(menuSaveAsCopy);
        JMenuItem importPasswords = new JMenuItem("Import");
        lingual.register(importPasswords);
        componentEnableList.add(importPasswords);
        // This local, not the field of the same name, is the Close item that is added to the File
        // menu and to the enable list.
        JMenuItem menuLogout = new JMenuItem("Close");
        lingual.register(menuLogout);
        componentEnableList.add(menuLogout);
        JMenuItem mExit = new JMenuItem("Exit");
        lingual.register(mExit);
        
        mFile.add(menuUsers);
        mFile.add(menuCreateNewUser);
        mFile.add(menuAddUserFile);
        mFile.addSeparator();
        mFile.add(importPasswords);
        mFile.add(menuSaveAsCopy);
        mFile.addSeparator();
        mFile.add(menuItemSave);
        mFile.add(menuSaveAs);
        mFile.addSeparator();
        mFile.add(menuLogout);
        mFile.addSeparator();
        mFile.add(mExit);
        
        menuUsers.setIcon(FileUtil.iconFactory("data/images/blank.png"));
        menuUsers.setMnemonic(KeyEvent.VK_R);
        
        menuCreateNewUser.setMnemonic(KeyEvent.VK_N);
        menuCreateNewUser.setIcon(FileUtil.iconFactory("data/images/new.png"));
        menuCreateNewUser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    newUser();
                }
            });
        
        menuAddUserFile.setMnemonic(KeyEvent.VK_O);
        menuAddUserFile.setIcon(FileUtil.iconFactory("data/images/open.png"));
        menuAddUserFile.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addUserFile();
                }
            });
        
        menuItemSave.setIcon(FileUtil.iconFactory("data/images/save.png"));
        menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK));
        menuItemSave.setMnemonic(KeyEvent.VK_S);
        menuItemSave.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    save_actionPerformed(e);
                }
            });
        
        menuSaveAs.setMnemonic(KeyEvent.VK_A);
        menuSaveAs.setIcon(FileUtil.iconFactory("data/images/blank.png"));
        menuSaveAs.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // false makes this Save As: the user is renamed with " (copy)", switched to
                    // the chosen file and registered.
                    saveUserFileAs_actionPerformed(e,false);
                    }
            });
        
        menuSaveAsCopy.setMnemonic(KeyEvent.VK_P);
        menuSaveAsCopy.setIcon(FileUtil.iconFactory("data/images/blank.png"));
        menuSaveAsCopy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // true makes this Export: a copy is written to the chosen file while the open
                    // user keeps its file name.
                    saveUserFileAs_actionPerformed(e,true);
                    }
            });
        
        importPasswords.setMnemonic(KeyEvent.VK_I);
        importPasswords.setIcon(FileUtil.iconFactory("data/images/blank.png"));
        importPasswords.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    importUserData(e);
                }
            });
        
        menuLogout.setMnemonic(KeyEvent.VK_C);
        menuLogout.setIcon(FileUtil.iconFactory("data/images/blank.png"));
        menuLogout.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    logout();
                }
            });
        
        mExit.setIcon(FileUtil.iconFactory("data/images/blank.png"));
        mExit.setMnemonic(KeyEvent.VK_X);
        mExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exitCopernicus();
                }
            });
        
        
        // ################ Edit Menu #############
        JMenu mEdit = new JMenu("Edit");
        mEdit.setMnemonic(KeyEvent.VK_E);
        menu.add(mEdit);
        lingual.register(mEdit);
        
        //user
        JMenu mUser = new JMenu("User");
        lingual.register(mUser);
        //add to component list
        componentEnableList.add(mUser);
        mUser.setMnemonic(KeyEvent.VK_U);

        JMenuItem menuChangeName = new JMenuItem("Change Display Name");
        lingual.register(menuChangeName);

        mUseEncryption = new JCheckBoxMenuItem("Use Encryption");
        lingual.register(mUseEncryption);

        JMenuItem mChangePassword = new JMenuItem("Change Password");
        lingual.register(mChangePassword);

        JMenuItem menuSetAsDefault = new JMenuItem("Set as default");
        lingual.register(menuSetAsDefault);

        JMenuItem menuDeleteCurrentUser = new JMenuItem("Delete");
        lingual.register(menuDeleteCurrentUser);
            
        mUser.add(menuChangeName);
        mUser.add(menuSetAsDefault);
        mUser.add(mUseEncryption);
        mUser.add(mChangePassword);
        mUser.addSeparator();
        mUser.add(menuDeleteCurrentUser);
        
        menuChangeName.setMnemonic(KeyEvent.VK_N);
        menuChangeName.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editUsername_actionPerformed(null);
                }
            });
        
        menuSetAsDefault.setMnemonic(KeyEvent.VK_D);
        menuSetAsDefault.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                setCurrentAsDefault();
                }
            });
        
        menuDeleteCurrentUser.setMnemonic(KeyEvent.VK_L);
        menuDeleteCurrentUser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                deleteCurrentUser();
                }
            });

        mUseEncryption.setMnemonic(KeyEvent.VK_C);
        mUseEncryption.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    useEncryption_actionPerformed(e);
                }
            });

        mChangePassword.setMnemonic(KeyEvent.VK_C);
        mChangePassword.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changePassword_actionPerformed(e);
                }
            });
        
        //site menu.  Controlled by JList
        JMenu mSite = new JMenu("Site");
        lingual.register(mSite);
        //add to component list
        componentEnableList.add(mSite);
        // The Site menu's own popup is reused as the right-click menu of the site list;
        // PopupListener gives it back to the menu once it closes.
        JPopupMenu mSitePopup = mSite.getPopupMenu();
        mSite.setMnemonic(KeyEvent.VK_S);

        JMenuItem mSAdd = new JMenuItem("Create New Site");
        lingual.register(mSAdd);
        JMenuItem mSRename = new JMenuItem("Rename");
        lingual.register(mSRename);
        JMenuItem mSDelete = new JMenuItem("Delete");
        lingual.register(mSDelete);
        
        mSite.add(mSAdd);
        mSite.add(mSRename);
        mSite.add(mSDelete);
        
        // Ctrl+N adds a site and F2 renames the selected one.
        mSAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.CTRL_MASK));
        mSAdd.setMnemonic(KeyEvent.VK_N);
        mSAdd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                addNewSite();
                }
            });
        mSRename.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0));
        mSRename.setMnemonic(KeyEvent.VK_R);
        mSRename.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                renameSite();
                }
            });
        mSDelete.setMnemonic(KeyEvent.VK_D);
        mSDelete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                deleteSite();
                }
            });
        
        //account menu: Controlled by accList
        JMenu mAccount = new JMenu("Login");
        lingual.register(mAccount);
        //add to component list
        componentEnableList.add(mAccount);
        mAccount.setMnemonic(KeyEvent.VK_L);

        JPopupMenu mAccountPopup = mAccount.getPopupMenu();

        JMenuItem mAAdd = new JMenuItem("Enter New Account");
        lingual.register(mAAdd);
        JMenuItem mARename = new JMenuItem("Rename");
        lingual.register(mARename);
        JMenuItem mADelete = new JMenuItem("Delete");
        lingual.register(mADelete);
        
        mAccount.add(mAAdd);
        mAccount.add(mARename);
        mAccount.add(mADelete);
            
        // Ctrl+L adds a login and F3 renames the selected one.
        mAAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,KeyEvent.CTRL_MASK));
        mAAdd.setMnemonic(KeyEvent.VK_N);
        mAAdd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                addNewLogin();
                }
            });
        mARename.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0));
        mARename.setMnemonic(KeyEvent.VK_R);
        mARename.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                renameLogin();
                }
            });
        mADelete.setMnemonic(KeyEvent.VK_D);
        mADelete.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                deleteLogin();
                }
            });

        mEdit.add(mUser);
        mEdit.add(mSite);
        mEdit.add(mAccount);
        
        //################ Options menu ##################
        JMenu mOption = new JMenu("Options");
        mOption.setMnemonic(KeyEvent.VK_O);
        menu.add(mOption);
        lingual.register(mOption);
            
            // When ticked, this hides the language menu; the choice is stored as HideLanguageBar
            // and takes effect on the next start.
            mUseLanguages = new JCheckBoxMenuItem("Hide Languages");        
            lingual.register(mUseLanguages);
            
            mUseSysLAF = new JCheckBoxMenuItem("Use System Look and Feel");            
            lingual.register(mUseSysLAF);
            mUseSysLAF.setSelected(useSystemLAF);
            
            mOption.add(mUseLanguages);
            mOption.add(mUseSysLAF);
            
            mUseLanguages.setMnemonic(KeyEvent.VK_C);
            mUseLanguages.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleUseLanguages(e);
                }
            });
            
            mUseSysLAF.setMnemonic(KeyEvent.VK_L);
            mUseSysLAF.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleSystemLAF(e);
                }
            });
        
        
        //#################### Language selection menu  #####################
        menu.add(Box.createHorizontalGlue());
        // Each item of this menu carries a language code as its text, and changeLanguage compares
        // those texts with the requested code.
        menuLanguages = lingual.constructMenu();
        lingual.register(menuLanguages);
        menuLanguages.setMnemonic(KeyEvent.VK_L);

        if(menuLanguages!=null) {
            for (int i=0;i<menuLanguages.getItemCount();i++) {
                JMenuItem item = menuLanguages.getItem(i);
                // The item's text is used directly as the language code, e.g. "ENG".
                item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                        changeLanguage(((JMenuItem)e.getSource()).getText());
                        }
                    });
            }
        }
        
        // With no stored value this reads false, and it is written back so the key appears in the
        // ini.
        boolean hideLanguageBar = mainIni.getSectionAttributeBool("MAIN_SETTINGS","HideLanguageBar",false);
        mainIni.setSectionAttribute("MAIN_SETTINGS","HideLanguageBar",hideLanguageBar+"");
        
        mUseLanguages.setSelected(hideLanguageBar);
        
        menu.add(menuLanguages);
        
        // Only hides the menu; the menu is still added above, so it can be shown again without
        // being rebuilt.
        if(hideLanguageBar) {
            menuLanguages.setVisible(!hideLanguageBar);
        }
        
        //########################       Help Menu #######################
        JMenu mHelp = new JMenu("Help");
        lingual.register(mHelp);
        menu.add(mHelp);
        mHelp.setMnemonic(KeyEvent.VK_H);
        
        JMenuItem mHHelp = new JMenuItem("Help");
        lingual.register(mHHelp);
        JMenuItem mHWeb = new JMenuItem("Web Site");
        lingual.register(mHWeb);
        JMenuItem mHVersion = new JMenuItem("Check for Updates");
        lingual.register(mHVersion);
        JMenuItem mHAbout = new JMenuItem("About");
        lingual.register(mHAbout);
        
        mHelp.add(mHHelp);
        mHelp.add(mHWeb);
        mHelp.add(mHVersion);
        mHelp.addSeparator();
        mHelp.add(mHAbout);
       
        mHHelp.setMnemonic(KeyEvent.VK_H);
        mHHelp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                showHelpURL();
                }
            });
        mHAbout.setMnemonic(KeyEvent.VK_A);
        mHAbout.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                willTankPanel.showDialog();
                }
            });
        mHVersion.setMnemonic(KeyEvent.VK_V);
        mHVersion.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CheckForUpdatesDialog d = new CheckForUpdatesDialog(VERSION_NUMBER, "http://update.vault-software.example/copernicus.ini");
                    d.setVisible(true);
                    d.startCheck();
                }
            });
        mHWeb.setMnemonic(KeyEvent.VK_W);
        mHWeb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                showProgramURL();
                }
            });
        
        //################## GUI Layout #######################
        
        //site panel
        JPanel leftPanel = new JPanel();
        //searcy panel
        JPanel filterPanel = new JPanel( );
        filterPanel.setLayout( new BorderLayout() );
        
        JLabel filterl = new JLabel("Search:");
        lingual.register(filterl);
        filterPanel.add(filterl,BorderLayout.WEST);
        
        filter = new JTextField(15);
        
        filterPanel.add(filter,BorderLayout.CENTER);
        
        JScrollPane siteListScroller = new JScrollPane();
        siteList = new JList();
        siteListScroller.getViewport().add(siteList);
        
        // The same listener type shows the Site popup on the site list and, below, the Login popup
        // on the login combo box and editor panel.
        MouseListener siteListener = new PopupListener(this, mSitePopup);
        siteList.addMouseListener(siteListener);
        
        siteList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is still being dragged, so
                // siteSelected runs once per final selection.
                if (e.getValueIsAdjusting())
                    return;  

                siteSelected();

            }
        });

        JButton newSiteButton = new JButton("Create New Site");
        lingual.register(newSiteButton);
        newSiteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                addNewSite();
                }
            });
        
        leftPanel.setLayout( new BorderLayout() );
        leftPanel.add(filterPanel,BorderLayout.NORTH);
        leftPanel.add(siteListScroller,BorderLayout.CENTER);
        leftPanel.add(newSiteButton,BorderLayout.SOUTH);

        JPanel rightPanel = new JPanel();

        accList = new JComboBox();
        MouseListener accountListener= new PopupListener(this, mAccountPopup);
        accList.addMouseListener(accountListener);
        
        nextAccountButton = new JButton(">");
        nextAccountButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                nextLogin();
                }
            });

        accList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Also fires on deselection and while the combo box is cleared and refilled;
                // loginSelected ignores the -1 index that those changes can produce.
                loginSelected();
            }
        });

        JPanel newAccountPanel = new JPanel();
        JButton newAccountButton = new JButton("Enter New Account");
        lingual.register(newAccountButton);
        newAccountPanel.add(newAccountButton);
        newAccountButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                addNewLogin();
                }
            });

        JLabel usernameLab = new JLabel(" Username: ");
        lingual.register(usernameLab);
        username = new JTextField();
        
        JLabel passwordLab = new JLabel(" Password: ");
        lingual.register(passwordLab);
        password = new JTextField();
        
        JPanel l = new JPanel();
        l.setLayout(new BorderLayout());
        JPanel r = new JPanel();
        r.setLayout(new BorderLayout());
        JPanel c = new JPanel();
        c.setLayout(new BorderLayout());

        l.add( usernameLab, BorderLayout.NORTH );
        l.add( passwordLab, BorderLayout.CENTER );
        r.add( username, BorderLayout.NORTH );
        r.add( password, BorderLayout.CENTER );
        c.add( l, BorderLayout.WEST );
        c.add( r, BorderLayout.CENTER );

        JLabel commentLab = new JLabel("Comment");
        lingual.register(commentLab);
        comment = new JTextArea();
        comment.setLineWrap(true);
        comment.setWrapStyleWord(true);

        JScrollPane commentPane = new JScrollPane();
        commentPane.getViewport().add(comment);

        JPanel upc2 = new JPanel();
        upc2.setLayout( new BorderLayout() );
        
        upc2.add( c, BorderLayout.NORTH );
        upc2.add( commentPane, BorderLayout.CENTER );

        upc2.addMouseListener( accountListener);
        JPanel p2 = new JPanel();
        p2.setLayout( new BorderLayout() );
        p2.add( nextAccountButton, BorderLayout.EAST);
        p2.add( accList, BorderLayout.CENTER);
        
        rightPanel.setLayout( new BorderLayout() );
        rightPanel.add( p2, BorderLayout.NORTH );
        rightPanel.add( upc2, BorderLayout.CENTER );
        rightPanel.add( newAccountButton, BorderLayout.SOUTH );

        // The split pane is built here but logout removes it at the end of the constructor, so it
        // only shows once a user is loaded.
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftPanel, rightPanel);
        getContentPane().add(split);
        
        // Starts with the divider at its smallest position, so the left list takes only the width
        // it needs.
        split.setDividerLocation(split.getMinimumDividerLocation());
        
        setTitle(PROGRAM_NAME);
        pack();
        setIconImage(FileUtil.iconFactory("data/Copernicus/copernicus.png").getImage());
        
        // The file choosers show only files ending in wxml, xml or usr.
        wxmlFilter = new SunFileFilter();
        wxmlFilter.addExtension("wxml");
        wxmlFilter.addExtension("xml");
        wxmlFilter.addExtension("usr");
        wxmlFilter.setDescription("Copernicus User Files");
        
        // Called once per start on the shared panel, after the main window has been packed.
        willTankPanel.startDialog();
        
        // The site list is only refiltered when Enter is released or the search field becomes
        // empty, not on every keystroke.
        filter.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {}
                public void keyReleased(KeyEvent e) {
                    if(e.getKeyCode()==KeyEvent.VK_ENTER || filter.getText().equals("")) {
                resortSiteList();
                refreshSiteList();
                    }
                }
            public void keyTyped(KeyEvent e) {}
        });

        // Any key press in the editor marks the user as changed, including keys that do not alter
        // the text.
        KeyListener saveListener = new KeyListener() {
            public void keyPressed(KeyEvent e) {
                    saveNeeded();
            }
            public void keyReleased(KeyEvent e){}
            public void keyTyped(KeyEvent e) {}
        };

        username.addKeyListener(saveListener);
        password.addKeyListener(saveListener);
        comment.addKeyListener(saveListener);

        
        // These fields use the lookupLogin path; each key release there compares them with
        // currentLogin and marks the user as changed when they differ.
        passwordText.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {}
                public void keyReleased(KeyEvent e) {
                keypressed_action(e);
                }
                public void keyTyped(KeyEvent e) {}
            });
        usernameText.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {}
                public void keyReleased(KeyEvent e) {
                keypressed_action(e);
                }
                public void keyTyped(KeyEvent e) {}
            });
        commentText.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {}
                public void keyReleased(KeyEvent e) {
                keypressed_action(e);
                }
                public void keyTyped(KeyEvent e) {}
            });
        

        // With no user loaded yet, this disables every entry in the enable list and empties the
        // content pane without asking anything.
        logout();

        // new File("").getAbsolutePath() yields the working directory, e.g. "/home/u/app" becomes
        // "/home/u/app/".
        File f = new File("");
        baseDirectory = f.getAbsolutePath()+"/";

        // changeLanguage also stores the language as the default through saveIni, so the settings
        // file is written at this point.
        changeLanguage(mainIni.getSectionAttributeStr("MAIN_SETTINGS", "language", "ENG"));
        
        //load users
        for(int i=0;i<1000;i++) { 
            // Keys user0 to user999 are probed and gaps are allowed; with user0 and user3 present,
            // users gets two entries and lastUser ends at 3.
            String userToAdd = mainIni.getSectionAttributeStr("MAIN_SETTINGS", "user"+i, null);
            if(userToAdd!=null) {
                users.add(userToAdd);
                lastUser = i;
                
                //read in recent user
                String userfilenamestr = userToAdd;
                String usersName = mainIni.getSectionAttributeStr("MAIN_SETTINGS", "user_"+userfilenamestr+"_name",userfilenamestr);
                users_name.put(usersName,userfilenamestr);
                users_filename.put(userfilenamestr,usersName);
            }
        }
        
        setBounds(50,50,390,280);
        // Centres the window on the screen and clamps at zero when the window is larger than the
        // screen.
        int fw = (int)((Toolkit.getDefaultToolkit().getScreenSize().width - getWidth())/2.0);
        int fh = (int)((Toolkit.getDefaultToolkit().getScreenSize().height - getHeight())/2.0);
        if(fw<0) { fw = 0; };
        if(fh<0) { fh = 0; };
        setLocation(fw,fh);
        // Closing is handled by WindowCloseListener, which can refuse to exit when the user
        // cancels the save prompt.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setVisible(true);
        populateUsersList();
        
        //load up first user if any
        String firstUser = mainIni.getSectionAttributeStr("MAIN_SETTINGS", "startingUser", null);
        //if "newuser" setting is true, or no specified user
        if(firstUser != null) {
            // A startingUser entry is set by "Set as default" and after the first Save As of a
            // template user.
            loadUser(firstUser);  
        }  else if (mainIni.getSectionAttributeBool("MAIN_SETTINGS", "newuser",true) ) {
            // The "newuser" flag defaults to true, so a fresh install opens the template user; the
            // first Save As sets the flag to false.
            newUser();
        } else {
            // The window stays empty until a user is opened or created from the File menu.
            logout(); //if no other user is set to startup upon as a default, do nothing
        } 

        //initialise last loaded file name
        lastLoadedFile = System.getProperty("user.home")+File.separator;
        
        //add quit if window closed listener
        this.addWindowListener(new WindowCloseListener());
        
        //Output/sync the Lingual strings if the output lingual runtime arg is set
        if(System.getProperty("OUTPUT_LANG", "false").equalsIgnoreCase("true")) {
            // When the OUTPUT_LANG property is true, every registered string is printed and
            // written to "Lang-sync.ini".
            lingual.sync();
            System.out.println(lingual);
        
            try {
                FileUtil.writeFile("Lang-sync.ini",lingual.toString());
            } catch(IOException e) {
                System.out.println(e.getMessage());
                System.out.println("Unable to write Lingual-sync file");
            }
        }
    }


    /**
     * A change counts only when both the index and the site section differ from before; then the
     * login list is rebuilt and the first login is loaded, and the editor's pending edits go back
     * to the old login first.
     */
    public void siteSelected() {
        int oldSelSite = selSite;
        WXMLSection oldSite = lastSite;

        // With nothing selected, the previous selSite is kept.
        if(siteList.getSelectedIndex()!=-1 && sites.length!=0) {
            selSite = siteList.getSelectedIndex();
        }
        // An index left at -1 or beyond the array keeps the previous lastSite.
        try { lastSite = sites[selSite]; } catch(ArrayIndexOutOfBoundsException e) {}

        // Clamps selSite for later users of the index.
        if(selSite<0) { selSite = 0; };
        if(selSite>sites.length) { selSite--; };

        // An empty or fully filtered list leaves the login editor as it is.
        if(sites.length==0) {
            return;
        }

        // After refreshSiteList has set selSite to -1, selecting index 0 always passes this test,
        // which is how a rebuilt list reloads its first site.
        if(oldSelSite!=selSite && oldSite!=lastSite) {
            selLogin = 0;
            refreshLoginList();
            refreshCurrentLogin();
        }
    }

    /**
     * Builds sites from the user's document in two passes: it orders the sites by name, ignoring
     * case, by swapping pairs, then keeps only the names that contain the search text, ignoring
     * case.
     */
    public void resortSiteList() {
        sites = currentUser.getSubSection("dpass").getSubSectionGroup("site");
        
        // With the names "b.com", "A.org" and "c.net", the result is "A.org", "b.com", "c.net",
        // since compareToIgnoreCase ranks 'a' below 'b'.
        for(int i=0;i<sites.length;i++) {
            for(int k=i+1;k<sites.length;k++) {
                if(sites[k].getAttributeValue("name").compareToIgnoreCase(sites[i].getAttributeValue("name"))<0) {
                    WXMLSection tmp = sites[i];
                    sites[i] = sites[k];
                    sites[k] = tmp;
                }
            }
        }

        //filter
        WXMLSection[] sites2 = new WXMLSection[sites.length];
        // count is the number of matches; with the filter "COM", only "b.com" is kept from the
        // example above.
        int count = 0;

        // An empty filter matches every name, because indexOf("") is 0.
        for(int i=0;i<sites.length;i++) {
            try {
                if( sites[i].getAttributeValue("name").toUpperCase().indexOf(
                        filter.getText().toUpperCase() ) != -1 ) {
                            sites2[count] =
                                    sites[i]; count++;
                        }
            } catch(StringIndexOutOfBoundsException e) {}        
        }
        // Copies into an array of exactly count elements, so sites.length is always the number of
        // visible sites.
        sites = new WXMLSection[count];
        for(int i=0;i<count;i++) {
            sites[i] = sites2[i];
        }
    }


    /**
     * Requires that resortSiteList has already run, because it shows the current sites array as it
     * stands.
     */
    public void refreshSiteList() {
        Object[] listData = new Object[sites.length];
        for(int i=0;i<sites.length;i++) {
            listData[i] = sites[i].getAttributeValue("name");
        }
        siteList.setListData(listData);
        // setListData clears the list selection, and the -1 here matches that state.
        selSite=-1;
    }


    public void loginSelected() {
        int selected = accList.getSelectedIndex();
        // -1 comes from clearing the combo box, and reacting to it would index logins with -1.
        if(selected<0) {
            return;
        }
        selLogin = selected;
        refreshCurrentLogin();
    }


    /**
     * Edits in the editor are first written back to the login that was shown, then the fields are
     * loaded from logins[selLogin]; logins must already be filled for the current site.
     */
    private void refreshCurrentLogin() {
        if(lastLogin!=null) {
            saveCurrentLogin();
        }
        // Requires 0 <= selLogin < logins.length.
        username.setText(logins[selLogin].getAttributeValue("username"));
        password.setText(logins[selLogin].getAttributeValue("pass"));
        comment.setText(logins[selLogin].getAttributeValue("comment"));
        lastLogin = logins[selLogin];
    }


    private void saveLogin() {
        saveCurrentLogin();
    }


    /**
     * Copies the three editor fields into lastLogin; only the attributes that differ are written,
     * and each write marks the user as changed.
     */
    private void saveCurrentLogin() {
        if(lastLogin==null) {
            return;
        }
        if(!lastLogin.getAttributeValue("username").equals(username.getText())) {
            lastLogin.setAttributeValue("username",username.getText());
            saveNeeded();
        }
        if(!lastLogin.getAttributeValue("pass").equals(password.getText())) {
            lastLogin.setAttributeValue("pass",password.getText());
            saveNeeded();
        }
        if(!lastLogin.getAttributeValue("comment").equals(comment.getText())) {
            lastLogin.setAttributeValue("comment",comment.getText());
            saveNeeded();
        }
    }


    /**
     * Returns true when the open user may be dropped: when there is nothing unsaved, after a
     * successful save, or when the user answers No. Cancel, closing the dialog, or a failed save
     * returns false.
     */
    private boolean closeUser() {
        saveCurrentLogin();
        if(saveConfirm) {
            // The prompt appears only while saveConfirm is true, so a user without changes closes
            // silently.
            int result = JOptionPane.showConfirmDialog(this,SAVE_CURRENT.translate(),"Save Current User?",JOptionPane.YES_NO_CANCEL_OPTION);
            if(result==JOptionPane.YES_OPTION) {
                // save_actionPerformed clears saveConfirm only when the file was written, which
                // the check below relies on.
                save_actionPerformed(null);
                // the save was cancelled or failed, so the user stays open
                if(saveConfirm) {
                    return false;
                }
            } else if(result==JOptionPane.CANCEL_OPTION || result==JOptionPane.CLOSED_OPTION) {
                return false;
            }
        }
        // Answering No discards the changes, so the flag is cleared.
        saveConfirm=false;
        return true;
    }


    private void saveUser() {
        saveCurrentLogin();
        saveConfirm=false;
    }


    /**
     * Refills the combo box from lastSite's logins and enables the next button only when there are
     * at least two; with no site selected, the resulting NullPointerException leaves the list
     * empty.
     */
    private void refreshLoginList() {
        try {
            // Clearing the box fires the item listener with index -1, which loginSelected ignores.
            accList.removeAllItems();
            // Assigned before the items are added, because adding the first item to an empty combo
            // box selects it and the listener then reads logins.
            logins = lastSite.getSubSectionGroup("login");
            
            for(int i=0;i<logins.length;i++) {
                // Items read "site name: userid", e.g. "Example1: Primary Account 1".
                accList.addItem(lastSite.getAttributeValue("name")+": "+logins[i].getAttributeValue("userid"));
            }
        } catch(NullPointerException e) {
            return;
        }
        if(logins.length>1) {
           nextAccountButton.setEnabled(true);
        } else {
            nextAccountButton.setEnabled(false);
        }
    }


    /**
     * When no browser can be launched, a message tells the user where the documentation is.
     */
    private void showHelpURL() {
        try {
            BrowserLauncher.openURL("http://vault-software.example/copernicus/docs/");
        } catch (IOException e){
            // The message, not the address, is what the user sees when no browser can be launched.
            errorMessage(VISIT_FOR_HELP,null,"Help",JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void showProgramURL() {
        try {
            BrowserLauncher.openURL(WEBSITE);
        } catch (IOException e){
            errorMessage(WEBSITE_URL,null,"Copernicus Website",JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The process exits only when closeUser allows it; otherwise the window stays open with the
     * user still loaded.
     */
    final void exitCopernicus() {
        setVisible(true);
        if(closeUser()) {
            System.exit(0);
        } else {
            setVisible(true);
        }
    }



    private void renameSite() {
        String newSiteText = JOptionPane.showInputDialog(NEW_SITE_NAME.translate(),lastSite.getAttributeValue("name"));
        // A cancelled or empty entry leaves the site unchanged.
        if(newSiteText==null || newSiteText.equals("")) { return; }

        if(!lastSite.getAttributeValue("name").equals(newSiteText)) {
            lastSite.setAttributeValue("name",newSiteText);
        }
        // The order is not recomputed here, so the renamed site keeps its place in the list until
        // the next resortSiteList.
        refreshSiteList();
        siteList.setSelectedIndex(selSite);
        saveNeeded();
    }

    /**
     * Rebuilding the combo box resets its selection, so the old index is kept and selected again
     * afterwards.
     */
    private void renameLogin() {
        int oldSelLogin = selLogin;
        String newLoginText = JOptionPane.showInputDialog(NEW_LOGIN_NAME.translate(),logins[selLogin].getAttributeValue("userid"));
        if(newLoginText==null || newLoginText.equals("")) { return; }

        if(!logins[selLogin].getAttributeValue("userid").equals(newLoginText)) {
            logins[selLogin].setAttributeValue("userid",newLoginText);
        }
        // The item texts include the userid, so the list must be rebuilt to show the new name.
        refreshLoginList();
        selLogin = oldSelLogin;
        accList.setSelectedIndex(selLogin);
        saveNeeded();
    }

    /**
     * Deletes lastSite, then fixes selSite so that it stays inside the shrunken list, reselects,
     * and reloads the first login of whatever site is now selected.
     */
    private void deleteSite() {
        // The refusal applies only with an empty search; with a search that shows one site, that
        // site can be deleted.
        if(sites.length==1 && filter.getText().equals("")) {
            errorMessage(CANT_DELETE_LAST_SITE,null,0); // last site to delete
            return;
        }
        // When the search shows at most one site, it is cleared so that the remaining sites appear
        // again.
        if(sites.length==0 || sites.length==1) {
            filter.setText("");
        }
        // The site is removed from the document itself, not only from the filtered view.
        currentUser.getSubSection("dpass").removeSubSection(lastSite);

        // Deleting the last visible entry moves the index back; with 3 sites and selSite 2, it
        // becomes 1.
        if(selSite>=sites.length-1) {
            selSite--;
        }
        // Rebuilding sites is needed because the old array still holds the removed section.
        resortSiteList(); //update index (selSite)
        refreshSiteList();

        // A second clamp for the case where the search was cleared and the list length changed.
        if(selSite>=sites.length) { selSite--; }
        siteList.ensureIndexIsVisible(selSite);
        siteList.setSelectedIndex(selSite);
        refreshLoginList();
        selLogin = 0;
        refreshCurrentLogin();
        saveNeeded();
    }

    /**
     * Each site keeps at least one login; after a removal, the same index is selected again, or
     * the previous one when the last login was deleted.
     */
    private void deleteLogin() {
        // The refusal uses the ERROR_MESSAGE icon with the title "Reading Error.".
        if(logins.length==1) {
            errorMessage(CANT_DELETE_LAST_ACCOUNT,null,"Reading Error.",JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Removes the shown login from lastSite's document section.
        lastSite.removeSubSection(logins[selLogin]);
        
        int oldSelLogin = selLogin;
        refreshLoginList();
        
        // With 3 logins and index 2 deleted, logins now has length 2, so 2 == 2 and the index
        // moves back to 1.
        if(oldSelLogin==logins.length) {
            oldSelLogin--;
        }
        accList.setSelectedIndex(oldSelLogin);
        refreshCurrentLogin();
        saveNeeded();
    }


    /**
     * A cancelled or empty name adds nothing.
     */
    private void addNewSite() {
        String newSiteText = JOptionPane.showInputDialog(NEW_SITE_NAME.translate());
        if(newSiteText==null || newSiteText.equals("")) { return; }
        addSite(newSiteText);
    }


    /**
     * Adds a site with one empty "Main Account" login, rebuilds the list, selects the new site and
     * puts the cursor in the username field.
     */
    private void addSite(String newSiteText) {
        // The search is cleared first so that the new site is certain to be visible.
        filter.setText("");
        // createNewSite fills the new login from the hidden lookup fields, which it resets first.
        createNewSite(newSiteText);
        resortSiteList();
        refreshSiteList();
        selSite=0;
        // Finds the site by exact name; if several sites share the name, the last match is the one
        // left selected.
        for(int i = 0;i<sites.length;i++) {
            if(newSiteText.equals(sites[i].getAttributeValue("name"))) {
                siteList.ensureIndexIsVisible(i);
                siteList.setSelectedIndex(i);
            }
        }
        refreshLoginList();
        selLogin = 0;
        refreshCurrentLogin();
        username.grabFocus();
        saveNeeded();
    }


    /**
     * Moves to the next login and wraps to the first one.
     */
    private void nextLogin() {
        selLogin++;
        // With 3 logins, selLogin 2 becomes 3 and then 0.
        selLogin %= logins.length;
        accList.setSelectedIndex(selLogin);
        refreshCurrentLogin();
    }

    /**
     * Saves the setting at once but does not change the look and feel; the message says that the
     * change applies after a restart.
     */
    private void toggleSystemLAF(ActionEvent e) {
        mainIni.setSectionAttribute("MAIN_SETTINGS","UseSystemLAF",mUseSysLAF.isSelected()+"");
        errorMessage(EFFECT_AFTER_RESTART,null,"Message",JOptionPane.INFORMATION_MESSAGE);
        saveIni();
    }

    /**
     * The stored value is read only in the constructor, so the menu is hidden or shown on the next
     * start.
     */
    private void toggleUseLanguages(ActionEvent e) {
        mainIni.setSectionAttribute("MAIN_SETTINGS","HideLanguageBar",mUseLanguages.isSelected()+"");
        errorMessage(EFFECT_AFTER_RESTART,null,"Message",JOptionPane.INFORMATION_MESSAGE);
        saveIni();
    }

    
    /**
     * A new login with empty username, pass and comment is appended to lastSite, and the combo box
     * is moved to it as the last item.
     */
    private void addNewLogin() {
        String newLoginText = JOptionPane.showInputDialog(NEW_LOGIN_TITLE.translate());
        if(newLoginText!=null && !newLoginText.equals("")) {
            // The new section is created with lastSite as its parent and is also added to lastSite
            // below, so it exists in the document and not only in the list.
            WXMLSection newSection = new WXMLSection("login",lastSite);
            newSection.addAttribute(new WXMLSection.WXMLAttribute("userid",newLoginText,true));
            newSection.addAttribute(new WXMLSection.WXMLAttribute("username","",true));
            newSection.addAttribute(new WXMLSection.WXMLAttribute("pass","",true));
            newSection.addAttribute(new WXMLSection.WXMLAttribute("comment","",true));
            lastSite.addSubSection(newSection);
            refreshLoginList();
            // The new login is the last section of the site, so its index is logins.length - 1.
            accList.setSelectedIndex(logins.length-1);
        }
        username.grabFocus();
        saveNeeded();
    }


    /**
     * Disables Save and removes the title marker; it does nothing when no change is pending.
     */
    private void saveNotNeeded() {
        if(saveConfirm) {
            menuItemSave.setEnabled(false);
            saveConfirm = false;
            // Removes the two characters " *" that saveNeeded appended, e.g. "Copernicus - Bob *"
            // becomes "Copernicus - Bob".
            if(getTitle().lastIndexOf("*")!=-1) {
                // remove the saveNeeded marker
                setTitle(getTitle().substring(0,getTitle().length()-2));
            }
        }
    }

    /**
     * Runs only on the first change after a save, so repeated calls never add more than one " *".
     */
    private void saveNeeded() {
        if(!saveConfirm) {
            menuItemSave.setEnabled(true);
            saveConfirm = true;
            setTitle(getTitle()+" *");
        }
    }

    /**
     * The constructor builds the window and shows it.
     */
    public static void main(String[] args) {
        new Copernicus();
    }

     /**
      * Drops the open user after closeUser allows it, clears the user state, disables every entry
      * in the enable list and empties the window; if the user cancels the save prompt, nothing
      * changes.
      */
     private void logout() {
         // Compares the hidden lookup fields with currentLogin and may ask to apply those edits
         // before the user is closed.
         checkLoginChanged(true);
        // With no user loaded, there is nothing to save, so no prompt is shown.
        if(currentUser!=null) {
            if(!closeUser()) {
                return;
            }
        }
        currentUser = null;
         currentSite = null;
         currentLogin = null;
         currentUserFileName=null;
         newuser = false;

         for(int i=0;i<componentEnableList.size();i++) {
             JComponent c = (JComponent)componentEnableList.get(i);
             c.setEnabled(false);
        }
         setTitle(PROGRAM_NAME+" - (no user loaded)");

        // The split pane is removed so that an empty window shows while no user is loaded.
        getContentPane().removeAll();
        repaint();
         saveConfirm = false;
     }

    /**
     * Replaces the open user with the given file: it closes the old user, reads and decrypts the
     * file, checks for the dpass section, shows the user, and records it in the recent list.
     */
    private void loadUser(String filename) {
        //closeUser should be called before loadUser to enable errors to be shown on errant loads
        if(currentUser!=null) {
            if(!closeUser()) {
                return;
            }
        }

        // The search is cleared so that the new user's sites are all visible.
        filter.setText("");

        // closeUser has already run and cleared saveConfirm, so this logout no longer asks to
        // save.
        logout();
        repaint();

        try {
            // true keeps the entered password in currentPassword, so the encrypted user can be
            // saved again without asking.
            WXML user = readUser(filename, true);
            if(user==null) {
                return;
            }

            currentUser = user;
            currentUserFileName = filename;
            // A file without a dpass section is treated like an unreadable file.
            if(!checkCopernicusValidity(currentUser)) {
                throw new IOException("no dpass section in "+filename);
            }
        } catch(Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, ERROR_READING_FILE_LOAD.parse(new String[] {filename}), "Reading Error.", JOptionPane.ERROR_MESSAGE);
            // Any failure leaves the window empty, and currentUser is null for the check below.
            logout();
            
        }

        if(currentUser==null) {
            return;
        }
        // The user is shown before registration, so a failure in the recent list does not affect
        // the open user.
        reloadCurrentUser();

        // do registration
        try {
            // -1 records only the display name mapping; the userN key is written by addUserFile or
            // Save As.
            addUserToRecentList(currentUser.getSubSection("dpass").getAttributeValue("username"), filename,-1);
            currentUserFile = filename;
            saveIni();
        } catch(Exception e) {
            //ignore
        }

    }
    

    /**
     * Refreshes the window from currentUser: title, enable list, encryption checkbox, split pane,
     * recent users and the site list.
     */
    public void reloadCurrentUser() {
        if(currentUser!=null) {
            siteNameText.setText("");
            // sites must exist before a list index is selected, because siteSelected reads sites.
            resortSiteList();

            selSite=-1;
            siteList.setSelectedIndex(0);

            setTitle(PROGRAM_NAME+" - "+currentUser.getSubSection("dpass").getAttributeValue("username"));
            for(int i=0;i<componentEnableList.size();i++) {
                JComponent c = (JComponent)componentEnableList.get(i);
                c.setEnabled(true);
            }

            // A user without an "encrypted" attribute counts as not encrypted.
            mUseEncryption.setSelected(currentUser.getSubSection("dpass").getAttributeValueWDefault("encrypted","false").equalsIgnoreCase("true")?true:false);

            // The split pane is put back here, after logout removed it.
            getContentPane().removeAll();
            getContentPane().add(split);
            // Resizing by one pixel and back forces the frame to lay out the swapped content pane
            // again.
            setSize(getSize().width,getSize().height+1);
            setSize(getSize().width,getSize().height-1);
            repaint();
            populateUsersList();
            resortSiteList();
            refreshSiteList();
        } else {
            System.err.println("Failed to load user.");
        }
    }

    
    
    /**
     * Looks up a login in currentSite by userid, ignoring case, and fills the lookup fields from
     * it; when none matches, the fields are cleared and the user is marked as changed, ready for a
     * new entry.
     */
    private void lookupLogin(String login) {
        WXMLSection[] logins;
        try {
            // With no currentSite there is nothing to look up, so the method returns without
            // touching the fields.
            logins = currentSite.getSubSectionGroup("login");
        } catch (NullPointerException e){
            return;
        }
        
        loginNameText.setText(login);
        //reset logins
        currentLogin = null;
        for(int i=0;i<logins.length;i++) {
            // "main account" matches a login whose userid is "Main Account".
            if(logins[i].getAttributeValue("userid").equalsIgnoreCase(loginNameText.getText())) {
                currentLogin = logins[i];
                break;
            }
        }

        // currentLogin stays null for an unknown name, which saveLogin_actionPerformed later reads
        // as a request to add a new login.
        if(currentLogin==null) {
            usernameText.setText("");
            passwordText.setText("");
            commentText.setText("");
            loginNameText.setText(loginNameText.getText());

            saveNeeded();
        } else {
            usernameText.setText(currentLogin.getAttributeValue("username"));
            passwordText.setText(currentLogin.getAttributeValue("pass"));
            commentText.setText(currentLogin.getAttributeValue("comment"));
            loginNameText.setText(currentLogin.getAttributeValue("userid"));
        }
    }


    /**
     * The argument does not affect the result.
     */
    public static String firstSettings(String baseDirectory) {
        return
         "[MAIN_SETTINGS]\n" +
         "language=0\n" +
         "menulimit=20";
    }


    /**
     * The number goes into the display name, e.g. "3" gives "New User 3"; the document holds two
     * example sites with two logins each.
     */
    public static String firstUser(String number) {
        return
        "<dpass username=\"New User "+number+"\">\n" +
        "\t<site>\n" +
        "\t<name>Example1</name>\n" +
        "\t\t<login userid=\"Primary Account 1\" username=user1 pass=xyz>\n" +
        "\t\t\t<comment>Main Account (Example Site 1)</comment>\n" +
        "\t\t</login>\n" +
        "\t\t<login userid=\"Secondary Account 1\" username=user2 pass=asdf>\n" +
        "\t\t\t<comment>Secondary Account (Example Site 1)</comment>\n" +
        "\t\t</login>\n" +
        "\t</site>\n" +
        "\t<site>\n" +
        "\t<name>Example2</name>\n" +
        "\t\t<login userid=\"Primary Account 2\" username=user1b pass=qwerty>\n" +
        "\t\t\t<comment>Main Account (Example Site 2)</comment>\n" +
        "\t\t</login>\n" +
        "\t\t<login userid=\"Secondary Account 2\" username=user2b pass=dvorak>\n" +
        "\t\t\t<comment>Secondary Account (Example Site 2)</comment>\n" +
        "\t\t</login>\n" +
        "\t</site>\n" +
        "</dpass>\n";

    }

    /**
     * Rebuilds the recent-user menu from users, skipping files that no longer exist; each item
     * shows the display name and, when clicked, maps it back to a file and loads it.
     */
    private void populateUsersList() {

        // first remove all items from the current list
        menuUsers.removeAll();

        //then populate
        for(int i=0;i<users.size();i++) {
            try {
            String filename = (String)users.get(i);
                File file = new File(filename);
                // Files that are missing on disk get no menu item but remain in users and in the
                // ini.
                if(file.exists()) {
                // Falls back to the file name when no display name has been recorded.
                String username = (String)users_filename.get(users.get(i));
                if(username==null) {
                    username = (String)users.get(i);
                }
                
                JMenuItem newItem = new JMenuItem(username);
                menuUsers.add(newItem);
                
                newItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                        String menutext = ((JMenuItem)e.getSource()).getText();
                        // The reverse lookup uses the label, so a label with no mapping is used
                        // directly as the file name.
                        String filename = (String)users_name.get(menutext);
                        if(filename==null) {
                            filename = menutext;
                        }
                        loadUser(filename);
                        }
                    });
                }
            } catch(Exception e) {}

        }
    }


   /**
    * Returns currentSite's logins ordered by userid, using the case-sensitive compareTo.
    */
   private WXMLSection[] getOrdedLogins() {
        WXMLSection[] logins = currentSite.getSubSectionGroup("login");
        //sort into ordered array
        for(int i=0;i<logins.length;i++) {
            for(int k=i+1;k<logins.length;k++) {
                // Case counts here, unlike in the site sort: "Zed" sorts before "alpha", because
                // capital letters rank below lower-case ones.
                if(logins[k].getAttributeValue("userid").compareTo(logins[i].getAttributeValue("userid"))<0) {
                    WXMLSection tmp = logins[i];
                    logins[i] = logins[k];
                    logins[k] = tmp;
                }
            }
        }
        return logins;
    }

     // returns true if modified, false if unchanged or before not lookupLogin was called
     private boolean checkLoginChanged(boolean showConfirm) {
        // Compares the hidden lookup fields with currentLogin and returns true when they differ. A
        // blank login name means there is nothing to apply, and the catch block handles the case
        // where currentLogin or its attributes are null.
        try {
            boolean loginChanged = false;
            if(!usernameText.getText().equals(currentLogin.getAttributeValue("username"))) { loginChanged = true; }
            if(!passwordText.getText().equals(currentLogin.getAttributeValue("pass"))) { loginChanged = true; }
            if(!commentText.getText().equals(currentLogin.getAttributeValue("comment"))) { loginChanged = true;}

            // An empty login name overrides any differences found above.
            if(loginNameText.getText().equals("")) { loginChanged = false;}

            // Answering Yes writes the fields back with saveLogin_actionPerformed; either way, a
            // difference marks the user as changed.
            if(loginChanged && showConfirm) {
                int result = JOptionPane.showConfirmDialog(this,DO_YOU_WANT_APPLY.translate(),"Save Current Login?",JOptionPane.YES_NO_OPTION);
                if(result==JOptionPane.YES_OPTION) {
                    saveLogin_actionPerformed(null);
                }
            }
            if(loginChanged) {
                saveNeeded();
            }
            return loginChanged;
        } catch(NullPointerException e) {
            // With currentLogin null, a typed login name counts as a pending new entry.
            try {
                if(currentLogin==null && !loginNameText.getText().equals("")) {
                    return true;
                } else {
                    return false;
                }
            } catch(NullPointerException e2) {
               return false;
            }
        }
     }


    /**
     * Uses a fixed English prompt instead of a LingualString.
     */
    private boolean confirmOldPassword() { return confirmOldPassword("Please enter old password"); }
    /**
     * Returns true only when the entered text equals currentPassword; cancelling returns false
     * without a message.
     */
    private boolean confirmOldPassword(String message) {
         String password = JOptionPane.showInputDialog(message);
        if(password==null) {
            return false;
        }
        // If currentPassword is null, no input can match it, so the check always fails.
        if(!password.equals(this.currentPassword)) {
            errorMessage(INCORRECT_PASSWORD,null,"Reading Error.",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    /**
     * Returns null when either dialog is cancelled, the first entry is empty, or the two entries
     * differ; only the mismatch shows a message.
     */
    private String enterNewPassword() {
        String password = JOptionPane.showInputDialog(ENTER_PASSWORD.translate());
        if(password==null) {
            return null;
        }
        // An empty password is refused here, so callers never get "" back.
        if(password.equals("")) {
            return null;
        }
        String password2 = JOptionPane.showInputDialog(REENTER_PASSWORD.translate());
        if(password2 == null) {
            return null;
        }
        // Both entries must match exactly.
        if(!password.equals(password2)) {
            errorMessage(PASSWORD_MIS_MATCH,null,"Passwords Don't Match!",JOptionPane.ERROR_MESSAGE);
            return null;
        }
        return password;
    }


    /**
     * The checkbox has already been toggled when this runs, so its new state is the requested one.
     */
    private void useEncryption_actionPerformed(ActionEvent evt) {
        System.out.println(mUseEncryption.isSelected());
        // Switching encryption off requires the current password; switching it on requires a new
        // password, entered twice.
        if(!mUseEncryption.isSelected()) {
            //we're moving from using encrypted text to clear text
            if(!confirmOldPassword()) {
                // Restores the previous tick when the password is not confirmed, so the checkbox
                // still matches the file.
                mUseEncryption.setSelected(!mUseEncryption.isSelected());
                return;
            }
            // With encryption off, no password is kept.
            currentPassword = null;
        } else {
            //we're moving from using clear text to encrypted text
            String password = enterNewPassword();

            if(password==null) {
                mUseEncryption.setSelected(!mUseEncryption.isSelected());
                return;
            }
            if(password.equals("")) {
                mUseEncryption.setSelected(!mUseEncryption.isSelected());
                return;
            }
            currentPassword = password;
        }
        // The flag is stored in the document, so reloadCurrentUser restores the checkbox when the
        // file is opened again.
        currentUser.getSubSection("dpass").setAttributeValue("encrypted",mUseEncryption.isSelected()+"");
        saveNeeded();
    }


    /**
     * Writes the open user to currentUserFileName, or goes through Save As for a template user,
     * and clears the changed flag only when the write succeeds.
     */
    private void save_actionPerformed(ActionEvent evt) {
        // Editor edits go into lastLogin first; saveLogin_actionPerformed throws
        // NullPointerException when no currentSite is set, which the catch ignores.
        try {
            saveCurrentLogin();
            saveLogin_actionPerformed(null);
        } catch(NullPointerException e) {
            //do nothing
        }
        // A template user has no file yet, so Save behaves like Save As.
        if(newuser) {
            saveUserFileAs_actionPerformed(evt,false);
            return;
        }
        // Encrypted saves use currentPassword, because changePassword is false.
        if(saveCurrentUser(currentUserFileName,mUseEncryption.isSelected(),false,false)) {
            saveNotNeeded();
        }
    }

    /**
     * Rewrites the whole settings file from mainIni; a failure is shown in a dialog and the
     * in-memory settings remain.
     */
    private void saveIni() {
        try {
            mainIni.writeIni(new BufferedWriter(new FileWriter(mainIni.getName())));
        } catch(IOException e){
            errorMessage(INI_SAVE_ERROR,new String[] {mainIni.getName(),e.getMessage()},JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The dialog starts with the current display name.
     */
    private void editUsername_actionPerformed(ActionEvent e) {
        String newUsername = JOptionPane.showInputDialog(NEW_USERNAME.translate(), currentUser.getSubSection("dpass").getAttributeValue("username"));
        changeUserName(newUsername);
    }


    /**
     * A cancelled or empty name leaves everything unchanged; otherwise the document, the recent
     * list mapping and the title are all updated.
     */
    private void changeUserName(String newUsername) {
        if(newUsername!=null && !newUsername.equals("")) {
            currentUser.getSubSection("dpass").setAttributeValue("username", newUsername);
            saveNeeded();
            try {
                addUserToRecentList(currentUser.getSubSection("dpass").getAttributeValue("username"),currentUserFileName,-1);
                setTitle(PROGRAM_NAME+" - "+newUsername);
            } catch(Exception e){
                System.err.println("Error changing Name");
            }
        }
    }


    /**
     * Opens a user file picked in a chooser: a file already in users is just loaded, while a new
     * one also gets the next userN key once it loads.
     */
    private void addUserFile() {
        
        // The open user is closed first, so cancelling the save prompt aborts the open before the
        // chooser appears.
        if(!closeUser()) {
            return;
        }
        String filenameToAdd = null;

        filenameToAdd = FileUtil.fileChooser(this, "Open User File", wxmlFilter, lastLoadedFile,null);
        
        if(filenameToAdd==null) {
            return;
        }
        
        // The next chooser starts from the file that was just picked.
        lastLoadedFile = filenameToAdd;
                    
        if(filenameToAdd==null || filenameToAdd.equals("")) {
            return;
        } else {
            //check if already added
            boolean exists = false;
            // The comparison is an exact string match on the path.
            for(int i=0;i<users.size();i++) {
                if(((String)users.get(i)).equals(filenameToAdd)) {
                    exists = true;
                }
            }
                
            if(!exists) {
                // closeUser has already run and cleared saveConfirm, so this logout does not ask
                // again.
                logout();
                // The new key index follows the highest one read at startup, e.g. user4 when
                // lastUser was 3.
                lastUser++; //wont grab the zeroth user
                users.add(filenameToAdd);
                loadUser(filenameToAdd);      
                //do registration
                if(currentUser==null) {
                    return;
                }
                populateUsersList();
                addUserToRecentList(currentUser.getSubSection("dpass").getAttributeValue("username"),filenameToAdd,-1);
                                   
                // Written only after loadUser succeeded, because the method returns above when
                // currentUser is null.
                mainIni.setSectionAttribute("MAIN_SETTINGS","user"+lastUser,filenameToAdd);
                saveIni();
            } else {
                // Loading a known file adds no new recent-list entry.
                loadUser(filenameToAdd);
            }
        }
    }

    
    /**
     * Replaces the open user with the template document, marked as new and changed, so it must be
     * saved through Save As.
     */
    private void newUser() {
        if(!closeUser()) {
            return;
        }
        // closeUser has already cleared saveConfirm, so logout does not ask to save.
        logout();
        // The template's display name uses the next free user number.
        lastUser++; //wont grab the zeroth user
        try {
            // If parsing fails, currentUser stays null after logout, and reloadCurrentUser reports
            // "Failed to load user.".
            currentUser = WXML.parseString(firstUser(lastUser+""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set after the parse, so that the first Save goes through Save As.
        newuser=true;
        reloadCurrentUser();
        saveNeeded();
    }

    /**
     * Merges the sites of another user file into the open user; when a site name already exists,
     * ignoring case, the user chooses per site or for all sites whether the imported site replaces
     * the existing one.
     */
    private void importUserData(ActionEvent e) {

        String filenameToAdd = null;
        
        filenameToAdd = FileUtil.fileChooser(this, "Open User File", wxmlFilter, lastLoadedFile,null);
        
        if(filenameToAdd==null) {
            return;
        }
        
        lastLoadedFile = filenameToAdd;
        
        if(filenameToAdd==null || filenameToAdd.equals("")) {
            return;
        } else {
            WXML userfile = null;
                
            // false keeps the imported file's password out of currentPassword, so saving continues
            // with the open user's password.
            userfile = readUser(filenameToAdd,false);
            
            if(userfile==null) {
                return;
            }
            // A file without a dpass section is refused with the same message as an unreadable
            // file.
            if(!checkCopernicusValidity(userfile)) {
                errorMessage(ERROR_READING_FILE_LOAD,new String[] {filenameToAdd},"Reading Error.",JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Each imported site section is added whole, logins included.
            WXMLSection[] importSites = userfile.getSubSection("dpass").getSubSectionGroup("site");
            //now import all the child nodes of the currentUser   
            
            boolean yesToAll  = false;
            boolean noToAll = false;
            // every site of the user, not only those that the search shows
            WXMLSection[] sites = currentUser.getSubSection("dpass").getSubSectionGroup("site");
            
            // Sites without a name clash are always added.
            for(int i=0;i<importSites.length;i++) {
                boolean add = true;
                for(int k=0;k<sites.length;k++) {
                    // Names are compared ignoring case, so "Mail.com" clashes with "mail.com".
                    if(sites[k].getAttributeValue("name").equalsIgnoreCase(importSites[i].getAttributeValue("name"))) {
                        if(yesToAll) {
                            add = true;
                        } else if (noToAll) {
                            add = false;
                        } else {
                            // The dialog returns the index of the chosen option: 0 Yes, 1 No, 2
                            // Yes to All, 3 No to All; "No" is the default button.
                            String[] options = {"Yes","No","Yes to All","No to All"};
                            int result = 
                                JOptionPane.showOptionDialog(this,IMPORT_EXISTS.parse(new String[] {sites[k].getAttributeValue("name")}),"Site Exists",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
                            // Closing the dialog counts as No for this site only.
                            if(result==JOptionPane.CLOSED_OPTION) {
                                add=false;
                            } else if(result==0) { // Yes
                                add = true;
                            } else if(result==1) { // No
                                add = false;
                            } else if(result==2) { //Yes to All
                                add = true; 
                                yesToAll=true;
                            } else if(result==3) { //No to All
                                add = false;
                                noToAll = true;
                            }
                        }
                        // Replacing means removing the existing section first, so the name appears
                        // only once afterwards.
                        if(add) {
                            currentUser.getSubSection("dpass").removeSubSection(sites[k]);
                        }
                        break;
                    }
                }
                // A site that is kept out adds nothing; the existing site stays as it was.
                if(add) {
                    currentUser.getSubSection("dpass").addSubSection(importSites[i]);
                }
            }
            // The search is cleared so that the imported sites are visible.
            filter.setText("");
            resortSiteList();
            refreshSiteList();
            selSite=0;
            saveNeeded();
        }        
    }


    /**
     * The file on disk is left in place; only its settings entries and recent-list entries go,
     * then the window is emptied.
     */
    private void deleteCurrentUser() {
        // Runs before logout, because logout sets currentUserFileName to null.
        removeUserFromRecentList(currentUserFileName);
        logout();
    }


    /**
     * Adds the site without rebuilding the list or changing the selection.
     */
    private void addSite_actionPerformed(ActionEvent e) {
        String newSiteText = JOptionPane.showInputDialog(NEW_SITE_NAME.translate());
        if(newSiteText==null || newSiteText.equals("")) { return; }
        createNewSite(newSiteText);
    }
  
    
    /**
     * Appends a site with the given name and a single login to dpass; the login is built from the
     * hidden fields, which are first reset to blank text and the name "Main Account".
     */
    private void createNewSite(String newSiteText) {
        siteNameText.setText(newSiteText);
        usernameText.setText("");
        passwordText.setText("");
        commentText.setText("");
        loginNameText.setText("Main Account");
        WXMLSection newSection = new WXMLSection("site",currentUser.getSubSection("dpass"));
        newSection.addAttribute(new WXMLSection.WXMLAttribute("name",siteNameText.getText(),true));
        //save current login
        WXMLSection newLoginSection = new WXMLSection("login",newSection);
        // true makes loginNameText the userid, so the new login is named "Main Account".
        saveCurrentLogin(newLoginSection,true);
        newSection.addSubSection(newLoginSection);
        // The site is appended to the end of the document; resortSiteList decides where it appears
        // in the list.
        currentUser.getSubSection("dpass").addSubSection(newSection);
    }
    

    /**
     * Rebuilds the given login section from the hidden lookup fields and marks the user as
     * changed; the userid comes from loginNameText or from currentLogin.
     */
    private void saveCurrentLogin(WXMLSection current, boolean updateLoginName) {
        saveNeeded();
        String loginNameToAdd = "";
        try {
            // Order of choice for the userid: a non-empty field when updateLoginName is true,
            // otherwise currentLogin's userid, or the field text when currentLogin is null.
            if(updateLoginName && !loginNameText.getText().equals("")) {
                loginNameToAdd = loginNameText.getText();
            } else {
                loginNameToAdd = currentLogin.getAttributeValue("userid");
            }
        } catch(NullPointerException e) {
            loginNameToAdd = loginNameText.getText();     
        }

        // Every attribute is removed first, so the section ends with exactly userid, username,
        // pass and comment.
        current.purgeAll();
        current.setAttributeValue("userid", loginNameToAdd);
        current.setAttributeValue("username", usernameText.getText());
        current.setAttributeValue("pass" , passwordText.getText());
        // The comment is added as a new attribute with false as its third argument, unlike the
        // true passed for the other attributes in this file.
        WXMLSection.WXMLAttribute commentAttr = new WXMLSection.WXMLAttribute("comment",commentText.getText(),false);
        current.addAttribute(commentAttr);
        loginNameText.setText(current.getAttributeValue("userid"));
    }


    /**
     * Writes the hidden fields into currentLogin, or, when there is none, adds a new login to
     * currentSite and looks it up so that it becomes currentLogin.
     */
    void saveLogin_actionPerformed(ActionEvent evt) {
        try {
            // Both branches make the same call, so a renamed userid is not taken from the field
            // here.
            if(currentLogin.getAttributeValue("userid").equals(loginNameText.getText())) {
                saveCurrentLogin(currentLogin,false);
            } else {
                saveCurrentLogin(currentLogin,false);
            }
        } catch(NullPointerException e) { //currentLogin null, must be adding a new entry
            // If currentSite is also null, creating or adding this section throws, and the caller
            // must handle it, as save_actionPerformed does.
            WXMLSection newLoginSection = new WXMLSection("login",currentSite);
            saveCurrentLogin(newLoginSection,false);
            currentSite.addSubSection(newLoginSection);

            saveNeeded();
            // Looking the name up again makes the new section currentLogin for later edits.
            lookupLogin(loginNameText.getText());
        }
    }


    /**
     * Used by the hidden lookup fields: it marks the user as changed without a prompt.
     */
    void keypressed_action(KeyEvent e) {
        checkLoginChanged(false);
    }
    
    
    

    /**
     * Offers to apply pending lookup edits, then looks up the new name, which prepares an empty
     * entry when no such login exists yet.
     */
    void addLogin_actionPerformed(ActionEvent e) {

        checkLoginChanged(true);

        String newLoginText = JOptionPane.showInputDialog(NEW_LOGIN_NAME.translate());
        if(newLoginText==null || newLoginText.equals("")) {
            return;
        }

        // An existing userid loads that login instead of adding a second one.
        lookupLogin(newLoginText);
        saveNeeded();
    }


    /**
     * The file is opened automatically on the next start; the ini is written at once.
     */
    private void setCurrentAsDefault() {
        mainIni.setSectionAttribute("MAIN_SETTINGS","startingUser",currentUserFileName);
        saveIni();
    }

    /**
     * Called from each changeLanguage, so the last language chosen is the one used on the next
     * start.
     */
    private void setLanguageAsDefault() {
        mainIni.setSectionAttribute("MAIN_SETTINGS","language",lingual.getCurrentLanguageCode()+"");
        saveIni();
    }


    /**
     * Takes effect on the next save, which encrypts with currentPassword; it only marks the user
     * as changed here.
     */
    private void changePassword_actionPerformed(ActionEvent e) {
        // Without encryption there is no password to change.
        if(!mUseEncryption.isSelected()) {
            //only affects if using encryption
            return;
        }
        // The old password must be confirmed before a new one is asked for.
        if(confirmOldPassword()) {
            String newPass = enterNewPassword();
            
            if(newPass==null)
                return;
            if(password.equals(""))
                return;
            
            // Replacing the kept password is enough, because saveCurrentUser reads it at save
            // time.
            currentPassword = newPass;
        }
        saveNeeded();
    }


    /**
     * Picks a target file (defaulting to passwords.wxml, numbered when taken) and either exports a
     * copy with a chosen encryption or switches the open user to that file, saves it and registers
     * it.
     */
    private void saveUserFileAs_actionPerformed(ActionEvent e,boolean export) {
        try {
            // The index is reserved before the dialog, so it also advances when the user cancels.
            lastUser++;
            String filename = null;
        
            // set default filename, based on the current one, or users home directory
            String directory = lastLoadedFile;
            String file = "passwords";
        
            // The default folder is that of the current file, or of the last loaded file.
            if(currentUserFileName!=null) {
                directory = currentUserFileName;
            }
        
            // Keeps everything up to and including the last separator, e.g. "/home/u/a.wxml" gives
            // "/home/u/".
            directory = directory.substring(0,directory.lastIndexOf(File.separator)+1);
        
            System.out.println(directory);
        
            // If passwords.wxml and passwords1.wxml exist, the loop stops at i = 3 after testing
            // passwords2.wxml, so the suggestion is passwords2.wxml.
            if(new File(directory+file+".wxml").exists()) {
                int i = 1;
                // i++ is evaluated inside the test, so i is one past the number tested, which is
                // why i-1 is used below.
                while(new File(directory+file+(i++)+".wxml").exists()) {
                };
                file = directory+file+(i-1)+".wxml";
            }
        
            //if we are saving
            filename = FileUtil.fileChooser(this, "Save User File As", wxmlFilter,directory, "wxml",file,false);
        
            if(filename==null) {
                return;
            }
            // File.compareTo compares abstract path names, so only an exact path match with the
            // current file is refused.
            if(currentUserFileName!=null && new File(filename).compareTo(new File(currentUserFileName))==0) {
                errorMessage(CANT_OVERWRITE_CURRENT,null,"Can't Overwrite",JOptionPane.ERROR_MESSAGE);
                return;
            }
            lastLoadedFile = filename;
        
            // Export writes a copy and leaves currentUserFileName, the title and the recent list
            // unchanged.
            if(export) {
                boolean useEncryption = false;
              
                //confirm type of encryption
                int result = JOptionPane.showConfirmDialog(this, EXPORT_ENCRYPTION.translate(), "Use Encryption?", JOptionPane.YES_NO_CANCEL_OPTION);

                //only use encryption if yes; no means plain text, cancel aborts the export
                if(result==JOptionPane.YES_OPTION) {
                    // Yes encrypts the copy, No writes plain text, and Cancel or closing the
                    // dialog stops the export.
                    useEncryption=true;
                } else if(result==JOptionPane.CANCEL_OPTION || result==JOptionPane.CLOSED_OPTION) {
                    return;
                }
              
                //if current user is encrypted, then confirm old password
                if(mUseEncryption.isSelected()&&!useEncryption) {
                    //confirm old password
                    if(!confirmOldPassword("For security reasons, please enter your password to enable the export to proceed.")) {
                        errorMessage(PASSWORD_MIS_MATCH,null,"Passwords Don't Match!",JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                // A plain user has no kept password, so an encrypted export asks for a new one; an
                // encrypted user's export reuses currentPassword.
                boolean changePassword = !mUseEncryption.isSelected();
              
                //the copy is marked as what it is, plain or encrypted; the current user keeps its own mark
                currentUser.getSubSection("dpass").setAttributeValue("encrypted",useEncryption+"");
                // The result is not checked; saveCurrentUser shows its own error dialogs.
                saveCurrentUser(filename,useEncryption,changePassword,false);
                currentUser.getSubSection("dpass").setAttributeValue("encrypted",mUseEncryption.isSelected()+"");
            } else {
                // An existing user saved under a new file gets " (copy)" appended to its display
                // name, e.g. "Bob" becomes "Bob (copy)"; a template user keeps its name.
                if(!newuser) {
                    String userNameMod = currentUser.getSubSection("dpass").getAttributeValue("username");
                    currentUser.getSubSection("dpass").setAttributeValue("username",userNameMod+" (copy)");
                    setTitle(PROGRAM_NAME+" - "+currentUser.getSubSection("dpass").getAttributeValue("username"));
                } else {
                    newuser = false;
                }
                // Must be set before save_actionPerformed, which writes to currentUserFileName.
                currentUserFileName = filename;
                // With newuser now false, this writes the file directly instead of returning here.
                save_actionPerformed(null);
                // the file could not be written, so it is not registered
                if(saveConfirm) {
                    return;
                }

                // register as recent user
                addUserToRecentList(currentUser.getSubSection("dpass").getAttributeValue("username"),filename,lastUser);
                
                // if a new user, set this file as the default one to load in future
                if(mainIni.getSectionAttributeBool("MAIN_SETTINGS", "newuser",true) ) {
                    // make sure the login for this user is saved as the default one to load up
                    setCurrentAsDefault();
                    // After the first Save As, the template user is no longer offered at startup.
                    mainIni.setSectionAttribute("MAIN_SETTINGS","newuser","false");
                }

                // Adds the new file so populateUsersList lists it straight away.
                users.add(currentUserFileName);
                saveIni();
                populateUsersList();
            }
        } catch(NullPointerException ex) {
            // A NullPointerException anywhere above is logged and the action is dropped.
            System.err.println("Null Pointer!");
            ex.printStackTrace();
        }
    }

    /**
     * Moves the lookup fields to the previous or next login of currentSite in userid order,
     * wrapping at both ends; any exception is ignored.
     */
    public void navigateLogin(int direction) {

        try {
            // Offers to apply pending edits before the fields are overwritten.
            checkLoginChanged(true);

            // Navigation follows the sorted userid order, not the document order.
            WXMLSection[] logins = getOrdedLogins();

            int cnt=0;
            // If currentLogin is not found, the position counts from index 0.
            for(int i=0;i<logins.length;i++) {
                if(logins[i]==currentLogin) {
                    cnt = i;
                    break;
                }
            }
            // Wraps around: with 4 logins, moving +1 from index 3 goes to 0, and moving -1 from
            // index 0 goes to 3.
            cnt+=direction;
            // For an empty site, length - 1 is -1, so cnt ends at 0 and logins[0] throws, which
            // the catch ignores.
            if(cnt<0) { cnt=logins.length-1; }
            if(cnt>logins.length-1) { cnt = 0; }
            if(cnt<0) { cnt = 0; }

            // Lookup is by userid, ignoring case, so of two logins whose userids differ only in
            // case, the first in document order is loaded.
            lookupLogin(logins[cnt].getAttributeValue("userid"));
        } catch(Exception e) {
            //do nothing
        }
    }


    /**
     * Reads a user file and returns its parsed document, or null after showing a message.
     * Encrypted files start with a marker line, followed by the plugin class, its version, a
     * password hash, two reserved lines and a begin line, then the encrypted data.
     */
    private WXML readUser(String filename, boolean savePassword) {
        String fileContents = null;
        WXML xmlToReturn = null;
        try {
            // A read failure shows a message and leaves fileContents null, so null is returned.
            fileContents = FileUtil.getContents(FileUtil.getFileSpecificBufferedReader(filename));
        } catch (IOException e) {
            errorMessage(ERROR_READING_FILE,new String[] {filename,e.getMessage()},"Error",JOptionPane.ERROR_MESSAGE);
        }
        if(fileContents!=null) {

            //check for encryption
            String wxmlContents = null;
            // The marker must be at the very start of the file; anywhere else, the text is parsed
            // as plain WXML.
            if(fileContents.indexOf("Copernicus Encrypted User File") == 0) {
                //we have encryption
                try {
                    BufferedReader br = new BufferedReader(new StringReader(fileContents));
                    // Only four header lines are read; the reserved lines are skipped by searching
                    // for the begin line further down.
                    br.readLine(); //"Copernicus Encrypted User File"
                    String cryptoClass = br.readLine(); //class name of encryption plugin
                    String version = br.readLine(); //version number
                    String passHash = br.readLine(); //passwprd hash

                    String password = null;
                    
                    //prompt for password and check password against hash
                    try {
                        // The prompt shows only the file's name, without its folder.
                        password = JOptionPane.showInputDialog(APPEARS_ENCRYPED_PLEASE_ENTER.parse(new String[] {new File(filename).getName()}));
                        // Cancelling returns null without a message.
                        if(password==null) { return null; };
                        
                        // The entered password is hashed twice with Hashing.md5 and compared with
                        // the stored line, before any decryption is tried.
                        if(!(passHash.equals(Hashing.md5(Hashing.md5(password))))) {
                            errorMessage(INCORRECT_PASSWORD,null,"Error",JOptionPane.ERROR_MESSAGE);
                            return null;
                        }
                    } catch(Exception e) {
                        errorMessage(HASHING_ERROR,new String[] {e.getMessage()},"Error",JOptionPane.ERROR_MESSAGE);
                        return null;
                    }

                    CryptoPlugin decryptor=null;

                    //load crypto plugin class, and warn about any version differences
                    try {
                        // The loaded plugin is used unless the file names a different class, in
                        // which case that class is loaded for this read only.
                        decryptor = cryptography;
                        // If cryptography is null, this throws; the catch reports it as a plugin
                        // load error.
                        if(!cryptoClass.equals(cryptography.getClass().getName())) {
                            //we need to use a different encryption Plugin
                            decryptor = (CryptoPlugin) ClassLoader.getSystemClassLoader().loadClass(cryptoClass).newInstance();
                        }

                        //check version number compatability
                        boolean versionPass = false;
                        try {
                            // Versions have the form "major.minor"; the text before the first dot
                            // is the major number, the text after it the minor number.
                            int majorV = Integer.parseInt(version.substring(0, version.indexOf(".")));
                            int minorV = Integer.parseInt(version.substring(version.indexOf(".") + 1));

                            int majorE = Integer.parseInt(decryptor.getVersion().substring(0, decryptor.getVersion().indexOf(".")));
                            int minorE = Integer.parseInt(decryptor.getVersion().substring(decryptor.getVersion().indexOf(".") + 1));

                            // Passes when the majors are equal and the file's minor is at least
                            // the plugin's: "1.3" against "1.2" passes, "1.1" against "1.2" and
                            // "2.0" against "1.5" do not.
                            versionPass = (majorV == majorE && minorV >= minorE);
                        } catch(Exception e) {
                            //not a valid version number
                        }

                        // A failed or unparsable version only warns; reading continues.
                        if(!versionPass) {
                            errorMessage(CRYPTO_PLUGIN_VERSION_WARNING,new String[] {cryptoClass, version, decryptor.getVersion()},JOptionPane.WARNING_MESSAGE);
                        }
                    } catch(Exception e) {
                        errorMessage(PLUGIN_LOAD_ERROR,new String[] {cryptoClass, e.getMessage()},"Error",JOptionPane.ERROR_MESSAGE);
                        return null;
                    }

                    // Everything after the begin line is passed to the plugin as the encrypted
                    // data.
                    String encryptedData = fileContents.substring(fileContents.indexOf("-----BEGIN ENCRYPTED-----\n")+("-----BEGIN ENCRYPTED-----\n").length());

                    //decrypt data
                    try {
                        // A CryptoException shows a message with its text and returns null.
                        wxmlContents = decryptor.decrypt(password,encryptedData);
                    } catch(CryptoException e) {
                        errorMessage(DECRYPTION_FILE_ERROR,new String[] {filename,e.getMessage()},"Error",JOptionPane.ERROR_MESSAGE);
                        e.printStackTrace();
                        return null;
                    }
                    
                    //save password for re-save, if wanted
                    if(savePassword) {
                        // Only loadUser asks for this; an import keeps the open user's password.
                        currentPassword=password;
                    }

                } catch(IOException e) {
                    e.printStackTrace();
                }
            } else {
                //no encryption, proceed
                wxmlContents = fileContents;
            }

            //parse file
            try {
                // A parse failure is shown as a warning, and null is returned.
                xmlToReturn = WXML.parseString(wxmlContents);
            } catch (Exception e) {
                errorMessage(XML_PARSING_ERROR,new String[] {filename,e.getMessage()},"Error",JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        return xmlToReturn;
    }


    /**
     * Only the dpass section is required; an empty one passes.
     */
    private boolean checkCopernicusValidity(WXML copernicusXML) {
        WXMLSection test;
        test = copernicusXML.getSubSection("dpass");
        if(test==null) {
            return false;
        }
        return true;
    }


    private void addUserToRecentList(String username, String filename, int userNo) {
        users_name.put(username,filename);
        users_filename.put(filename,username);
        currentUserFile = filename;
        mainIni.setSectionAttribute("MAIN_SETTINGS","user_"+filename+"_name",username);
        // Callers that pass -1 only update the name; addUserFile writes the userN key itself.
        if(userNo!=-1) {
            mainIni.setSectionAttribute("MAIN_SETTINGS","user"+userNo,filename);
        }
        saveIni();
        populateUsersList();
    }

    /**
     * Drops every settings entry for the user, its display name mapping and its list entry, then
     * saves the ini and rebuilds the menu.
     */
    private void removeUserFromRecentList(String filename) {
        // Every key removed here lives in MAIN_SETTINGS.
        IniSection main = mainIni.getSection("MAIN_SETTINGS");
        //get attributes that match: the userN entry, and startingUser when it names this user
        String[] keys = main.findKeys(currentUserFileName);
        for(int i=0;i<keys.length;i++) {
            main.removeAttribute(keys[i]);
        }
        //remove user_..._name too
        main.removeAttribute("user_"+filename+"_name");
        // users_name keeps its display name entry; the menu no longer shows the file because it is
        // gone from users.
        users_filename.remove(filename);
        users.remove(filename);
        saveIni();
        populateUsersList();
    }


    /**
     * Writes the open user to filename as plain WXML or with the encrypted header, and returns
     * true only when the file was written. Any failure shows a message and returns false, except a
     * missing kept password, which throws.
     */
    private boolean saveCurrentUser(String filename, boolean useEncryption,boolean changePassword, boolean saveChangedPassword) {
        String toWrite;
        // Without encryption, the WXML text is written as it is.
        if(!useEncryption) {
            toWrite = currentUser.toWXMLString();
        } else {
            String currentUserString = currentUser.toWXMLString();
            String password = null;
            // changePassword asks for a new password for this save; saveChangedPassword also
            // confirms the old one first and keeps the new one for later saves.
            if(changePassword) {
                if(saveChangedPassword) {
                    //if we're getting a new password to save with for the curent user, confirm the old one first  
                    if(!confirmOldPassword()) {
                        return false;
                    }
                }
                password = enterNewPassword();
                if(password==null) {
                    return false;
                }
                if(saveChangedPassword) {
                    currentPassword = password;
                }
            } else {
                // Without a kept password, an encrypted save throws IllegalArgumentException,
                // which this method does not catch.
                if(currentPassword == null) {
                    throw new IllegalArgumentException("Current Password is null");
                } else
                if(currentPassword.equals("")) {
                    throw new IllegalArgumentException("Current Password is empty");
                }
                password = currentPassword;
            }

            //encrypt
            try {
                // The whole WXML text is encrypted with the currently loaded plugin, whatever
                // plugin the file was read with.
                currentUserString = cryptography.encrypt(password, currentUserString);
            } catch(CryptoException e) {
                e.printStackTrace();
                errorMessage(ENCRYPTION_FILE_ERROR,new String[] {filename,e.getMessage()},JOptionPane.ERROR_MESSAGE);
                return false;
            }
                    
            try {
                // The header must match what readUser expects: marker, plugin class, version and
                // double-hashed password, one per line.
                toWrite = "Copernicus Encrypted User File\n";
                toWrite += cryptography.getClass().getName()+"\n";
                toWrite += cryptography.getVersion()+"\n";
                toWrite += Hashing.md5(Hashing.md5(password))+"\n";
                // The two reserved lines keep the begin line after them; readUser finds the data
                // by searching for the begin line, so these lines are never read.
                toWrite += "[reserved]\n[reserved]\n";
                toWrite += "-----BEGIN ENCRYPTED-----\n";
                toWrite += currentUserString;
            } catch(Exception e) {
                errorMessage(HASHING_ERROR,new String[] {e.getMessage()},"Error",JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        try {
            // A write failure shows the file name and reason as a warning and returns false.
            FileUtil.writeFile(filename,toWrite);
        } catch(IOException e) {
            errorMessage(UNABLE_TO_SAVE,new String[] {filename, e.getMessage()},"Error",JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }


    /**
     * Switches the translations, ticks the menu item whose text equals the code, and stores the
     * code as the default language.
     */
    private void changeLanguage(String newLanguage) {
        // Runs before the menu check, so the language changes even when there is no language menu.
        lingual.changeLanguage(newLanguage);

        if(menuLanguages==null) {
            return;
        }
        
        for(int i=0;i<menuLanguages.getItemCount();i++) {
            // Every item is cast to a radio button item, so the menu must hold only those.
            if(((JRadioButtonMenuItem)menuLanguages.getItem(i)).getText().equals(newLanguage)) {
                ((JRadioButtonMenuItem)menuLanguages.getItem(i)).setSelected(true);
            } else {
                ((JRadioButtonMenuItem)menuLanguages.getItem(i)).setSelected(false);
            }
        }
        setLanguageAsDefault();
    }


    /**
     * Uses the title "Error" whatever the icon.
     */
    private void errorMessage(LingualString error, String args[], int icon) {
        errorMessage(error,args,"Error",icon);
    }
    
    /**
     * Translates the message, or fills its placeholders when args is given, then shows it modally
     * over the window.
     */
    private void errorMessage(LingualString error, String args[], String title, int icon) {
        String message = "";
        if(args==null) {
            message = error.translate();
        } else {
            message = error.parse(args);
        }

        // Error and warning messages are also printed to stderr; deleteSite passes 0, which is the
        // value of JOptionPane.ERROR_MESSAGE.
        if(icon==JOptionPane.ERROR_MESSAGE || icon==JOptionPane.WARNING_MESSAGE) {
            System.err.println("Error Dialog: "+message);
        }
        JOptionPane.showMessageDialog(this, message, title, icon);
    }


    /**
     * Routes the window's close button through exitCopernicus, so the unsaved-changes prompt
     * applies there too.
     */
    class WindowCloseListener extends WindowAdapter{
        public void windowClosing(WindowEvent e) {
            // close any existing sessions as well
            exitCopernicus();
        }
    }

    /**
     * Shows a menu's popup as a right-click menu on other components and, once the popup hides,
     * gives the popup back to the menu it came from.
     */
    static class PopupListener extends MouseAdapter implements PopupMenuListener {
        JPopupMenu menu;
        private final Copernicus owner;
        // the menu that owns the popup, which opens it only while it is the popup's invoker
        private final Component invoker;

        public PopupListener(Copernicus owner, JPopupMenu menu) {
            this.owner = owner;
            this.menu = menu;
            // Saved at construction, before any show() changes the popup's invoker.
            this.invoker = menu.getInvoker();
            menu.addPopupMenuListener(this);
        }

        /**
         * Both press and release are checked, because isPopupTrigger is true on one or the other
         * depending on the platform.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // show makes the clicked component the popup's invoker, which the listener below
                // undoes.
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        // show() made the clicked component the invoker, so the menu gets its popup back
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Without this reset, the menu bar menu would no longer be the invoker of its own
            // popup.
            menu.setInvoker(invoker);
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

        public void popupMenuCanceled(PopupMenuEvent e) {}
    }
}//Copernicus
