/*
 * Builds the application window: a fixed-size frame holding a OneTimeNOCListGUI panel and a menu
 * bar whose items each carry a parent text. After the menus are built, one NOCMouseAdapter
 * subclass is attached to every item, and its mousePressed dispatches on that parent text and then
 * on the item caption. Operation items read and write the panel's three text areas through
 * OneTimeNOCList to encrypt, decrypt or generate keys; the other items clear, load or save one
 * chosen area through an AWT FileDialog obtained from getFile. The panel must exist before jbInit
 * runs, since the content pane and every listener use it.
 */
package com.minodex.juk.onetimenoclist;

import com.minodex.util.WillTank;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.gardelor.protocol.OneTimeNOCList;
import net.gardelor.util.UIUtil;

public class OneTimeNOCListGUIFrame extends JFrame
{
	//define app stats
	public static final String PROGRAM_NAME="One Time NOC List";
	public static final String VERSION_NUMBER="1.3";
	public static final String DATE_CREATED= "04 January 2002";
	public static final String DATE_UPDATED = "05 April 2002";
	public static final String AUTHOR = "Alex Sample";
	/**
	 * Created once when the class loads and shared by all frames; jbInit calls startDialog on it
	 * and the About item calls showDialog.
	 */
	public static WillTank willTankPanel = new WillTank(PROGRAM_NAME,VERSION_NUMBER,DATE_UPDATED);

	JMenuBar menuBar = new JMenuBar();
	
	JMenu mainMenu = new JMenu();
	/**
	 * Each array only holds one menu's items while jbInit builds it; the listeners later reach the
	 * items through the menu bar.
	 */
	NOCJMenuItem []mainMenuItems;
	JMenu plainMenu = new JMenu();
	NOCJMenuItem []plainMenuItems;
	JMenu encMenu = new JMenu();
	NOCJMenuItem []encMenuItems;
	JMenu keyMenu = new JMenu();
	NOCJMenuItem []keyMenuItems;
    JMenu operationMenu = new JMenu();
	NOCJMenuItem []operationMenuItems;
    
	/**
	 * Shared by every menu listener: all operations act on this panel's plainText, encryptedText
	 * and encryptedTextKey areas.
	 */
	OneTimeNOCListGUI panel;
    /**
     * Construct the frame
     */
    public OneTimeNOCListGUIFrame()
    {
        try
        {
			// Created before main sizes the frame, so the width and height passed here are the
			// frame's initial ones, not 570 by 520.
			panel = new OneTimeNOCListGUI(this.getWidth(),this.getHeight());
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Main method
     *
     * @param args Not used
     */
    public static void main(String[] args)
    {
		// The look and feel is switched before any component is built so the new frame uses it;
		// the call's returned value is printed.
		System.out.print(UIUtil.changeLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel"));
        OneTimeNOCListGUIFrame frame = new OneTimeNOCListGUIFrame();
        frame.setTitle(PROGRAM_NAME);
        frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
        // The frame keeps this size because jbInit turns resizing off.
        frame.setSize(570,520);
        frame.setVisible(true);
    }
    /**
     * Initialise the frame
     *
     * @exception Exception
     */
    private void jbInit() throws Exception
    {
		// Image paths are relative to the working directory the program is started from.
		this.setIconImage((new ImageIcon("apps/tsicon.gif")).getImage());
		willTankPanel.startDialog();
        this.addComponentListener(new NOCFrameListener(panel,this));
		mainMenu.setText("Main");
		mainMenuItems  = new NOCJMenuItem[2];
		mainMenuItems[0] = new NOCJMenuItem("About","Main");
		mainMenuItems[0].setIcon(new ImageIcon("data/images/tsicon.png"));
		mainMenuItems[1] = new NOCJMenuItem("Exit","Main");
		mainMenuItems[1].setIcon(new ImageIcon("data/images/blank.png"));
		plainMenu.setText("Plain Text");
		plainMenuItems = new NOCJMenuItem[3];
		plainMenuItems[0] = new NOCJMenuItem("New","Plain Text");
		plainMenuItems[1] = new NOCJMenuItem("Open","Plain Text");
		plainMenuItems[2] = new NOCJMenuItem("Save As","Plain Text");
		plainMenuItems[0].setIcon(new ImageIcon("data/images/new.png"));
		plainMenuItems[1].setIcon(new ImageIcon("data/images/open.png"));	
		plainMenuItems[2].setIcon(new ImageIcon("data/images/save.png"));	
		encMenu.setText("Encrypted Text");
		encMenuItems = new NOCJMenuItem[3];
		encMenuItems[0] = new NOCJMenuItem("New","Encrypted Text");
		encMenuItems[1] = new NOCJMenuItem("Open","Encrypted Text");
		encMenuItems[2] = new NOCJMenuItem("Save As","Encrypted Text");
		encMenuItems[0].setIcon(new ImageIcon("data/images/new.png"));
		encMenuItems[1].setIcon(new ImageIcon("data/images/open.png"));	
		encMenuItems[2].setIcon(new ImageIcon("data/images/save.png"));	
		keyMenu.setText("Decrypt Key");
		keyMenuItems = new NOCJMenuItem[3];
		// Key items carry "Encrypted Text Key", not the menu caption "Decrypt Key", and the
		// listener's file branch matches that exact string, so both must change together.
		keyMenuItems[0] = new NOCJMenuItem("New","Encrypted Text Key");
		keyMenuItems[1] = new NOCJMenuItem("Open","Encrypted Text Key");
		keyMenuItems[2] = new NOCJMenuItem("Save As","Encrypted Text Key");
		keyMenuItems[0].setIcon(new ImageIcon("data/images/new.png"));
		keyMenuItems[1].setIcon(new ImageIcon("data/images/open.png"));	
		keyMenuItems[2].setIcon(new ImageIcon("data/images/save.png"));
		operationMenu.setText("Operations");
		operationMenuItems = new NOCJMenuItem[5];
		// These captions are matched word for word in mousePressed; renaming an item without
		// updating its comparison leaves it only printing its caption.
		operationMenuItems[0] = new NOCJMenuItem("Encrypt Text","Operations");
		operationMenuItems[1] = new NOCJMenuItem("Decrypt Text","Operations");
		operationMenuItems[2] = new NOCJMenuItem("Generate Random Key","Operations");
		operationMenuItems[3] = new NOCJMenuItem("Generate Key Using Seed","Operations");
		operationMenuItems[4] = new NOCJMenuItem("Generate Key Using Password","Operations");
		menuBar.add(mainMenu);
		mainMenu.add(mainMenuItems[0]);
		mainMenu.addSeparator();
		mainMenu.add(mainMenuItems[1]);
		menuBar.add(plainMenu);
		plainMenu.add(plainMenuItems[0]);
		plainMenu.add(plainMenuItems[1]);
		plainMenu.add(plainMenuItems[2]);
		menuBar.add(encMenu);
		encMenu.add(encMenuItems[0]);
		encMenu.add(encMenuItems[1]);
		encMenu.add(encMenuItems[2]);
		menuBar.add(keyMenu);
		keyMenu.add(keyMenuItems[0]);
		keyMenu.add(keyMenuItems[1]);
		keyMenu.add(keyMenuItems[2]);
		menuBar.add(operationMenu);
		operationMenu.add(operationMenuItems[0]);
		operationMenu.add(operationMenuItems[1]);
		operationMenu.add(operationMenuItems[2]);
		operationMenu.add(operationMenuItems[3]);
		operationMenu.add(operationMenuItems[4]);
        setResizable(false);
        getContentPane().add(panel,BorderLayout.CENTER);
		this.setJMenuBar(menuBar);
		// Runs after every item is added, walking each menu by position; the cast holds because
		// every item added above is a NOCJMenuItem.
		for(int i=0;i<menuBar.getMenuCount();i++)
		{
			JMenu current = menuBar.getMenu(i);
			for(int k=0;k<current.getItemCount();k++)
			{
				NOCJMenuItem currentItem = (NOCJMenuItem)current.getItem(k);
				// JMenu.getItem returns null for the separator in the Main menu, so that slot gets
				// no listener.
				if(currentItem != null)
					currentItem.addMouseListener(new NOCMouseAdapter(currentItem)
					{
						public void mousePressed(MouseEvent evt)
						{
							// Dispatch is first on the parent text given at construction, then on
							// the item's caption.
							if(item.parentText.equals("Main"))
							{
								if(item.getText().equals("About"))
								{
									System.out.println(PROGRAM_NAME+" - by "+AUTHOR);
									willTankPanel.showDialog();
								}
								else if(item.getText().equals("Exit"))
								{
									System.out.println("Exiting");
									System.exit(0);
								}
							}
							else if(item.parentText.equals("Operations"))
							{	
								System.out.println(item.getText());
								if(item.getText().equals("Encrypt Text"))
								{
									//make sure the key is large enough. if it isn't generate one for them 
									//create a new key!
									int result;
									// Key shorter than the plain text: a non-empty key needs the
									// user's consent before it is replaced by a random key, while
									// an empty key is replaced without asking. For example, plain
									// text "HELLO" (5 chars) with key "AB" (2 chars) prompts, but
									// with an empty key it does not. A key at least as long is
									// passed through formatString against the plain text instead.
									if(panel.encryptedTextKey.getText().length() < panel.plainText.getText().length())
									{
										if(!panel.encryptedTextKey.getText().equals(""))
										{	
											result = JOptionPane.showConfirmDialog(null,"Your key isn't big enough.  " +
																										"By continuing a random one will be generated for you" +
																										" Do you want to continue?", "Generate Random Key?", JOptionPane.YES_NO_OPTION);
											if(result != JOptionPane.YES_OPTION)																			 																							 												
												return;
										}							
										panel.encryptedTextKey.setText(OneTimeNOCList.generateRandomKey(panel.plainText.getText()));
									}
									else
										panel.encryptedTextKey.setText(OneTimeNOCList.formatString(panel.encryptedTextKey.getText(),panel.plainText.getText()));
									// The old ciphertext is cleared before encryption; the result
									// is collected in a StringWriter and copied into the area at
									// the end.
									panel.encryptedText.setText("");
									BufferedReader brPlain = new BufferedReader(new StringReader(panel.plainText.getText()));
									BufferedReader brKey = new BufferedReader(new StringReader(panel.encryptedTextKey.getText()));
									StringWriter encryptedText = new StringWriter();
									BufferedWriter bwencrypted = new BufferedWriter(encryptedText);
									try
									{
										OneTimeNOCList.encrypt(brPlain,brKey,bwencrypted);
									}
									catch(IOException ioe)
									{}
									panel.encryptedText.setText(encryptedText.toString());
								
								}
								else if(item.getText().equals("Generate Key Using Password"))
								{
									String password = JOptionPane.showInputDialog("Please enter password.");
									//dialog was cancelled
									if(password == null)
										return;
									// The key is sized from the encrypted text when there is any,
									// else from the plain text; the offset passed with the
									// password is always 0.
									String source = panel.encryptedText.getText();
									if(source.equals(""))
									source = panel.plainText.getText();
									panel.encryptedTextKey.setText(OneTimeNOCList.generateRandomKey(source,password,0));									
								}
								
								else if(item.getText().equals("Generate Key Using Seed"))
								{
									// Cancelling either prompt returns null, which Long.parseLong
									// rejects with NumberFormatException, so a cancel or a
									// non-number shows the error and leaves the key unchanged.
									// Both prompts are shown even if the first is cancelled.
									String seedStr = JOptionPane.showInputDialog("Please enter the seed.");
									String offsetStr = JOptionPane.showInputDialog("Please enter the offset.");
									long seed=0,offset=0;
									try
									{
										seed = Long.parseLong(seedStr);
                                        offset = Long.parseLong(offsetStr);
									}
									catch(NumberFormatException nfe)
									{
										JOptionPane.showMessageDialog(null,"You must enter a valid number!","Invalid Number",JOptionPane.ERROR_MESSAGE);
										return;
									}
									// Same source choice as the password branch: encrypted text
									// when present, plain text otherwise.
									String source = panel.encryptedText.getText();
									if(source.equals(""))
										source = panel.plainText.getText();
									panel.encryptedTextKey.setText(OneTimeNOCList.generateRandomKey(source,seed,offset));
                                }
								else if(item.getText().equals("Generate Random Key"))
                                {
                                    // Unlike Encrypt Text, this replaces any existing key without
                                    // asking.
                                    panel.encryptedTextKey.setText(OneTimeNOCList.generateRandomKey(panel.plainText.getText()));
								}
								else if(item.getText().equals("Decrypt Text"))
								{
									int result;
									// Confirmation is only asked when the plain text area has
									// content to lose.
									if(!panel.plainText.getText().equals(""))
									{
										result = JOptionPane.showConfirmDialog(null,"By continuing you will overight all " +
																										"current text in the \"Plain Text \" box.  Do you wan't to continue?", "Erase Current Text?", JOptionPane.YES_NO_OPTION);
										if(result != JOptionPane.YES_OPTION)																			 																							 												
											return;
									}
									panel.plainText.setText("");
									BufferedReader brKey = new BufferedReader(new StringReader(panel.encryptedTextKey.getText()));
									BufferedReader brEncrypted = new BufferedReader(new StringReader(panel.encryptedText.getText()));
									StringWriter plainText = new StringWriter();
									BufferedWriter bwPlain = new BufferedWriter(plainText);
									try
									{
										// Argument order differs from encrypt: the output writer
										// comes first, then the encrypted reader, then the key
										// reader.
										OneTimeNOCList.decrypt(bwPlain,brEncrypted,brKey);
									}
									catch(IOException ioe)
									{}
									panel.plainText.setText(plainText.toString());
								}
							}
							else
							{
								// A fresh, unattached area is the fallback, so an item whose
								// parent text matches none of the three names acts on nothing
								// visible.
								JTextArea tmp = new JTextArea();
								if(item.parentText.equals("Plain Text"))
									tmp = panel.plainText;
								else if(item.parentText.equals("Encrypted Text"))
									tmp = panel.encryptedText;
								else if(item.parentText.equals("Encrypted Text Key"))
									tmp = panel.encryptedTextKey;
								// These are separate ifs rather than else-ifs; only one can match
								// since the captions differ.
								if(item.getText().equals("New"))
								{
									tmp.setText("");
								}
								if(item.getText().equals("Open"))
								{
									String filename = getFile("Open File",FileDialog.LOAD,"*.txt");
									//dialog was cancelled
									if(filename == null)
										return;
									// Kept so the area's earlier text is restored if reading fails
									// partway through.
									String backup = tmp.getText();
									BufferedReader br;
									try
									{
										br = new BufferedReader(new FileReader(filename));
										
										String line = br.readLine();
										tmp.setText("");
										while(line != null)
										{
											// Each line is re-appended with "\n", so file line
											// endings become "\n" and the text always ends with
											// one; "a\r\nb" loads as "a\nb\n".
											tmp.setText(tmp.getText()+line+"\n");
											line = br.readLine();
										}
										br.close();
									}
									catch(IOException ex)
									{
										tmp.setText(backup);
										JOptionPane.showMessageDialog(null,"There was an IO error writing to "+filename,"IO Error",JOptionPane.ERROR_MESSAGE);	
									}
								}
								if(item.getText().equals("Save As"))
								{
                                    String filename = getFile("Save File As",FileDialog.SAVE,"*.txt");
									//dialog was cancelled
									if(filename == null)
										return;
									// ".txt" is added only when no dot appears anywhere in the
									// path: "notes" becomes "notes.txt", while "notes.dat" is kept
									// as is.
									if(filename.lastIndexOf(".") == -1)
										filename += ".txt";
									try
									{
										// FileWriter replaces an existing file's contents; the
										// text is written exactly as shown, with no added line
										// ending.
										PrintWriter pw = new PrintWriter(new FileWriter(filename));
										pw.print(tmp.getText());
										pw.close();
									}
									catch(IOException ex)
									{
										JOptionPane.showMessageDialog(null,"There was an IO error writing to "+filename,"IO Error",JOptionPane.ERROR_MESSAGE);	
									}
								
									
								}
							}
						}//end of mousepressed
						});//end of nocmousadpter
			}
		}
    }
	/**
	 * Shows a file dialog and returns the chosen path, or null if the dialog was cancelled.
	 */
	public String getFile(String title, int flag, String filter)
	{
        String filename ="";
        FileDialog file = new FileDialog(this,title,flag);
        file.setFile("*.txt");
        // show() blocks until the user closes the modal dialog; getFile is null afterwards only
        // when it was cancelled.
        file.show();
        if(file.getFile() == null)
            return null;
        filename = file.getDirectory()+file.getFile();
        return filename;
    }
}
