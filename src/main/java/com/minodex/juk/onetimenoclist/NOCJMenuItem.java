package com.minodex.juk.onetimenoclist;

import javax.swing.JMenuItem;

/**
 * Menu item that remembers the text of the menu it belongs to.
 */
public class NOCJMenuItem extends JMenuItem
{
    public String parentText = "";
    
    /**
     * parentText is the key the frame's mouse listener matches on, so it must equal those strings
     * exactly.
     */
    public NOCJMenuItem(String name,String parentText)
    {
        super();		
		this.parentText = parentText;
		this.setText(name);
    }
	public void setParentText(String parentText)
	{
		this.parentText = parentText;
    }
}
