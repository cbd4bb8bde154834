/*
 * Passes the frame's outer width and height, border and title bar included, to resizePanel on each
 * resize, so the panel sizes itself from those numbers.
 */
package com.minodex.juk.onetimenoclist;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

/**
 * Lays the panel out again whenever its frame is resized.
 */
public class NOCFrameListener extends ComponentAdapter
{
	private OneTimeNOCListGUI panel;
	private JFrame frame;

	public NOCFrameListener(OneTimeNOCListGUI panel,JFrame frame)
	{
		super();
		this.panel = panel;
		this.frame = frame;
	}
	public void componentResized(ComponentEvent e)
	{
		panel.resizePanel(frame.getWidth(),frame.getHeight());
	}
}
