/*
 * Builds, serializes and parses messages of a text protocol laid out like HTTP: a start line,
 * name=value header lines each ending in CRLF, a blank line, then an optional binary body. The Gen
 * methods fill a ProtocolMessage. Requests get a fresh random session ID, and responses copy the
 * session ID and request name of the message they answer. ParseFromMessage turns a message into
 * header bytes and refuses output longer than nLen characters. ParseFromBuffer reverses this:
 * ParseHead reads the start line, ParseLine and SetMessageValue handle each header line,
 * ValidateMessage checks the result, and any bytes after the blank line are copied into the body.
 */
package com.rl.network;

import java.nio.charset.Charset;
import java.security.SecureRandom;

public class ProtocolParser {
	
	/**
	 * One character per byte, so that header offsets are byte offsets.
	 */
	static final Charset HEADER_CHARSET = Charset.forName( "ISO-8859-1" );
	
	/**
	 * Returns null for a zero length or an empty file name. bOverride becomes the text "true" or
	 * "false", and the other strings are stored as given; ParseFromMessage leaves out the optional
	 * ones that are empty.
	 */
	public static ProtocolMessage GenUploadRequest( 
											long len,
											String filename,
											boolean bOverride,
											String checksum,
											String username,
											String action )
	{
		if( len == 0 || filename.length() == 0 )
			return null;
		
		ProtocolMessage msg = new ProtocolMessage();
		msg.strRequest = "UPLOAD";
		msg.strLength = String.valueOf( len );
		msg.strFileName = filename;
		msg.strCheckSum = checksum;
		msg.strOverride = bOverride ? "true" : "false";
		msg.strUsername = username;
		msg.strAction = action;
		msg.strSessionID = genSessionID();
		return msg;		
	}
	
	/**
	 * The transmit request carries refmsg's session ID instead of a new one, so it stays in the
	 * session of the request it follows; only the block length is added.
	 */
	public static ProtocolMessage GenTransmitRequest( ProtocolMessage refmsg, long blocklen )
	{
		ProtocolMessage msg = new ProtocolMessage();
		msg.strRequest = "TRANSMIT";
		msg.strBlockLen = String.valueOf( blocklen );
		msg.strSessionID = refmsg.strSessionID;
		return msg;		
	}
	
	/**
	 * Unlike transmit, a control request opens its own fresh session ID.
	 */
	public static ProtocolMessage GenControlRequest( String operation, String argument )
	{
		ProtocolMessage msg = new ProtocolMessage();
		msg.strRequest = "CONTROL";
		msg.strOperation = operation;
		msg.strArgument = argument;
		msg.strSessionID = genSessionID();
		return msg;		
	}
	
	/**
	 * Method is set to refmsg's request name, and that name decides what ParseFromMessage writes:
	 * Position is emitted only when it is UPLOAD.
	 */
	public static ProtocolMessage GenUploadResponse( ProtocolMessage refmsg, int position, int nStateCode )
	{
		ProtocolMessage msg = new ProtocolMessage();
		msg.bResponse = true;
		msg.strStateCode = String.valueOf( nStateCode );
		msg.strPosition = String.valueOf( position );
		msg.strMethod = refmsg.strRequest;
		msg.strSessionID = refmsg.strSessionID;
		return msg;		
	}
	
	public static ProtocolMessage GenTransmitResponse( ProtocolMessage refmsg,  int nStateCode )
	{
		ProtocolMessage msg = new ProtocolMessage();
		msg.bResponse = true;
		msg.strStateCode = String.valueOf( nStateCode );
		msg.strMethod = refmsg.strRequest;
		msg.strSessionID = refmsg.strSessionID;
		return msg;		
	}
	
	public static ProtocolMessage GenControlResponse( ProtocolMessage refmsg,  int nStateCode )
	{
		ProtocolMessage msg = new ProtocolMessage();
		msg.bResponse = true;
		msg.strStateCode = String.valueOf( nStateCode );
		msg.strMethod = refmsg.strRequest;
		msg.strSessionID = refmsg.strSessionID;
		return msg;		
	}
	
	/**
	 * Returns null for an empty buffer, a bad start line, or a message that fails ValidateMessage.
	 * nLen is the count of valid bytes in buf, which may be larger than nLen.
	 */
	public static ProtocolMessage ParseFromBuffer( byte[] buf, int nLen )
	{
		if( nLen == 0 )
			return null;
		
		int originalLen = nLen;
		// The offsets below are byte offsets; values are decoded as ParseFromMessage encodes them.
		String totalString = new String( buf, 0, nLen, HEADER_CHARSET );
		ProtocolMessage msg = new ProtocolMessage();
		
		// One-element arrays act as out-parameters: the helpers report how many characters they
		// consumed and the name and value they found.
		int[] nSkipPos = new int[1];
		nSkipPos[0] = 0;
		if( !ParseHead( totalString, nLen, nSkipPos, msg ) )
			return null;
		
		// From here, totalString always starts at the next unread line and i counts the characters
		// left in it; both drop by the same nSkipPos on each pass.
		totalString = totalString.substring( nSkipPos[0] );
		boolean bHasBody = false;
		int i = nLen - nSkipPos[0];
		String[] strName = new String[1];
		String[] strValue = new String[1];
		while( i > 0 )
		{
			nSkipPos[0] = 0;
			// A false return means no CRLF remained; nSkipPos then equals i, so the loop ends with
			// no body.
			if( ParseLine( totalString, i, nSkipPos, strName, strValue ) )
			{
				// Only the blank line reports exactly 2, since any other line consumes its text
				// plus CRLF; for example "a=" consumes 4.
				if( nSkipPos[0] == 2 )
				{
					// empty line, end of header parse
					i = i - nSkipPos[0];
					if( i > 0 )
						bHasBody = true;
					break;
				}
				else																																																																	
				{
					// Re-encoding with ISO-8859-1 gives back the exact header bytes, which are
					// then decoded with the platform default charset.
					SetMessageValue( msg, strName[0], new String( strValue[0].getBytes( HEADER_CHARSET ) ) );
				}
			}
			i = i - nSkipPos[0];
			totalString = totalString.substring( nSkipPos[0] );
		}
		
		// Validation runs before the body is copied, so a rejected message never allocates one.
		if( !ValidateMessage( msg ) )
		{
			return null;
		}
		
		if( bHasBody && i > 0 )
		{
			// parse body
			msg.nBodyLen = i;
			msg.pBody = new byte[i];
			// Because one char is one byte, i also counts body bytes: with nLen 33 and 2 bytes
			// left after the blank line, the body is buf[31] and buf[32].
			int startpos = originalLen - i;
			for( int k=0; k<i; k++ )
			{
				msg.pBody[k] = buf[startpos + k];
			}
		}
		
		return msg;		
	}
	
	/**
	 * nLen is an upper bound on the header size: each append is checked, and any overflow returns
	 * null, as does an unknown request name.
	 */
	public static byte[] ParseFromMessage( ProtocolMessage msg, int nLen )
	{
		if( nLen == 0 )
			return null;
		
		String content = "";
		if( msg.bResponse )
		{
			// For example, protocol RLTP, version 1 and state 200 give "RLTP/1 200" followed by
			// CRLF.
			content = msg.strProtocol+"/"+msg.strVersion+" "+msg.strStateCode+"\r\n";
			if( content.length() > nLen )
				return null;
			
			if( msg.strMethod.compareToIgnoreCase( "UPLOAD" ) == 0 )
			{
				content += "Position="+msg.strPosition+"\r\n";
				if( content.length() > nLen )
					return null;
			}
			
			content += "Method="+msg.strMethod+"\r\n";
			if( content.length() > nLen )
				return null;			
		}
		else																																																																	
		{
			content = msg.strRequest+" "+msg.strProtocol+"/"+msg.strVersion+"\r\n";
			if( msg.strRequest.compareToIgnoreCase( "UPLOAD" ) == 0 )
			{
				content += "Content-Length="+msg.strLength+"\r\n";
				if( content.length() > nLen )
					return null;
				
				content += "FileName="+msg.strFileName+"\r\n";
				if( content.length() > nLen )
					return null;
				
				// Optional UPLOAD headers are written only when they are non-empty. Content-Length
				// and FileName are always written, matching what ValidateMessage requires.
				if( msg.strOverride.length() > 0 )
				{
					content += "Override="+msg.strOverride+"\r\n";
					if( content.length() > nLen )
						return null;
				}
				
				if( msg.strCheckSum.length() > 0 )
				{
					content += "Checksum="+msg.strCheckSum+"\r\n";
					if( content.length() > nLen )
						return null;
				}
				
				if( msg.strUsername.length() > 0 )
				{
					content += "Username="+msg.strUsername+"\r\n";
					if( content.length() > nLen )
						return null;
				}
				
				if( msg.strAction.length() > 0 )
				{
					content += "Action="+msg.strAction+"\r\n";
					if( content.length() > nLen )
						return null;
				}
			}
			else if( msg.strRequest.compareToIgnoreCase( "TRANSMIT" ) == 0 )
			{
				content += "Block-Length="+msg.strBlockLen+"\r\n";
				if( content.length() > nLen )
					return null;
			}
			else if( msg.strRequest.compareToIgnoreCase( "CONTROL" ) == 0 )
			{
				content += "Operation="+msg.strOperation+"\r\n";
				if( content.length() > nLen )
					return null;
				
				if( msg.strArgument.length() > 0 )
				{
					content += "Argument="+msg.strArgument+"\r\n";
				}
			}
			else
				return null;
		}
		
		// Every message ends with the SessionID line plus the blank line that ParseFromBuffer uses
		// to find the end of the header.
		content += "SessionID="+msg.strSessionID+"\r\n\r\n";
		if( content.length() > nLen )
			return null;
		
		// The length checks count chars, while getBytes encodes with the platform default charset,
		// the charset ParseFromBuffer decodes values with.
		return content.getBytes();
	}

	// tool operations

	static String genSessionID(){
		 
	      // Builds 32 characters, each chosen by a coin flip: either a lowercase letter from 'a'
	      // to 'y' (97 plus 0..24) or a digit from '0' to '8' (48 plus 0..8).
	      int len=32;
	      char[] ch=new char[len];
	      SecureRandom rd=new SecureRandom();
	      for(int i=0;i<len;i++){
	          if(rd.nextBoolean())
	             ch[i]=(char)(rd.nextInt(25)+97);
	          else
	             ch[i]=(char)(rd.nextInt(9)+48);
	      }
	      return new String(ch);
	 }

	/**
	 * Reads the start line up to the first CRLF and stores its length plus 2 in nSkipPos. If the
	 * text before the first '/' is RLTP (any case), the line is a response: "RLTP/1 200" gives
	 * version "1" and state "200". Otherwise "UPLOAD RLTP/1" gives request UPLOAD, protocol RLTP
	 * and version 1. Returns false if the line has no CRLF, space or slash.
	 */
	static boolean ParseHead( String content, int nLen, int[] nSkipPos, ProtocolMessage msg )
	{
		if( nLen == 0 )
			return false;
		
		int pos1 = content.indexOf( "\r\n" );
		if( pos1 == -1 )
			return false;
		
		String line = content.substring( 0, pos1 );
		nSkipPos[0] = pos1+2;
		
		pos1 = line.indexOf( " " );
		if( pos1 == -1 )
			return false;
		int respos = line.indexOf( "/" );
		if( respos == -1 )
			return false;
		
		if( line.substring( 0, respos ).compareToIgnoreCase( "RLTP" ) == 0 )
		{
			// response
			msg.bResponse = true;
			msg.strProtocol = line.substring( 0, respos );
			msg.strVersion = line.substring( respos+1, pos1 );
			msg.strStateCode = line.substring( pos1+1 );
		}
		else
		{
			msg.bResponse = false;
			msg.strRequest = line.substring( 0, pos1 );
			msg.strProtocol = line.substring( pos1+1, respos );
			msg.strVersion = line.substring( respos+1 );
		}
		
		return true;		
	}

	
	/**
	 * Reports the characters consumed in nSkipPos: 2 for the blank line, the line length plus 2
	 * for a name=value pair, or all of nLen when there is no CRLF (returns false) or no '='
	 * (returns true with no pair). The name ends at the first '=', so a value may itself contain
	 * '='.
	 */
	static boolean ParseLine( String content, int nLen, int[] nSkipPos, String[] strName, String[] strValue )
	{
		if( nLen == 0 )
			return false;
		
		int pos = content.indexOf( "\r\n" );
		if( pos == -1 )
		{
			// if never a EOL then skip all the remaining buffer
			nSkipPos[0] = nLen;
			strName[0] = content;
			return false;
		}
		
		if( pos == 0 )
		{
			// this line is an empty line, it ends the header
			nSkipPos[0] = 2;
			return true;
		}
		
		String line = content.substring( 0, pos );
		nSkipPos[0] = pos+2;
		
		pos = line.indexOf( "=" );
		if( pos == -1 )
		{
			// no name=value pair, skip the remaining buffer
			nSkipPos[0] = nLen;
			strName[0] = content;
			return true;
		}

		strName[0] = line.substring( 0, pos );
		strValue[0] = line.substring( pos+1 );
		return true;
	}

	/**
	 * Matches names case-insensitively and stores the value in the matching field. A repeated name
	 * overwrites the earlier value, unknown names are ignored, and every case returns true.
	 */
	static boolean SetMessageValue( ProtocolMessage msg, String strName, String strValue )
	{
		if( strName.compareToIgnoreCase( "Content-Length" ) == 0 )
		{
			msg.strLength = strValue;
		}
		else if( strName.compareToIgnoreCase( "FileName" ) == 0 )
		{
			msg.strFileName = strValue;
		}
		else if( strName.compareToIgnoreCase( "Position" ) == 0 )
		{
			msg.strPosition = strValue;
		}
		else if( strName.compareToIgnoreCase( "Checksum" ) == 0 )
		{
			msg.strCheckSum = strValue;
		}
		else if( strName.compareToIgnoreCase( "Username" ) == 0 )
		{
			msg.strUsername = strValue;
		}
		else if( strName.compareToIgnoreCase( "Override" ) == 0 )
		{
			msg.strOverride = strValue;
		}
		else if( strName.compareToIgnoreCase( "SessionID" ) == 0 )
		{
			msg.strSessionID = strValue;
		}
		else if( strName.compareToIgnoreCase( "Method" ) == 0 )
		{
			msg.strMethod = strValue;
		}
		else if( strName.compareToIgnoreCase( "Action" ) == 0 )
		{
			msg.strAction = strValue;
		}
		else if( strName.compareToIgnoreCase( "Block-Length" ) == 0 )
		{
			msg.strBlockLen = strValue;
		}
		else if( strName.compareToIgnoreCase( "Operation" ) == 0 )
		{
			msg.strOperation = strValue;
		}
		else if( strName.compareToIgnoreCase( "Argument" ) == 0 )
		{
			msg.strArgument = strValue;
		}
		else
		{
			return true;
		}
		
		return true;
	}

	/**
	 * Every message needs a request or a state code, plus a session ID. Responses also need a
	 * non-zero state code and a method, and a position when the method is UPLOAD. UPLOAD requests
	 * need a length and a file name, CONTROL requests need an operation, and TRANSMIT needs
	 * nothing more.
	 */
	static boolean ValidateMessage( ProtocolMessage msg )
	{
		if( msg.strRequest.length() == 0 && msg.strStateCode.length() == 0 )
			return false;
		
		if( msg.strSessionID.length() == 0 )
			return false;
		
		if( msg.bResponse )
		{
			// A non-numeric state code makes parseInt throw NumberFormatException, which
			// propagates out of ParseFromBuffer.
			if( Integer.parseInt( msg.strStateCode ) == 0 )
				return false;
			if( msg.strMethod.length() == 0 )
				return false;
			if( msg.strMethod.compareToIgnoreCase( "UPLOAD" ) == 0 )
			{
				if( msg.strPosition.length() == 0 )
					return false;
			}
		}
		else
		{
			if( msg.strRequest.length() == 0 )
				return false;
			
			if( msg.strRequest.compareToIgnoreCase( "UPLOAD" ) == 0 )
			{
				if( msg.strLength.length() == 0 )
					return false;
				if( msg.strFileName.length() == 0 )
					return false;
			}
			else if( msg.strRequest.compareToIgnoreCase( "TRANSMIT" ) == 0 )
			{
				
			}
			else if( msg.strRequest.compareToIgnoreCase( "CONTROL" ) == 0 )
			{
				if( msg.strOperation.length() == 0 )
					return false;
			}
		}
		
		return true;
	}
}
