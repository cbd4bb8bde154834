/*
 * Lays out a panel with three scrollable text areas, for plain text, encoded text and a decrypt
 * key, each with a caption label, placed by XYLayout at fixed coordinates. The constructor runs
 * jbInit, which sets the layout, clears the areas, sets the captions, places the components
 * through addRealEstate and only then puts each text area into its scroll pane's viewport.
 * resizePanel removes and re-adds the same six components. The text area fields are
 * package-visible so the frame reads and writes them directly.
 */
package com.minodex.juk.onetimenoclist;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.gardelor.layout.XYConstraints;
import net.gardelor.layout.XYLayout;

public class OneTimeNOCListGUI extends JPanel
{
    XYLayout xYLayout1 = new XYLayout();
    JScrollPane plainTextScrollPane = new JScrollPane();
    JScrollPane encryptedTextScrollPane = new JScrollPane();
    JScrollPane keyScrollPane = new JScrollPane();
    JTextArea plainText = new JTextArea();
    JTextArea encryptedText = new JTextArea();
    JTextArea encryptedTextKey = new JTextArea();
    JLabel plainTextLabel = new JLabel();
    JLabel encryptedTextLabel = new JLabel();
    JLabel keyLabel = new JLabel();

    /**
     * Any exception from jbInit is printed and swallowed, so construction always returns, possibly
     * with a partly built panel.
     */
    public OneTimeNOCListGUI(int width,int height)
    {
        try
        {
            jbInit(width,height);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void jbInit(int width,int height) throws Exception
    {
        //add the layout manager
        xYLayout1.setWidth(576);
        xYLayout1.setHeight(505);
        this.setLayout(xYLayout1);
        //initialise the text areas and the labels ect
        plainText.setText("");
        encryptedText.setText("");
        encryptedTextKey.setText("");
        plainTextLabel.setText("Plain Text");
        encryptedTextLabel.setText("Encoded Text");
        keyLabel.setText("Decrypt Key");
        this.addRealEstate(width,height);
        // Each area goes into its own scroll pane's viewport once, so removing and re-adding the
        // panes later keeps their contents.
        encryptedTextScrollPane.getViewport().add(encryptedText,null);
        keyScrollPane.getViewport().add(encryptedTextKey,null);
        plainTextScrollPane.getViewport().add(plainText,null);
    }
	public void addRealEstate(int width,int height)
	{
		//add the components to the layout ie: just the text areas and labels
		this.add(plainTextScrollPane,new XYConstraints(8,37,540,230));
		this.add(plainTextLabel,new XYConstraints(16,13,183,20));
		this.add(keyLabel,new XYConstraints(301,283,142,-1));
		this.add(encryptedTextLabel,new XYConstraints(19,282,-1,-1));
		this.add(keyScrollPane,new XYConstraints(294,300,252,150));
		this.add(encryptedTextScrollPane,new XYConstraints(10,300,259,150));
		repaint();
	}
	/**
	 * Removes exactly the six components that addRealEstate adds, without repainting; callers must
	 * re-add them afterwards.
	 */
	public void removeRealEstate()
	{
		this.remove(plainTextScrollPane);
		this.remove(plainTextLabel);
		this.remove(keyLabel);
		this.remove(encryptedTextLabel);
		this.remove(keyScrollPane);
		this.remove(encryptedTextScrollPane);
    }	
	public void resizePanel(int width,int height)
	{
		System.out.println("Resizing Panel..."+width+" "+height);
		this.removeRealEstate();
		this.addRealEstate(width,height);
	}
}
