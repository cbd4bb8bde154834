/*
 * Provides a Swing window that turns whole numbers into strings through
 * NumberTranslate.longTranslation, in single, continuous or random mode. The frame checks the
 * minimum and maximum fields, then starts a TranslateThread. That thread reads and writes the
 * frame's fields directly: the mode, the bounds, the counter, the output flags and the
 * loop-control flags. Each result is printed to standard output when screen output is on, and
 * appended to the chosen text file when file output is on. In the looping modes Start becomes
 * Pause and then Resume, and the paused flag carries the counter from one thread to the next.
 * Stop, or the end of a continuous run, puts the controls back.
 */
package com.minodex.juk;

import com.minodex.util.RedirectedFrame;
import com.minodex.util.WillTank;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.gardelor.protocol.NumberTranslate;
import net.gardelor.util.UIUtil;

/**
 * The main class for the number translator program.
 * Sets up the GUI and listeners. See the TranslateThread class for the main translation.
 * @see TranslateThread
 */
public class NumberTranslator extends JFrame {

    /** The name of this program */
    public static final String PROGRAM_NAME = "NumberTranslator";
    /** The version number of the program */
    public static final String VERSION_NUMBER = "2.4";
    /** The date that this program was created */
    public static final String DATE_CREATED = "March 2001";
    /** The date the file was last updated */
    public static final String DATE_UPDATED = "13 April 2001";
    /** The author of the program */
    public static final String AUTHOR = "Sam Taylor";

    /**
     * Nested panels make up the layout: options on top, labels and input fields in the middle, and
     * Start/Stop at the bottom, all held inside backPanel.
     */
    private JPanel labelPanel;
    private JPanel inputPanel;
    private JPanel displayPanel;
    private JPanel buttonPanel;
    private JPanel backPanel;
    private JPanel optionsPanel;
    private JPanel checkBoxPanel;
    private JPanel radioPanel;

    private JTextField minimumInput; // The minimum input number
    private JTextField maximumInput; // The maximum input number

    private JButton filenameButton;

    // The buttons for processing
    private JButton startButton;
    private JButton stopButton;

    /**
     * Holds the action command of the selected radio button: "single", "continuous" or "random".
     * RadioListener sets it, and both startTranslation and the worker read it on every loop pass.
     */
    private String translateAction = "single";

    private JCheckBox outputToScreenButton;
    private JCheckBox outputToFileButton;

    // The radio buttons for "single", "continuous" or "random"
    private JRadioButton singleButton;
    private JRadioButton continuousButton;
    private JRadioButton randomButton;

    private JLabel minLabel = new JLabel("Minimum: ");
    private JLabel maxLabel = new JLabel("Maximum: ");
    private JLabel optLabel = new JLabel("Translation: ");

    /**
     * Until a file has been chosen, the dialog opens in the working directory; after that it
     * reopens in currentDirectory.
     */
    private boolean firstFileLoad = true;
    private String currentDirectory;
    /**
     * A relative path, so by default results are appended to this file in the working directory.
     */
    private String filename = "NumberTranslator.txt";

    /**
     * continueLoop is the worker's loop condition; clearing it makes the thread exit after its
     * current number. currentlyTranslating is set only in the looping modes and makes Start act as
     * Pause. paused tells the next thread to keep counter instead of resetting it from the inputs.
     */
    private boolean continueLoop = true;
    private boolean currentlyTranslating = false;
    private boolean paused = false;

    /**
     * Both flags start true to match the preselected checkboxes, because CheckBoxListener flips
     * them rather than reading the boxes.
     */
    private boolean outputToFile = true;
    private boolean outputToScreen = true;

    private String translatedNumber; // the result of the translation

    /**
     * Parsed bounds and the current number; counter keeps its value across a pause, so Resume
     * continues from it.
     */
    private long inputMinimum = 0;
    private long inputMaximum = 0;
    private long counter = 0;

    // Create a frame to display the output
    RedirectedFrame outputFrame = new RedirectedFrame(false , false , null , 700 , 600 , 0);

    /**
     * A shared helper built from the name, version and update constants; main starts its dialog,
     * and F5 shows it again.
     */
    private static WillTank willTankPanel = new WillTank(PROGRAM_NAME , VERSION_NUMBER , DATE_UPDATED);

    /**
     * The main method for the NumberTranslator program
     */
    public static void main(String[] args) {
        // The constructor builds, packs and shows the frame, so the close behaviour and icon are
        // applied to a window that is already visible.
        NumberTranslator translator = new NumberTranslator();
        translator.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Image im = tk.getImage("data/NumberTranslator/numberIcon.png");
        translator.setIconImage(im);
        willTankPanel.startDialog();
    }


    /**
     * The constructor by which a few things get initialized. It also sets up the GUI in here
     */
    public NumberTranslator() {
        // Prints whatever text changeLookAndFeel returns; this runs before any component is
        // created, so the new look applies to all of them.
        System.out.print(UIUtil.changeLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
        labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(2 , 1));
        labelPanel.add(minLabel);
        labelPanel.add(maxLabel);

        inputPanel = new JPanel();
        inputPanel.setLayout(new GridLayout(2 , 1));
        minimumInput = new JTextField(15);
        inputPanel.add(minimumInput);
        maximumInput = new JTextField(15);
        maximumInput.setEditable(true);
        maximumInput.setColumns(9);
        inputPanel.add(maximumInput);

        displayPanel = new JPanel();
        displayPanel.setLayout(new BorderLayout());
        displayPanel.add(labelPanel , BorderLayout.WEST);
        displayPanel.add(inputPanel , BorderLayout.CENTER);

        // These action commands are the exact strings compared against translateAction, so
        // renaming one breaks mode selection.
        singleButton = new JRadioButton("single");
        singleButton.setActionCommand("single");
        singleButton.setSelected(true);
        continuousButton = new JRadioButton("continuous");
        continuousButton.setActionCommand("continuous");
        randomButton = new JRadioButton("random");
        randomButton.setActionCommand("random");

        // The group keeps exactly one mode selected; single starts selected to match the initial
        // value of translateAction.
        ButtonGroup group = new ButtonGroup();
        group.add(singleButton);
        group.add(continuousButton);
        group.add(randomButton);

        // Here we add the listener that listens for what button is clicked
        RadioListener radioListener = new RadioListener();
        singleButton.addActionListener(radioListener);
        continuousButton.addActionListener(radioListener);
        randomButton.addActionListener(radioListener);

        radioPanel = new JPanel();
        radioPanel.add(optLabel);
        radioPanel.add(singleButton);
        radioPanel.add(continuousButton);
        radioPanel.add(randomButton);

        // Create the checkboxes here...
        outputToScreenButton = new JCheckBox("Show Output");
        outputToScreenButton.setSelected(true);
        outputToFileButton = new JCheckBox("Output to File");
        outputToFileButton.setSelected(true);

        CheckBoxListener checkBoxListener = new CheckBoxListener();
        outputToScreenButton.addItemListener(checkBoxListener);
        outputToFileButton.addItemListener(checkBoxListener);

        checkBoxPanel = new JPanel();
        checkBoxPanel.add(outputToScreenButton);
        checkBoxPanel.add(outputToFileButton);

        filenameButton = new JButton("Select File" , new ImageIcon("data/images/open.png"));
        checkBoxPanel.add(filenameButton);

        optionsPanel = new JPanel();
        optionsPanel.setLayout(new BorderLayout());
        optionsPanel.add(radioPanel , BorderLayout.NORTH);
        optionsPanel.add(checkBoxPanel , BorderLayout.CENTER);

        startButton = new JButton("Start" , new ImageIcon("data/images/start.png"));
        stopButton = new JButton("Stop" , new ImageIcon("data/images/stop.png"));

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(startButton , BorderLayout.WEST);
        buttonPanel.add(new JLabel("created by Sam Taylor" , SwingConstants.CENTER) , BorderLayout.CENTER);
        buttonPanel.add(stopButton , BorderLayout.EAST);

        backPanel = new JPanel();
        backPanel.setLayout(new BorderLayout());
        backPanel.add(optionsPanel , BorderLayout.NORTH);
        backPanel.add(displayPanel , BorderLayout.CENTER);
        backPanel.add(buttonPanel , BorderLayout.SOUTH);

        getContentPane().add(backPanel);

        // Add an action listener to the buttons
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startTranslation();
            }
        });

        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopTranslation();
            }
        });

        filenameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                chooseFile();
            }
        });

        // A JTextField fires an action on Enter, so pressing Enter in either field acts like
        // clicking Start, or Pause while a loop runs.
        minimumInput.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                startTranslation();
            }
        });

        maximumInput.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                startTranslation();
            }
        });

        // the frame's components hold the focus, so F5 is taken before they see it
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Only key presses made while this frame has focus are forwarded; returning false
                // lets the event go on to its normal target.
                if(e.getID() == KeyEvent.KEY_PRESSED && isFocused()) {
                    keyPressedEvent(e);
                }
                return false;
            }
        });

        // pack sizes the frame to its components before it is placed and shown.
        pack();
        setTitle(PROGRAM_NAME);
        setLocation(300 , 200);
        setVisible(true);
    }

    // This function listens for keyboard input. F5 shows the program information dialog.
    public void keyPressedEvent(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_F5) {
            willTankPanel.showDialog();
        }
    }


    /**
     * Called by Start and by Enter. When no loop is active, it checks the fields and launches a
     * worker; during a continuous or random run, the same click pauses it instead.
     */
    private void startTranslation() {
        boolean proceed = true;
        boolean larger = false;
        if(!currentlyTranslating) {
            // Here we create a new Long that is equal to the maximum possible value
            Long maximumSize = new Long("999999999999999999");
            try {
                inputMinimum = Long.parseLong(minimumInput.getText());
                if(inputMinimum < 0 || maximumSize.compareTo(new Long(inputMinimum))<0) {
                    proceed = false;
                }
            } catch(NumberFormatException e) {
                proceed = false;
            }
            try {
                // Single mode ignores the maximum field, so that field may be empty or invalid.
                // Example: continuous mode with minimum 7 and maximum 3 sets larger and shows the
                // second message.
                if(!translateAction.equals("single")) {
                    inputMaximum = Long.parseLong(maximumInput.getText());
                    if(inputMaximum < 0 || maximumSize.compareTo(new Long(inputMaximum))<0) {
                        proceed = false;
                    }
                    // Make sure the minimum is not larger than the maximum
                    Long minimumLong = new Long(inputMinimum);
                    if(minimumLong.compareTo(new Long(inputMaximum)) > 0) {
                        larger = true;
                    }
                }
            } catch(NumberFormatException e) {
                proceed = false;
            }
            // Both messages can appear for one click, for example with minimum 5 and maximum -1.
            if(!proceed) {
                JOptionPane.showMessageDialog(this , "You must enter a valid number\nThis program supports positive 'long' numbers\nwhich are whole numbers in the range\n0 to 999,999,999,999,999,999" , "Invalid Number!" , JOptionPane.ERROR_MESSAGE);
            }
            if(larger) {
                JOptionPane.showMessageDialog(this , "The minimum number must be smaller than the maximum" , "Invalid Number!" , JOptionPane.ERROR_MESSAGE);
            }
            if(proceed && !larger) {
                // create new thread to translate the number
                Thread translator = new TranslateThread(this);
                translator.setPriority(Thread.MAX_PRIORITY);
                translator.start();
                // now to change some things after everything has been sorted
                if(!translateAction.equals("single")) {
                    // Setting currentlyTranslating sends the next Start click into the pause
                    // branch below.
                    currentlyTranslating = true;
                    startButton.setText("Pause");
                    // Disabling all the radio buttons so long as it is continuous or random mode
                    singleButton.setEnabled(false);
                    continuousButton.setEnabled(false);
                    randomButton.setEnabled(false);
                    minimumInput.setEnabled(false);
                    maximumInput.setEnabled(false);
                    minLabel.setEnabled(false);
                    maxLabel.setEnabled(false);
                    optLabel.setEnabled(false);
                }
            }
        } else {
            // cause we don't want it to happen with just single number mode
            if(!translateAction.equals("single")) {
                // Clearing continueLoop lets the worker finish its current number and exit. paused
                // stops it from calling stopTranslation and makes the next thread resume from
                // counter. The controls stay disabled, and a Resume click goes back through the
                // checks and starts a new thread.
                continueLoop = false;
                currentlyTranslating = false;
                paused = true;
                startButton.setText("Resume");
            }
        }
    }

    /**
     * Called by Stop and by the worker when a run ends. Clearing paused means a later Start resets
     * counter from the inputs instead of resuming.
     */
    private void stopTranslation() {
        continueLoop = false;
        currentlyTranslating = false;
        paused = false;
        startButton.setText("Start");
        singleButton.setEnabled(true);
        continuousButton.setEnabled(true);
        randomButton.setEnabled(true);
        minimumInput.setEnabled(true);
        maximumInput.setEnabled(true);
        minLabel.setEnabled(true);
        maxLabel.setEnabled(true);
        optLabel.setEnabled(true);
    }

    /**
     * If the dialog is cancelled, getFile returns null, so the previous filename and directory are
     * kept.
     */
    private void chooseFile() {
        FileDialog file = new FileDialog(this , "Select File to Append");
        if(firstFileLoad) {
            file.setDirectory(System.getProperty("user.dir"));
        } else {
            file.setDirectory(currentDirectory);
        }
        file.setFile("*.txt");
        file.show();
        if(file.getFile() != null) {
            // The directory and file name are joined directly into the path the worker passes to
            // FileWriter.
            filename = file.getDirectory() + file.getFile();
            currentDirectory = file.getDirectory();
            firstFileLoad = false;
        }
    }

    /**
     * Records the clicked button's action command as the mode. Disabled buttons fire no actions,
     * so the mode cannot change during a loop.
     */
    class RadioListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            translateAction = e.getActionCommand();
        }
    }

    /**
     * Flips the flag of whichever box changed. Turning screen output off hides outputFrame;
     * turning it on shows outputFrame and makes this frame visible again.
     */
    class CheckBoxListener implements ItemListener{
        public void itemStateChanged(ItemEvent e){
            Object source = e.getItemSelectable();
            if (source == outputToScreenButton) {
                if(outputToScreen) {
                    outputToScreen = false;
                    outputFrame.setVisible(false);
                } else {
                    outputToScreen = true;
                    outputFrame.setVisible(true);
                    setVisible(true);
                }
            } else if(source == outputToFileButton) {
                if(outputToFile){
                    outputToFile = false;
                }
                else {
                    outputToFile = true;
                }
            }
        }
    }

    /**
     * Keeps no state beyond the frame reference and works entirely through the frame's fields, so
     * any new thread picks up where the shared state leaves off.
     */
    static public class TranslateThread extends Thread {
        private final NumberTranslator translator;

        /** Initializes the thread with a reference to the owning frame, whose fields it reads and updates. */
        public TranslateThread(NumberTranslator translator) {
            this.translator = translator;
        }

        /**
         * Executes the thread
         */
        public void run() {
            // Set here as well, because a pause or stop clears it before the next thread starts.
            translator.continueLoop = true;
            // A fresh run re-reads both fields and turns any unparsable one into 0, such as the
            // unused maximum in single mode.
            if(!translator.paused) {
                translator.inputMinimum = 0;
                translator.inputMaximum = 0;
                translator.counter = 0;
                try {
                    translator.inputMinimum = Long.parseLong(translator.minimumInput.getText());
                } catch(NumberFormatException e) {
                    translator.inputMinimum = 0;
                }
                try {
                    translator.inputMaximum = Long.parseLong(translator.maximumInput.getText());
                } catch(NumberFormatException e) {
                    translator.inputMaximum = 0;
                }
                translator.counter = translator.inputMinimum;
                if(translator.translateAction.equals("continuous")) {
                    // Continuous mode increments before translating, so starting one below the
                    // minimum makes the minimum the first number. Example: minimum 3 and maximum 5
                    // give 3, 4 and 5, then stop; equal bounds give a single number.
                    translator.counter = translator.inputMinimum - 1;
                }
            } else {
                translator.paused = false;
            }

            while(translator.continueLoop) {
                // Single mode translates counter, which holds the minimum, exactly once.
                if(translator.translateAction.equals("single")) {
                    translator.continueLoop = false;
                } else if(translator.translateAction.equals("continuous")) {
                    translator.counter++;
                    if(translator.counter == translator.inputMaximum) {
                        translator.continueLoop = false;
                    }
                } else if(translator.translateAction.equals("random")) {
                    // the below formula is used to create a random number that is inclusive of both end numbers (eg. min and max) and not only exclusive (between the two)
                    translator.counter = (long)(((translator.inputMaximum - translator.inputMinimum + 1) * Math.random())+translator.inputMinimum);
                }
                translator.translatedNumber = NumberTranslate.longTranslation(translator.counter);
                // The output flags are read for each number, so ticking or clearing a checkbox
                // takes effect in the middle of a run.
                if(translator.outputToScreen) {
                    System.out.println(translator.translatedNumber);
                }
                if(translator.outputToFile) {
                	BufferedWriter bw = null;
                	try {
               			// The file is opened in append mode for every number and closed in
               			// finally, so each line is written out before the next number. An I/O
               			// error is printed and the loop continues.
               			bw = new BufferedWriter(new FileWriter(translator.filename,true));
                		bw.write(translator.translatedNumber);
                		bw.newLine();
                		bw.flush();
                	} catch (IOException ioe) {
                		ioe.printStackTrace();
                	} finally {
                		if (bw != null) {
                			try {
                				bw.close();
                			} catch(IOException ioe2) {}
                		}
                	}
                }
            }
            // A paused thread leaves the controls as they are for Resume; otherwise the run is
            // over and the controls are restored.
            if(!translator.paused) {
                translator.stopTranslation();
            }
        }
    }
}
