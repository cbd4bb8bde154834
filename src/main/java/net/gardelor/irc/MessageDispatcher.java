/*
 * Receives each incoming server message that Connection does not handle itself.
 */
package net.gardelor.irc;

public interface MessageDispatcher
{
	public void dispatch(Message m);
}
