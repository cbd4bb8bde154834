/*
 * Binds a Swing label, button, menu item or menu to a LingualString. The string starts from the
 * component's current text, and each setTranslated also writes the new text back into the
 * component. Any other component type throws a RuntimeException.
 */
package net.gardelor.protocol;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class LingualComponent extends LingualString
{
	private JComponent component;
	private String defaultText;
	
	public LingualComponent(JComponent component)
	{
		//Super will setstring to correct initial text
		super(getText(component));
		this.component = component;
	}
	
	public static String getText(JComponent component)
	{
		if(component instanceof JLabel) return ((JLabel) component).getText();
		else if(component instanceof JButton) return ((JButton) component).getText();
		else if(component instanceof JMenuItem) return ((JMenuItem) component).getText();
		else if(component instanceof JMenu) return ((JMenu) component).getText();
		
		throw new RuntimeException("Component type " + component.getClass().getName() + " not supported by LingualComponent!");		
	}
	
	public void setTranslated(String translatedLanguage)
	{
		super.setTranslated(translatedLanguage);
		// Stores the text first, so the string's parse cache is cleared before the component shows
		// the new text.
		setText(component, translatedLanguage);
	}
	
	public static void setText(JComponent component, String newText)
	{
		if(component instanceof JLabel) ((JLabel) component).setText(newText);
		else if(component instanceof JButton) ((JButton) component).setText(newText);
		else if(component instanceof JMenuItem) ((JMenuItem) component).setText(newText);
		else if(component instanceof JMenu) ((JMenu) component).setText(newText);
		else throw new RuntimeException("Component type " + component.getClass().getName() + " not supported by LingualComponent!");
	}
}
