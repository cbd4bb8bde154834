/*
 * Converts text between plain characters and Morse code, either in batch from the command line or
 * interactively in a Swing window. main reads the source file, converts it with MorseCode in the
 * chosen direction and writes the result, and it routes any missing argument, unknown mode or IO
 * failure to the GUI by throwing ArrayIndexOutOfBoundsException. In the window, the buttons and
 * Edit menu run toMorse and fromMorse on the whole text area, each first storing the prior text in
 * old so undo can swap it back. load and saveAs set currentFilename and enable the Save item, and
 * save then rewrites that file through saveFile.
 */
package com.minodex.juk;

import com.minodex.util.WillTank;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.gardelor.io.FileUtil;
import net.gardelor.io.SunFileFilter;
import net.gardelor.protocol.MorseCode;
import net.gardelor.util.UIUtil;

public class MorseCoder extends JFrame {

    /**
     * Restricts the open and save choosers to files with the txt extension.
     */
    public static final SunFileFilter textFilter =
            new SunFileFilter("txt", "Text Files");

    /** stores the last file path selected by a file chooser */
    String lastLoadedFile = "";
    public static final String PROGRAM_NAME = "Morse Coder";
    public static final String VERSION_NUMBER = "1.1";
    public static final String DATE_CREATED = "18 June 2001";
    public static final String DATE_UPDATED = "19 June 2001";
    public static final String AUTHOR = "Alex Sample";
    /**
     * Static and shared, so the dialog set up in main is the same one the About menu item shows.
     */
    public static WillTank willTankPanel = new WillTank(PROGRAM_NAME, VERSION_NUMBER, DATE_UPDATED);

    JPanel morsePanel;
    JTextArea morseText;
    /**
     * Single-level undo buffer holding the text as it was before the last conversion, clear or
     * undo; it is null until one of those runs.
     */
    String old;
    boolean firstFileLoad = true;
    String currentDirectory;
    String currentFilename;
    /**
     * Kept as a field so load and saveAs can enable it once a target file is known.
     */
    JMenuItem saveFileMI;

    /**
     * Provides a command line option to access all of the Morse Code converstions,
     * by specifying two different arguments to convert to and from morse code.
     * <BR>To convert to morse code the arguments are:<BR><PRE CLASS=code>
     * java MorseCoder -tomorse SourceFile DestinationFile</PRE>
     * <BR>To convert from morse code the arguments are:<BR><PRE CLASS=code>
     * java MorseCoder -toascii SourceFile DestinationFile</PRE>
     * <P>If the arguments are missing or invalid, or a file cannot be read or
     * written, the GUI version is started instead.
     * @param args the command line arguments, outlined above
     */
    public static void main(String[] args) {
        // Prints whatever string UIUtil.changeLookAndFeel returns for the requested look and feel.
        System.out.print(UIUtil.changeLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
        willTankPanel.differWidth(0);
        willTankPanel.startDialog();
        try {
            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which lands in the
            // outer catch and starts the GUI; a missing args[1] below does the same.
            if (args[0] != null) {
                String inputfile = "";
                String outputfile = "";
                String outputfilename = "";
                BufferedReader br;
                String line;

                try {
                    //Opening the file and reading the input
                    br = new BufferedReader(new FileReader(args[1]));
                    line = br.readLine();
                    while (line != null) {
                        // Lines are joined with a newline only between them, so a file holding
                        // "a\nb\n" becomes "a\nb" and the trailing line break is lost.
                        inputfile += line;
                        line = br.readLine();
                        if (line != null)//needs this so that an extra line isnt appended to the end of the file
                        {
                            inputfile += "\n";
                        }
                    }
                    br.close(); //close file
                } catch (IOException ioex) {
                    System.out.println("Error reading file " + args[1]); //tell user that theres an error.
                    // Rethrown as this exception type only so the outer catch opens the GUI
                    // instead.
                    throw new ArrayIndexOutOfBoundsException(); //yeilds an exception to direct user to the GUI
                }
                // With exactly three arguments the result goes to a separate file; with any other
                // count the source file is overwritten.
                if (args.length == 3) {
                    outputfilename = args[2];
                } else {
                    outputfilename = args[1];
                }

                // The mode is matched case-insensitively, so "-ToMorse" works; the source has
                // already been read before an unknown mode is rejected.
                if (args[0].equalsIgnoreCase("-tomorse")) {
                    outputfile = MorseCode.stringToMorse(inputfile);
                } else if (args[0].equalsIgnoreCase("-toascii")) {
                    outputfile = MorseCode.stringFromMorse(inputfile);
                } else {
                    System.out.println("Usage: java MorseCoder <mode> <sourcefile> [destinationfile]"); //no morse/ascii 2nd argument. yeild an exception to direct user to GUI version
                    throw new ArrayIndexOutOfBoundsException();
                }
                try {
                    PrintWriter pw = new PrintWriter(new FileWriter(outputfilename));
                    pw.print(outputfile);
                    pw.flush();
                    pw.close();
                    // PrintWriter swallows IO errors, so checkError after close is the only way a
                    // failed write reaches the catch.
                    if (pw.checkError()) {
                        throw new IOException();
                    }
                } catch (IOException ioe) {
                    System.out.println("Error writing to file " + "file " + outputfilename);
                    throw new ArrayIndexOutOfBoundsException();
                }
                System.out.println("File Processes Complete.");
                // Exits so that a successful batch run never falls through to the GUI.
                System.exit(0);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            MorseCoder morse = new MorseCoder();
            // pack below resizes the frame to its preferred size, which is set by the 23-row,
            // 52-column text area, so only the 50,50 location from these bounds survives.
            morse.setBounds(50,50,450,491);
            morse.setTitle(PROGRAM_NAME);
            morse.pack();
            morse.setVisible(true);
            // Closing the window ends the whole process.
            morse.setDefaultCloseOperation(EXIT_ON_CLOSE);
        }
    }

    public MorseCoder() {
        morsePanel = new JPanel();
        JButton conv = new JButton("To Morse");
        // Icon paths are relative, so they resolve against the working directory the program
        // starts in.
        conv.setIcon (new ImageIcon("data/images/rightarrow.png"));
        // The conversion runs on a mouse press of the button, not through an ActionListener, so
        // keyboard activation does not trigger it.
        conv.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                toMorse();
            }
        });

        JButton convB = new JButton("From Morse");
        convB.setIcon (new ImageIcon("data/images/leftarrow.png"));
        convB.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                fromMorse();
            }
        });

        JPanel buttonPanel = new JPanel();

        buttonPanel.add(conv);
        buttonPanel.add(convB);

        morseText = new JTextArea("", 23, 52);
        morseText.setLineWrap(true);
        morseText.setWrapStyleWord(true);

        //scrollbar
        JScrollPane scrollebar = new JScrollPane(morseText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        morsePanel.setLayout(new BorderLayout());

        morsePanel.add(buttonPanel, BorderLayout.NORTH);
        morsePanel.add(scrollebar, BorderLayout.CENTER);

        // A monospaced font keeps runs of dots and dashes aligned.
        morseText.setFont(new Font("Courier New", Font.PLAIN, 14));

        getContentPane().add(morsePanel); //main panel

        //////////////////////////////////////
        ////////////    MENU    //////////////
        //////////////////////////////////////
        JMenu file = new JMenu("File"),
                edit = new JMenu("Edit"),
                aboutm = new JMenu("About");

        JMenuItem newFileMI = new JMenuItem("New");
        newFileMI.setIcon (new ImageIcon("data/images/new.png"));

        JMenuItem openFileMI = new JMenuItem("Open");
        openFileMI.setIcon (new ImageIcon("data/images/open.png"));

        saveFileMI = new JMenuItem("Save");
        saveFileMI.setIcon (new ImageIcon("data/images/save.png"));

        JMenuItem saveAsFileMI = new JMenuItem("Save as");
        saveAsFileMI.setIcon (new ImageIcon("data/images/blank.png"));

        JMenuItem exitMI = new JMenuItem("Exit");
        exitMI.setIcon (new ImageIcon("data/images/blank.png"));

        JMenuItem aboutMI = new JMenuItem("About");
        aboutMI.setIcon (new ImageIcon("data/images/tsicon.png"));

        JMenuItem undoMI = new JMenuItem("Undo");
        undoMI.setIcon (new ImageIcon("data/images/undo.png"));

        JMenuItem toMorseMI = new JMenuItem("To Morse");
        toMorseMI.setIcon (new ImageIcon("data/images/rightarrow.png"));

        JMenuItem fromMorseMI = new JMenuItem("From Morse");
        fromMorseMI.setIcon (new ImageIcon("data/images/leftarrow.png"));

        // Save starts disabled; load and saveAs enable it once currentFilename holds a path.
        saveFileMI.setEnabled(false);

        file.add(newFileMI);
        file.add(openFileMI);
        file.add(saveFileMI);
        file.add(saveAsFileMI);
        file.addSeparator();
        file.add(exitMI);

        edit.add(undoMI);
        edit.addSeparator();
        edit.add(toMorseMI);
        edit.add(fromMorseMI);

        aboutm.add(aboutMI);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        menuBar.add(edit);
        menuBar.add(aboutm);

        setJMenuBar(menuBar); //sets the menubar

        repaint();

        //clear
        newFileMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                clear();
            }
        });

        aboutMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                willTankPanel.showDialog();
            }
        });

        openFileMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                load();
            }
        });

        saveFileMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                save();
            }
        });

        saveAsFileMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                saveAs();
            }
        });

        toMorseMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                toMorse();
            }
        });

        fromMorseMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                fromMorse();
            }
        });

        undoMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                undo();
            }
        });

        exitMI.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                System.exit(0);
            }
        });
    }

    /**
     * Swaps the current text with old, so repeated calls toggle, e.g. after converting A to B,
     * undo shows A with old set to B, and undoing again shows B.
     */
    public void undo() {
        String tmpOld = morseText.getText();
        morseText.setText(old); //sets the phrase
        old = tmpOld;
    }

    //converts morse to plain text
    public void fromMorse() {
        String newText; //declaring
        String text = morseText.getText();
        // Captured before conversion so undo can restore the unconverted text.
        old = text;
        newText = MorseCode.stringFromMorse(text); //converts
        morseText.setText(newText); //sets the phrase
    }

    //clears textbox
    public void clear() {
        // Saved first so that clearing with New can be undone.
        old = morseText.getText();
        morseText.setText(""); //sets the phrase
    }

    //converts plain text to morse
    public void toMorse() {
        String newText; //declaring
        String text = morseText.getText();
        old = text;
        newText = MorseCode.stringToMorse(text); //converts
        morseText.setText(newText); //sets the phrase
    }

    //open
    public void load() {
        BufferedReader br;
        String line;

        // Opens the chooser at the last selected path, and null means the user cancelled.
        String filename = FileUtil.fileChooser(this, "Open", textFilter, lastLoadedFile, null);

        if (filename == null) {
            return;
        }

        // These are set before the file is read, so even a failed read leaves Save enabled and
        // aimed at this path.
        lastLoadedFile = filename;
        currentFilename = filename;
        saveFileMI.setEnabled(true);
        try {
            br = new BufferedReader(new FileReader(filename));

            line = br.readLine();

            boolean first = true;

            while (line != null) {

                // The first line replaces the area's contents and each later line is appended
                // after a newline, so a trailing newline is dropped; an empty file skips the loop
                // and leaves the previous text in place.
                if (first) {
                    morseText.setText(line);
                    first = false;
                } else {
                    morseText.setText(morseText.getText() + "\n" + line);
                }

                line = br.readLine();

            }
            br.close(); //close file
        } catch (IOException e) {
            //if file wasn't found
            JOptionPane.showMessageDialog(null, "There was an IO error reading from " + filename, "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void saveFile(String filename) {
        try {
            // FileWriter truncates an existing file, so the old contents are replaced by the text
            // area.
            PrintWriter pw = new PrintWriter(new FileWriter(filename));
            // writes the contents of the textbox to the file
            pw.print(morseText.getText());
            pw.close();
            // the print writer keeps its errors to itself
            if (pw.checkError()) {
                throw new IOException();
            }
        } catch (IOException e) {
            // tell user if there was an IO error whilst trying to
            // save the file
            JOptionPane.showMessageDialog(null, "There was an IO error writing to " + filename, "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void save() {
        // Writes to the file from the last load or saveAs; the Save item is disabled until one of
        // them sets currentFilename.
        saveFile(currentFilename);
    }

    //saves the text under a file name chosen by the user
    public void saveAs() {

        String filename = FileUtil.fileChooser(this, "Save", textFilter, lastLoadedFile, "txt");
        if (filename == null) {
            return;
        }
        // The state is updated before writing, so a failed save still makes this path the target
        // of later saves.
        saveFileMI.setEnabled(true);
        lastLoadedFile = filename;
        currentFilename = filename;
        saveFile(filename);
    }
}
