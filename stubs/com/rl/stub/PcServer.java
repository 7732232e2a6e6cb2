/*
 * Listens on loopback in a daemon thread and serves each accepted socket on its own daemon thread,
 * collecting bytes until CR LF CR LF ends a header, then parsing and answering it; an upload's
 * body is read from the same stream right after its header. events is a synchronized list filled
 * from those threads, and close shuts the listener and every socket accepted so far.
 */
package com.rl.stub;

import com.rl.network.ProtocolMessage;
import com.rl.network.ProtocolParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the PC whiteboard program, for tests and tries on loopback (127.0.0.1). It answers
 * RLTP CONTROL requests with 200, takes UPLOAD requests (answers 200 at position 0, stores the data
 * in the folder, then gives its TRANSMIT verdict: 200, or 499 when the checksum differs) and answers
 * keep-alives. Each thing it does is printed and kept in events.
 * Start: java -cp target/classes:target/test-classes com.rl.stub.PcServer PORT FOLDER
 */
public class PcServer
{
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	
	private ServerSocket m_server;
	public final File m_folder;
	private List<Socket> m_sockets = Collections.synchronizedList(new ArrayList<Socket>());
	
	public PcServer(int port, File folder) throws Exception
	{
		m_server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		m_folder = folder;
	}
	
	public int getPort()
	{
		return m_server.getLocalPort();
	}
	
	public void start()
	{
		Thread t = new Thread(new Runnable(){
			@Override
			public void run()
			{
				try{
					while( true )
					{
						final Socket s = m_server.accept();
						m_sockets.add(s);
						Thread ts = new Thread(new Runnable(){
							@Override
							public void run()
							{
								serve(s);
							}
						});
						ts.setDaemon(true);
						ts.start();
					}
				}catch(Exception e){}
			}
		});
		t.setDaemon(true);
		t.start();
	}
	
	public void close()
	{
		try{
			m_server.close();
		}catch(Exception e){}
		synchronized( m_sockets )
		{
			for( Socket s : m_sockets )
			{
				try{
					s.close();
				}catch(Exception e){}
			}
		}
	}
	
	private void event(String strEvent)
	{
		System.out.println(strEvent);
		events.add(strEvent);
	}
	
	// Reads the socket as a stream of RLTP headers, each ended by an empty line.
	private void serve(Socket s)
	{
		try{
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[65535];
			int n = 0;
			int b;
			while( (b = in.read()) != -1 )
			{
				head[n++] = (byte)b;
				if( n == 2 && head[0] == '^' && head[1] == (byte)0xD3 )
				{
					// keep alive
					out.write(new byte[]{ (byte)0xD3, '^' });
					n = 0;
				}
				else if( n >= 4 && head[n-4] == '\r' && head[n-3] == '\n' && head[n-2] == '\r' && head[n-1] == '\n' )
				{
					ProtocolMessage msg = ProtocolParser.ParseFromBuffer(Arrays.copyOf(head, n), n);
					n = 0;
					if( msg != null && !msg.bResponse )
						handle(msg, in, out);
				}
				else if( n == head.length )
				{
					n = 0;
				}
			}
		}catch(Exception e){}
		try{
			s.close();
		}catch(Exception e){}
	}
	
	private void handle(ProtocolMessage msg, InputStream in, OutputStream out) throws Exception
	{
		if( msg.strRequest.equals(ProtocolMessage.HEADER_METHOD_CONTROL) )
		{
			event("CONTROL " + msg.strOperation + " " + msg.strArgument);
			out.write(ProtocolParser.ParseFromMessage(ProtocolParser.GenControlResponse(msg, ProtocolMessage.MESSAGE_RESPONSE_OK), 65535));
		}
		else if( msg.strRequest.equals(ProtocolMessage.HEADER_METHOD_UPLOAD) )
		{
			out.write(ProtocolParser.ParseFromMessage(ProtocolParser.GenUploadResponse(msg, 0, ProtocolMessage.MESSAGE_RESPONSE_OK), 65535));
			long size = Long.parseLong(msg.strLength);
			m_folder.mkdirs();
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[65535];
			FileOutputStream file = new FileOutputStream(new File(m_folder, msg.strFileName));
			long left = size;
			while( left > 0 )
			{
				int len = in.read(buf, 0, (int)Math.min(left, buf.length));
				if( len == -1 )
					break;
				file.write(buf, 0, len);
				md.update(buf, 0, len);
				left -= len;
			}
			file.close();
			if( left > 0 )
				throw new Exception("stream ended");
			String md5 = String.format("%032x", new BigInteger(1, md.digest()));
			boolean ok = md5.equals(msg.strCheckSum);
			event("UPLOAD " + msg.strFileName + " " + size + " " + (ok ? "checksum-ok" : "checksum-bad"));
			ProtocolMessage verdict = ProtocolParser.GenTransmitResponse(ProtocolParser.GenTransmitRequest(msg, size),
					ok ? ProtocolMessage.MESSAGE_RESPONSE_OK : ProtocolMessage.MESSAGE_RESPONSE_CHECKSUM_ERROR);
			out.write(ProtocolParser.ParseFromMessage(verdict, 65535));
		}
	}
	
	public static void main(String[] args) throws Exception
	{
		PcServer server = new PcServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		Thread.currentThread().join();
	}
}
