package com.minodex.juk.onetimenoclist;

import java.awt.event.MouseAdapter;

/**
 * Mouse adapter bound to a single menu item.
 */
public class NOCMouseAdapter extends MouseAdapter
{
	
	public NOCJMenuItem item;
    
    /**
     * The frame's anonymous subclasses read item to know which menu entry was pressed.
     */
    public NOCMouseAdapter(NOCJMenuItem item)
    {
        super();
		this.item = item;
    }
}
