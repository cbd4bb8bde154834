package net.gardelor.protocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import net.gardelor.io.FileUtil;
import net.gardelor.io.Ini;

/**<HEAD INFO='MultiLingual'>
 *A class that takes care of all tedious issues of multiple language support.
 *<B>Two commands</B> to implement it!
 *The <B>required</B> language packs are named according to the COUNTRY CODE
 *for that country.
 *<BR>Loading the base files into a multiLingual instance is as easy as this:<BR>
 *<CODE>MultiLingual Language = new MultiLingual("US","/data/packs/");</CODE>
 *<BR>Then each time you want to translate a string, use this method:<BR>
 *String translateWord(String toTranslate)
 *</HEAD>
 */


/*
Providing Language Support:

On the Creation of a MultiLing Instance:
-Store all defined language pack files for future use, including the base language.
-Allow registering of a string as a LANGUAGE component
-Allow dumping language to a .ini file

Each time the user wants to translate a word
1. Take the word and search the language pack for that key
2. Send the translation to the registered Component.

*/


public class MultiLingual
{
	private static final boolean LOG_COMMANDS=System.getProperty("MLLOG","false").equalsIgnoreCase("true");
	private String currentLanguageCode;
	private LangPack currentLanguage;
	private List registeredStrings=new LinkedList();
	private String baseLan;
	private Map languages=new HashMap();
            public MultiLingual(String baseLan,String langpack) throws IOException
            {
                currentLanguageCode=baseLan;
                loadDirectory(langpack);
                this.baseLan = baseLan;
                changeLanguage(baseLan);
            }
            public MultiLingual(String baseLan)
            {
            	currentLanguageCode=baseLan;
                this.baseLan = baseLan;
            }
            public void loadDirectory(String directory) throws IOException
            {
            	File dir = new File(directory);
            	File[] files=dir.listFiles();
            	if (files==null)
            		throw new IOException("No Language packs found in that directory");
            	boolean oneFound=false;
            	for (int i=0;i<files.length;i++)
            	{
					String filename=files[i].getName();
					if (filename.indexOf(".") != -1)
					{
						if (filename.indexOf(".ini")==filename.length()-4||filename.indexOf(".lang")==filename.length()-5)
						{
							loadPack(files[i].getPath());
							oneFound=true;
						}
					}
            	}
            	if (!oneFound)
            		throw new IOException("No Language packs found in that directory");
            }
            ////////////////////////////////////////////////////////////////////
            //loadPack(String langpack) throws IOException
            //Loads a ini/lang file and adds it to the language pack
            ////////////////////////////////////////////////////////////////////
            public void loadPack(String langpack) throws IOException
            {
            	BufferedReader br=FileUtil.getBufferedReader(langpack);
            	loadPack(br);
            	br.close();
            }
            public void loadPack(BufferedReader br) throws IOException
            {
                Ini lan=new Ini();
                lan.readIni(br);

                String[] sections = lan.getAllSectionNames();
                for (int i=0;i<sections.length;i++)
                {
                    if (languages.get(sections[i])!=null)
                    {
                        LangPack duplicate = (LangPack)languages.get(sections[i]);
                        duplicate.importLangPack(lan.getSection(sections[i]));
                    }
                    else
                        languages.put(sections[i],new LangPack(sections[i], lan.getSection(sections[i])));
                }
            }
            ////////////////////////////////////////////////////////////////////
            //register(JComponent c)
            //Callback - if you want a language change to have an instant effect
            //on a component - pass it here!
            //The component must have a method:
            //public void setText(String s) - to do this
            ////////////////////////////////////////////////////////////////////
            public void register(JComponent c)
            {
                registeredStrings.add(new LingualComponent(c));
            }
            ////////////////////////////////////////////////////////////////////
            //changeLanguage(String newLanguageCode)
            //This alters the language used to the one specified. The String
            //must be found in the loaded packs (case-sensitive. or thrown exception)
            //After that the language is changed, the components that are
            //registered to be notified, are.
            ////////////////////////////////////////////////////////////////////
            public void changeLanguage(String newLanguageCode)
            {
                LangPack currentLanguage=(LangPack)languages.get(newLanguageCode);

                if (currentLanguage==null)
                {
                	throw(new RuntimeException("Unsupported Language: "+newLanguageCode));
                }

                this.currentLanguage=currentLanguage;
                currentLanguageCode=newLanguageCode;
                //Set all the registered components to the new language
                for (int i=0;i<registeredStrings.size();i++)
                {
                    LingualString current = (LingualString)registeredStrings.get(i);
                    current.setTranslated(translateWord(current.getNative()));
                }
                if (LOG_COMMANDS)
                	System.out.println("Language Changed to "+newLanguageCode);
            }
            ////////////////////////////////////////////////////////////////////
            //public String translateWord(String toTranslate)
            //Translates a native word into the currently selected language.
            //This function is used each time official translation of a word
            //needs to be done - use frequently!
            ////////////////////////////////////////////////////////////////////
            public String translateWord(String toTranslate)
            {
                return (currentLanguage.translate(toTranslate));
            }
            public void register(LingualString lingual)
            {
                registeredStrings.add(lingual);
            }
            public void register(LingualString[] stringTable)
            {
                for (int i=0;i<stringTable.length;i++)
                    register(stringTable[i]);
            }
            public String getCurrentLanguageCode()
            {
                return(currentLanguageCode);
            }
            public void sync()
            {
                String[] packs = (String[])languages.keySet().toArray(new String[0]);
                for (int i=0;i<packs.length;i++)
                {
                    LangPack current = (LangPack)languages.get(packs[i]);
                    LangPack replacement = new LangPack(packs[i]);
                    for (int j=0;j<registeredStrings.size();j++)
                    {
                        LingualString currentS=(LingualString) registeredStrings.get(j);
                        replacement.addWord(currentS.getNative(),current.translate(currentS.getNative()));
                    }
                    languages.remove(packs[i]);
                    languages.put(packs[i],replacement);
                }
            }
            ////////////////////////////////////////////////////////////////////
            //getIni()
            //returns an ini file representing the current language packs
            //loaded.
            ////////////////////////////////////////////////////////////////////
            public Ini getIni()
            {
                Ini toReturn = new Ini();
                LangPack[] packs = (LangPack[]) languages.values().toArray(new LangPack[0]);
                for (int i=0;i<packs.length;i++)
                    toReturn.addSection(packs[i].getIniSection());
                return toReturn;
            }
            public String toString()
            {
                return (getIni().toString(true));
            }
            public JMenu constructMenu()
            {
                JMenu menuLanguages = new JMenu("Language");
                menuLanguages.setIcon(new ImageIcon("data/images/language.png"));
                JRadioButtonMenuItem currentMenuItem = new JRadioButtonMenuItem(baseLan,true);
                menuLanguages.add(currentMenuItem);
                ImageIcon im=null;
                if (new File("data/images/flags/"+baseLan.toLowerCase()+".gif").exists())
                    im = new ImageIcon("data/images/flags/"+baseLan.toLowerCase()+".gif");
                else if (new File(System.getProperty("user.home")+File.separator+".langpack/flags/"+baseLan.toLowerCase()+".gif").exists())
                    im = new ImageIcon(System.getProperty("user.home")+File.separator+".langpack/flags/"+baseLan.toLowerCase()+".gif");
                else
                {
                    URL baseUrl = getClass().getClassLoader().getResource("data/images/flags/"+baseLan.toLowerCase()+".gif");
                    if (baseUrl!=null)
                        im = new ImageIcon(baseUrl);
                }
                currentMenuItem.setIcon(im);

                LangPack[] langPacksList = (LangPack[]) languages.values().toArray(new LangPack[0]);
                for (int i=0;i<langPacksList.length;i++)
                {
                    LangPack current= langPacksList[i];
                    //Skip the base language, it was already added above
                    if (!current.getName().equals(baseLan))
                    {
                        currentMenuItem = new JRadioButtonMenuItem(current.getName(),false);
                        menuLanguages.add(currentMenuItem);
                        ImageIcon im1=null;
                        if (new File("data/images/flags/"+current.getName().toLowerCase()+".gif").exists())
                            im1 = new ImageIcon("data/images/flags/"+current.getName().toLowerCase()+".gif");
                        else if (new File(System.getProperty("user.home")+File.separator+".langpack/flags/"+current.getName().toLowerCase()+".gif").exists())
                            im1 = new ImageIcon(System.getProperty("user.home")+File.separator+".langpack/flags/"+current.getName().toLowerCase()+".gif");
                        else
                        {
                            URL url = getClass().getClassLoader().getResource("data/images/flags/"+current.getName().toLowerCase()+".gif");
                            if (url!=null)
                                im1 = new ImageIcon(url);
                        }
                        currentMenuItem.setIcon(im1);
                    }
                }
                if (menuLanguages.getItemCount()==0)
                    return null;
                return menuLanguages;
            }
}
