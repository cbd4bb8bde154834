/*
 * Tests the IRC Connection against a local ServerSocket that plays the server, along with the
 * Message parsing and printing it uses. In the first test the connection opens on its own thread
 * while the test thread accepts it and exchanges raw lines. The test checks each command the
 * client sends and which server lines reach the dispatcher. A temporary default handler catches
 * exceptions that escape any thread, so a failure in the reader thread is reported at the end.
 */
package net.gardelor.irc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ConnectionTest {

    @Test
    public void itLogsInAnswersPingTakesTheNextNickAndPassesTheRestOn() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final List dispatched = Collections.synchronizedList(new ArrayList());
        // Collects exceptions that reach the top of any thread, such as the connection's reader;
        // the earlier handler is saved so it can be restored.
        final List uncaught = Collections.synchronizedList(new ArrayList());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                uncaught.add(e);
            }
        });
        // botnick0 is tried first and botnick is the only alternate; the port is passed as a
        // string.
        final Connection connection = new Connection("127.0.0.1", "" + server.getLocalPort(), "botnick0",
                new String[] {"botnick"}, "exampleuser", null);
        connection.setMessageDispatcher(new MessageDispatcher() {
            public void dispatch(Message m) {
                dispatched.add(m.toString());
            }
        });
        // open runs on its own thread so that this thread is free to accept the connection and
        // talk to it.
        new Thread() {
            public void run() {
                try {
                    connection.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        Socket peer = server.accept();
        // A 10 second read timeout makes a missing line fail the test instead of hanging it.
        peer.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        Writer out = new OutputStreamWriter(peer.getOutputStream());
        assertEquals("USER botnick0 \"a\" \"a\" :exampleuser", in.readLine());
        assertEquals("NICK botnick0 ", in.readLine());
        // Reply 433 says the nick is taken, so the client moves on to its next nick.
        out.write(":irc.test 433 * botnick0 :Nickname is already in use\r\n");
        out.flush();
        assertEquals("NICK botnick ", in.readLine());
        // with no alternate nick left, the reply goes on to the dispatcher
        out.write(":irc.test 433 * botnick :Nickname is already in use\r\nPING :irc.test\r\n:irc.test 001 botnick :Welcome\r\n");
        out.flush();
        assertEquals("PONG :irc.test", in.readLine());
        assertEquals("JOIN #firespite ", in.readLine());
        out.write(":ann!a@host PRIVMSG #firespite :hello there\r\n");
        out.flush();

        connection.send(new Message(null, "PRIVMSG", "#firespite", "asdf asdf asdf"));
        assertEquals("PRIVMSG #firespite :asdf asdf asdf", in.readLine());
        // Dispatch happens on the reader thread, so the test polls for up to about 5 seconds until
        // three messages have arrived.
        for (int tries = 0; tries < 100 && dispatched.size() < 3; tries++) {
            Thread.sleep(50);
        }
        // The first 433 and the PING are handled inside Connection and never dispatched.
        assertEquals("[:irc.test 433 * botnick :Nickname is already in use, :irc.test 001 botnick :Welcome, :ann!a@host PRIVMSG #firespite :hello there]", dispatched.toString());
        // the reader ends quietly when the server closes the connection
        peer.close();
        server.close();
        // Gives the reader time to see the closed socket before the handler is restored and
        // checked.
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals("[]", uncaught.toString());
    }

    @Test
    public void linesParseIntoPrefixCommandParamsAndMessage() {
        // Runs of spaces are collapsed, both between parameters and inside the trailing text.
        Message m = new Message(":ann!a@host PRIVMSG #chan   :hi   there you");
        assertEquals("ann!a@host", m.prefix);
        assertEquals("PRIVMSG", m.command);
        assertArrayEquals(new String[] {"#chan"}, m.params);
        assertEquals("hi there you", m.message);
        // Only the first " :" starts the trailing text, so a later :) stays part of it.
        assertEquals("hi :) there", new Message(":ann!a@host PRIVMSG #chan :hi :) there").message);

        Message ping = new Message("PING :token");
        assertNull(ping.prefix);
        // With no prefix and only trailing text, params is an empty array rather than null.
        assertEquals(0, ping.params.length);
        assertEquals("token", ping.message);
    }

    @Test
    public void messagesPrintAsIrcLines() {
        // A null prefix drops the leading colon, an empty parameter string adds no parameters, and
        // the message follows " :".
        assertEquals("PONG :token", new Message(null, "PONG", "", "token").toString());
        // A null message leaves a trailing space after the parameters.
        assertEquals(":me NICK bob ", new Message("me", "NICK", "bob", null).toString());
        // The entries of a parameter array are joined by single spaces.
        assertEquals("MODE #c +o ann :x", new Message(null, "MODE", new String[] {"#c", "+o", "ann"}, "x").toString());
    }
}
