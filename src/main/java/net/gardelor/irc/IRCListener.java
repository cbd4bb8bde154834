/*
 * Lets a class receive each incoming IRC message as it arrives.
 */
package net.gardelor.irc;

public interface IRCListener
{
	public void messageRecieved(Message message);
}
