/*
 * Runs one IRC client session over a socket using two background threads that share one outgoing
 * message queue. Callers hand messages to send, which only enqueues them. The writer thread takes
 * queued messages, paces them and writes them to the socket. The reader thread parses each server
 * line into a Message, handles PING replies and nick retries itself, and passes everything else to
 * the installed MessageDispatcher. Both threads write to an optional shared log writer, taking its
 * lock so lines do not interleave. open must run before close, because close uses the reader,
 * writer and socket that open creates.
 */
package net.gardelor.irc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import net.gardelor.util.BlockingQueue;

public class Connection
{
	private Socket socket;
	private BufferedReader in;
	private BufferedWriter out;
	private BufferedWriter log;
	
	/**
	 * Shared by send callers, the reader thread (PONG replies and alternate NICK commands) and the
	 * writer thread, which is the only one that removes from it.
	 */
	private BlockingQueue outputQueue;
	private InputDispatcher input;
	private OutputDispatcher output;
	private MessageDispatcher dispatcher;
	
	private boolean openConnection = false;
	private boolean loggedIn = false;
	private String server;
	private String port;
	private String nick;
	/**
	 * Tried in array order after the server rejects a nick during login; an empty array means no
	 * retries.
	 */
	private String altnicks[];
	private String realName;

	public Connection(String server, String port, String nick, String altnicks[], String realName, BufferedWriter log)
	{
		outputQueue = new BlockingQueue();
		
		this.server = server;
		this.port = port;
		this.nick = nick;
		this.altnicks = altnicks;
		this.realName = realName;
		this.log = log;
		
		dispatcher = null;
	}
	
	/**
	 * Only enqueues the message, so it returns without touching the socket; nothing is written
	 * until open has started the writer thread.
	 */
	public void send(Message message)
	{
		outputQueue.add(message);
	}
	
	public void setMessageDispatcher(MessageDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}
	
	public MessageDispatcher getMessageDispatcher()
	{
		return dispatcher;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric port. Both threads start
	 * before the login commands are queued, so the writer sends them and the reader can already
	 * answer PING. The two sleeps make this call take at least four seconds.
	 */
	public void open() throws IOException
	{
		socket = new Socket(server, Integer.parseInt(port));
		
		out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		input = new InputDispatcher(this, in, outputQueue, altnicks, log);
		output = new OutputDispatcher(out, outputQueue, log);
		Thread dispatch = new Thread(input);
		dispatch.start();
		dispatch = new Thread(output);
		dispatch.start();

		//Log in to the irc server
		send(new Message(null, "USER", nick + " \"a\" \"a\"", realName));
		try{Thread.sleep(2000);}catch(Exception ex){}
		send(new Message(null, "NICK", nick, null));
		try{Thread.sleep(2000);}catch(Exception ex){}
		send(new Message(null, "JOIN", "#firespite", null));
		
		openConnection = true;
	}
	
	public void close() throws IOException
	{
		// These flags only stop each loop at its next check; shutting down the socket input below
		// lets a blocked readLine in the reader thread return.
		input.kill();
		output.kill();
		
		socket.shutdownInput();
		socket.shutdownOutput();
		
		in.close();
		out.close();
		
		socket.close();
		
		openConnection = false;
	}
	
	private void processMessage(Message m)
	{
		// Messages that arrive while no dispatcher is set are dropped.
		if(dispatcher != null) dispatcher.dispatch(m);
	}
	
	private void setLoggedIn(boolean loggedIn)
	{
		this.loggedIn = loggedIn;
	}
	
	/**
	 * Reads server lines and logs them with "< ". It answers PING itself, marks login on 001, and
	 * before login tries the next alternate nick on 433 while one is left. Everything else goes to
	 * the dispatcher.
	 */
	private class InputDispatcher implements Runnable
	{
		private Connection connection;
		private BlockingQueue outputQueue;
		private BufferedReader in;
		private String[] altnicks;
		/**
		 * Index of the next alternate nick to try; it only grows, so each alternate is tried at
		 * most once.
		 */
		private int altnicksCount = 0;
		private BufferedWriter log;
		private boolean alive = true;
		/**
		 * Set on 001; after that a 433 reply no longer triggers a nick retry and goes to the
		 * dispatcher instead.
		 */
		private boolean clientConnected = false;
		
		public InputDispatcher(Connection connection, BufferedReader in, BlockingQueue outputQueue, String[] altnicks, BufferedWriter log)
		{
			this.connection = connection;
			this.in = in;
			this.outputQueue = outputQueue;
			this.altnicks = altnicks;
			this.log = log;
		}
		
		public void run()
		{
			while(alive)
			{
				try
				{
					String line = in.readLine();
					// the server closed the connection, or close() shut the input
					if(line == null) break;
					Message m = new Message(line);
					
					//Write to log file
					if(log != null)
					{
						// one line at a time, as the writer thread logs to the same writer
						synchronized(log)
						{
							log.write("< " + line);
							log.newLine();
							log.flush();
						}
					}
					
					
					// For the line "PING :srv" there are no params, so the trailing text "srv" is
					// echoed, and the empty param makes the reply serialize as "PONG :srv".
					if(m.command.equalsIgnoreCase("PING"))
					{
						String pingResponce;
						
						if(m.params.length > 0) pingResponce = m.params[0];
						else pingResponce = m.message;
						
						outputQueue.add(new Message(null, "PONG", "", pingResponce));
					}
					else if(m.command.equalsIgnoreCase("001"))
					{
						clientConnected = true;
						connection.setLoggedIn(true);
						connection.processMessage(m);
					}
					else if(m.command.equalsIgnoreCase("433") && !clientConnected && altnicksCount < altnicks.length)
					{
						//nick already in use
						outputQueue.add(new Message(null, "NICK", altnicks[altnicksCount++], null));
					}
					else
					{
						connection.processMessage(m);
					}
				}catch(IOException e)
				{
					// A read failure ends this thread for good; the connection is not reopened
					// here.
					e.printStackTrace();
					alive = false;
				}
			}
		}
		
		public void kill()
		{
			alive = false;
		}
	}
	
	private class OutputDispatcher implements Runnable
	{
		private BufferedWriter out;
		private BlockingQueue outputQueue;
		private boolean alive = true;
		private BufferedWriter log;
		/**
		 * Together with penalty, this lets up to burstMax * penalty seconds of sending build up
		 * ahead of the clock before the writer starts to wait.
		 */
		private int burstMax = 5;
		private int penalty = 2;
		/**
		 * A virtual send clock in milliseconds; each message pushes it forward by penalty seconds.
		 */
		private long timer = 0;
		
		public OutputDispatcher(BufferedWriter out, BlockingQueue outputQueue, BufferedWriter log)
		{
			this.out = out;
			this.log = log;
			this.outputQueue = outputQueue;
		}
		
		public OutputDispatcher(BufferedWriter out, BlockingQueue outputQueue, BufferedWriter log, int burstMax, int penalty)
		{
			this.out = out;
			this.log = log;
			this.outputQueue = outputQueue;
			this.penalty = penalty;
			this.burstMax = burstMax;
		}
		
		public void run()
		{
			while(alive)
			{
				try
				{
					String ircCommand = ((Message) outputQueue.removeFirst()).toString();
					
					//Process burst timer and penalty
					if(timer < System.currentTimeMillis()) timer = System.currentTimeMillis();
					
					while(timer > System.currentTimeMillis() + (burstMax * penalty * 1000))
					{
						try{Thread.sleep(penalty * 1000);}catch(Exception ex){}
					}
					
					timer += (penalty * 1000);
					
					out.write(ircCommand + "\n");
					
					//Write to log file
					if(log != null)
					{
						synchronized(log)
						{
							log.write("> " + ircCommand);
							log.newLine();
							log.flush();
						}
					}
					
					out.flush();
				}catch(Exception e)
				{
					e.printStackTrace();
					alive = false;
				}
			}
		}
		
		public void kill()
		{
			alive = false;
		}
	}
	
	public static final void main(String argv[]) throws Exception
	{
		// Logs to standard output, so every line sent and received is printed.
		BufferedWriter log = new BufferedWriter(new OutputStreamWriter(System.out));
		
		//Test server
		Connection c = new Connection(System.getProperty("IRC_SERVER", "203.0.113.10"), "6667", "botnick0", new String[] {"botnick"}, "exampleuser", log);
		
		MessageDispatcher messageProcessor = new MessageDispatcher() {public void dispatch(Message m) {}};
		log.write("asdf\n");
		c.setMessageDispatcher(messageProcessor);
		
		c.open();
		try{Thread.sleep(5000);}catch(Exception ex){}
		
		c.send(new Message(null, "PRIVMSG", "#firespite", "asdf asdf asdf"));
	}
}
