/*
 * Holds one IRC line as a prefix, a command, middle parameters and a trailing message, and
 * converts between this form and raw text.
 */
package net.gardelor.irc;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class Message
{
	public String prefix;
	public String command;
	public String[] params;
	public String message;
	
	/**
	 * A null or empty param leaves params null, so toString writes no middle parameter.
	 */
	public Message(String prefix, String command, String param, String message)
	{
		this.prefix = prefix;
		this.command = command;
		if(param != null)
		{
			if(param.equals("")) params = null;
			else params = new String[] { param };
		}
		else params = null;
		
		this.message = message;
	}
	
	public Message(String prefix, String command, String[] params, String message)
	{
		this.prefix = prefix;
		this.command = command;
		this.params = params;
		this.message = message;
	}
	
	/**
	 * Example: ":n!u@h PRIVMSG #c :hi there" gives the prefix "n!u@h", the command PRIVMSG, the
	 * params ["#c"] and the message "hi there". The tokenizer collapses runs of spaces, so the
	 * rebuilt trailing text has single spaces.
	 */
	public Message(String input)
	{
		StringTokenizer inputSt = new StringTokenizer(input, " ");
		String currentToken = inputSt.nextToken(); 
		
		if(currentToken.charAt(0) == ':')
		{
			prefix = currentToken.substring(1);
			currentToken = inputSt.nextToken();
		}
		
		command = currentToken;
		
		List paramList = new LinkedList();
		boolean messageMode = false;
		
		while(inputSt.hasMoreTokens())
		{
			currentToken = inputSt.nextToken();

				// only the first word with a colon starts the trailing message
				if(!messageMode && currentToken.charAt(0) == ':')
				{
					message = currentToken.substring(1);
					messageMode = true;
				}
				else if(messageMode)
				{
					message += " " + currentToken;
				}
				else	
				{
					paramList.add(currentToken);
				}
		}
		
		params = (String[]) paramList.toArray(new String[0]);
	}
	
	public String toString()
	{
		String ircMessage = "";
		
		if(prefix != null)
		{
			ircMessage += ":" + prefix + " ";
		}
		
		// Each part ends with a space, so a message without trailing text keeps one trailing
		// space.
		ircMessage += command + " ";
		
		if(params != null)
		{
			for(int i = 0; i < params.length; i++)
			{
				ircMessage += params[i] + " ";
			}
		}
		
		if(message != null)
		{
			ircMessage += ":" + message;
		}
		
		return ircMessage;
	}
}
