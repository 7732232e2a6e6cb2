/*
 * Unit tests for ProtocolParser and NetworkTask's shared task queue. They check round trips
 * through ParseFromMessage and ParseFromBuffer, and rejection of messages missing a required
 * header line. They also cover the build-size limit and unknown methods, and the order in which
 * queued tasks come out. The queue is static, so state carries between tests unless cleanQueue
 * clears the three keys after each one.
 */
package com.rl.network;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtocolParserTest
{
	/**
	 * The tests check queued keys with assertSame, so they rely on the queue returning the same
	 * String objects it was given.
	 */
	private static final String K1 = "k1", K2 = "k2", K3 = "k3";
	
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();
	
	@After
	public void cleanQueue()
	{
		NetworkTask.DelNetworkTask(K1);
		NetworkTask.DelNetworkTask(K2);
		NetworkTask.DelNetworkTask(K3);
	}
	
	/**
	 * Compares every public instance field by reflection, with the field name as the failure
	 * message, so a newly added public field is checked without changing this helper.
	 */
	private static ProtocolMessage roundTrip(ProtocolMessage msg) throws Exception
	{
		// 65535 is the byte limit passed for building, large enough for every message built here.
		byte[] buf = ProtocolParser.ParseFromMessage(msg, 65535);
		ProtocolMessage parsed = ProtocolParser.ParseFromBuffer(buf, buf.length);
		for( Field f : ProtocolMessage.class.getFields() )
		{
			if( !Modifier.isStatic(f.getModifiers()) )
				assertEquals(f.getName(), f.get(msg), f.get(parsed));
		}
		return parsed;
	}
	
	private static ProtocolMessage parse(String text)
	{
		byte[] buf = text.getBytes();
		return ProtocolParser.ParseFromBuffer(buf, buf.length);
	}
	
	@Test
	public void requestsAndResponsesSurviveTheWire() throws Exception
	{
		// The digest argument is a 32-digit hex string, the form md5sum returns.
		ProtocolMessage upload = ProtocolParser.GenUploadRequest(1234, "a.doc", true, "0cc175b9c0f1b6a831c399e269772661", "tom", ProtocolMessage.ACTION_TYPE_OPEN);
		ProtocolMessage control = ProtocolParser.GenControlRequest(ProtocolMessage.OPERATION_TYPE_RUNUP, ProtocolMessage.OPERATION_ARGUMENT_DESKTOP);
		assertEquals("UPLOAD", roundTrip(upload).strRequest);
		// a name of more bytes than characters leaves no body behind the header
		assertEquals("\u8bb2\u4e49.ppt", roundTrip(ProtocolParser.GenUploadRequest(5, "\u8bb2\u4e49.ppt", false, "", "", "")).strFileName);
		assertEquals("desktop", roundTrip(control).strArgument);
		assertEquals("77", roundTrip(ProtocolParser.GenUploadResponse(upload, 77, 200)).strPosition);
		assertEquals("CONTROL", roundTrip(ProtocolParser.GenControlResponse(control, 200)).strMethod);
		
		// a body after the empty line comes back as pBody
		byte[] head = ProtocolParser.ParseFromMessage(control, 65535);
		// Three raw bytes are appended after the header's closing blank line; the parser reports
		// them as a body of length 3.
		byte[] buf = new byte[head.length + 3];
		System.arraycopy(head, 0, buf, 0, head.length);
		buf[head.length] = 1; buf[head.length + 1] = 2; buf[head.length + 2] = 3;
		ProtocolMessage msg = ProtocolParser.ParseFromBuffer(buf, buf.length);
		assertEquals(3, msg.nBodyLen);
		assertArrayEquals(new byte[]{ 1, 2, 3 }, msg.pBody);
	}
	
	@Test
	public void incompleteMessagesAreRejected()
	{
		// each rejected text is a valid one with one piece taken away
		String up = "UPLOAD RLTP/1.0\r\nContent-Length=5\r\nFileName=a\r\nSessionID=s\r\n\r\n";
		assertNotNull(parse(up));
		// UPLOAD needs SessionID, FileName and Content-Length; dropping any one of them gives
		// null.
		assertNull(parse(up.replace("SessionID=s\r\n", "")));
		assertNull(parse(up.replace("FileName=a\r\n", "")));
		assertNull(parse(up.replace("Content-Length=5\r\n", "")));
		
		String ctl = "CONTROL RLTP/1.0\r\nOperation=NextPage\r\nSessionID=s\r\n\r\n";
		assertNotNull(parse(ctl));
		assertNull(parse(ctl.replace("Operation=NextPage\r\n", "")));
		// A request line with no headers and no terminating blank line parses to null.
		assertNull(parse("CONTROL RLTP/1.0"));
		
		String res = "RLTP/1.0 200\r\nPosition=0\r\nMethod=UPLOAD\r\nSessionID=s\r\n\r\n";
		assertNotNull(parse(res));
		// Status 0 in a response is rejected, and so is a missing Position line.
		assertNull(parse(res.replace(" 200", " 0")));
		assertNull(parse(res.replace("Position=0\r\n", "")));
	}
	
	@Test
	public void messagesAreNotBuiltBeyondTheirLimits()
	{
		ProtocolMessage control = ProtocolParser.GenControlRequest(ProtocolMessage.OPERATION_TYPE_MOUSE_MOVE, "3,4");
		int len = ProtocolParser.ParseFromMessage(control, 65535).length;
		// The limit is inclusive: a limit of exactly the built length succeeds, and one byte less
		// gives null.
		assertNotNull(ProtocolParser.ParseFromMessage(control, len));
		assertNull(ProtocolParser.ParseFromMessage(control, len - 1));
		
		// An unknown request method makes building return null.
		control.strRequest = "DELETE";
		assertNull(ProtocolParser.ParseFromMessage(control, 65535));
		
		// A file size of 0 or an empty file name makes GenUploadRequest return null.
		assertNull(ProtocolParser.GenUploadRequest(0, "a.doc", false, "", "", ""));
		assertNull(ProtocolParser.GenUploadRequest(5, "", false, "", "", ""));
	}
	
	@Test
	public void taskQueueKeepsItsOrder() throws Exception
	{
		String path = m_tmp.newFile("a.doc").getPath();
		// A path that does not exist is refused, and the queue stays empty.
		assertFalse(NetworkTask.AddNetworkTask(K1, new File(m_tmp.getRoot(), "none").getPath(), "none", "", "", false, true));
		assertNull(NetworkTask.GetTask());
		
		assertTrue(NetworkTask.AddNetworkTask(K1, path, "one", "", "", false, true));
		assertTrue(NetworkTask.AddNetworkTask(K2, path, "two", "", "", false, true));
		assertTrue(NetworkTask.AddNetworkTask(K3, path, "three", "", "", false, false));
		// K1 and K2 were added with the last argument true and went to the head, K2 ahead of K1;
		// K3, added with false, went to the tail.
		assertSame(K2, NetworkTask.GetTask().strKey);		// K2, K1, K3
		
		// Stopping moves the head task to the tail.
		NetworkTask.StopNetworkTask();						// K1, K3, K2
		assertSame(K1, NetworkTask.GetTask().strKey);
		NetworkTask.DelNetworkTask(K1);						// K3, K2
		assertSame(K3, NetworkTask.GetTask().strKey);
		
		// Re-adding a queued key keeps its first entry (name "two", bOverride false) and moves it
		// to the head even though the last argument is false.
		assertTrue(NetworkTask.AddNetworkTask(K2, path, "new", "", "", true, false));	// K2, K3
		assertSame(K2, NetworkTask.GetTask().strKey);
		assertEquals("two", NetworkTask.GetTask().strFileName);
		assertFalse(NetworkTask.GetTask().bOverride);
		NetworkTask.DelNetworkTask(K2);
		assertSame(K3, NetworkTask.GetTask().strKey);
	}
}
