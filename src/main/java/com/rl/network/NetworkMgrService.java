/*
 * Keeps a control TCP connection and a second upload connection to the host and port given to
 * Connect, served by two threads that onCreate starts and onDestroy stops. The upload thread takes
 * the head of the NetworkTask queue, opens the upload socket if needed, sends an upload request
 * with the file's size, name and MD5, streams the file from the offset the server answers with,
 * and ends the task on the server's verdict. Progress and results go out as broadcasts with the
 * upload action, and a lost control link as a broadcast with the network action. The threads share
 * m_bConnected, m_bUploading, m_data and the sockets; completion, progress, cancelling and closing
 * the upload socket synchronize on the service.
 */
package com.rl.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class NetworkMgrService extends Service 
{			
	/**
	 * Sets both sockets' buffer sizes and each thread's read buffer, and is the length argument
	 * given to ProtocolParser.ParseFromMessage.
	 */
	public final static int RECV_BUFFER_LEN 	= (65535);
	public final static int SEND_BUFFER_LEN 	= (65535);
	/**
	 * Largest chunk read from the file and written at once; a 150000-byte file goes out as 65535,
	 * 65535 and 18930 bytes.
	 */
	public final static int READ_FILE_MAX 		= (65535);
	
	public final static String SERVICE_NAME  	= "com.rl.networkmgr";
	public final static int GUIUPDATE_DOWNLOAD_SIZE	= 257;
	
	/**
	 * Upload broadcasts carry the task key plus either both sizes as decimal strings (progress) or
	 * the result and file path (completion); network broadcasts carry no extras.
	 */
	public static final String network_intent_upload_filter = "com.rl.networkmgr_upload";
	public static final String network_intent_network_filter = "com.rl.networkmgr_network";
	public static final String network_intent_extra_key = "network_task_key";
	public static final String network_intent_extra_path = "network_task_path";
	public static final String network_intent_extra_result = "network_result";
	public static final String network_intent_total_size = "network_task_total_size";
	public static final String network_intent_current_size = "network_task_current_size";
	
	/**
	 * Values sent under network_intent_extra_result when a task ends.
	 */
	public static final String UPLOAD_RESULT_CHECKSUMERROR = "ChecksumError";
	public static final String UPLOAD_RESULT_NETWORKERROR = "NetworkError";
	public static final String UPLOAD_RESULT_FILEERROR = "FileError";
	public static final String UPLOAD_RESULT_USERCANCEL = "UserCancel";
	public static final String UPLOAD_RESULT_OK = "OK";
	
	/**
	 * Stays null until onCreate runs. Only the first created service is kept, until it is
	 * destroyed.
	 */
	public static NetworkMgrService getNetworkMgrInstance()
	{
		return instance;
	}
	private static NetworkMgrService instance			= null;

	/**
	 * The task being worked on: set by the upload thread from NetworkTask.GetTask and cleared by
	 * SendUploadComplete.
	 */
	NetworkData	m_data 							= null;
	
	/**
	 * While false, both threads only sleep and poll; only Connect and DisConnect change it.
	 */
	private volatile boolean m_bConnected 			= false;
	/**
	 * Cleared only in onDestroy, which ends both thread loops.
	 */
	private volatile boolean m_bThreadRunning 		= true;
	private Runnable m_Runnable;
	private Runnable m_ControlRunnable;

	private Socket clientSocket 						= null;
	private InputStream cInputStream 					= null;
	private OutputStream cOutputStream 					= null;

	private Socket uploadSocket 						= null;
	private InputStream cUploadInputStream 				= null;
	private OutputStream cUploadOutputStream 			= null;
	/**
	 * Byte counts for the current task: the file length and the bytes sent so far, starting from
	 * the server's resume offset.
	 */
	private long nTotalSize 							= 0;
	private long nCurrentSize 							= 0;
	/**
	 * True from the moment the upload request is written until SendUploadComplete; it selects
	 * which half of the upload loop runs.
	 */
	private volatile boolean m_bUploading 				= false;
	private RandomAccessFile m_uploadFile 				= null;

	/**
	 * Stored by Connect so ConnectUploadFile opens its socket to the same endpoint.
	 */
	private String m_strTargetIp;
	private int m_nTargetPort;

	public boolean IsConnected()
	{
		return m_bConnected;
	}
	
	/**
	 * Drops any current connection first, then opens a blocking socket. Any exception is
	 * swallowed, and the return value is whether the new socket is connected, false when none was
	 * made.
	 */
	public boolean Connect(String strTargetIp, int nPort)
	{
		m_strTargetIp = strTargetIp;
		m_nTargetPort = nPort;
		if( m_bConnected )
		{
			this.DisConnect();
		}
		try
		{ 		
			clientSocket = new Socket(m_strTargetIp,m_nTargetPort);
			if( clientSocket.isConnected() )
			{
				clientSocket.setKeepAlive(true);
				clientSocket.setSendBufferSize(SEND_BUFFER_LEN);
	    		clientSocket.setReceiveBufferSize(RECV_BUFFER_LEN);
				cInputStream = clientSocket.getInputStream();
				cOutputStream = clientSocket.getOutputStream();
			}
		}
		catch(Exception e)
		{
		}
		if( clientSocket == null )
		{
			m_bConnected = false;
		} else {
			m_bConnected = clientSocket.isConnected();
		}
		
		return m_bConnected;
	}
	
	/**
	 * Acts only while connected: closes the socket, then its streams, and nulls all three before
	 * clearing the flag.
	 */
	public void DisConnect()
	{
		if( m_bConnected )
		{
			if( clientSocket != null && clientSocket.isConnected() )
			{
				try{
					clientSocket.close();
				}catch(Exception e){}
			}
			clientSocket = null;
			try
			{
				if( cInputStream != null )
				cInputStream.close();
				if( cOutputStream != null )
				cOutputStream.close();
			}catch(Exception e){}
			cInputStream = null;
			cOutputStream = null;
			
			m_bConnected = false;
		}
	}
	
	/**
	 * Needs an open control connection. Opens a second socket to the same endpoint with Nagle's
	 * algorithm off, and returns whether it connected, false when there is no control connection
	 * or the open fails.
	 */
	public boolean ConnectUploadFile()
	{
		boolean bSuccess = false;
		if( m_bConnected )
		{
			try
			{ 		
				uploadSocket = new Socket(m_strTargetIp,m_nTargetPort);
				if( uploadSocket.isConnected() )
				{
					uploadSocket.setKeepAlive(true);
					uploadSocket.setTcpNoDelay(true);
					uploadSocket.setSendBufferSize(SEND_BUFFER_LEN);
		    		uploadSocket.setReceiveBufferSize(RECV_BUFFER_LEN);
					cUploadInputStream = uploadSocket.getInputStream();
					cUploadOutputStream = uploadSocket.getOutputStream();
				}
			}
			catch(Exception e)
			{
			}
			if( uploadSocket != null )
			{
				bSuccess = uploadSocket.isConnected();
			}
		}
		return bSuccess;
	}
	
	/**
	 * Synchronized because the upload thread, the control thread, CancelUpload and onDestroy all
	 * call it; with nothing open it only nulls the fields.
	 */
	public synchronized void DisConnectUploadFile()
	{
		if( uploadSocket != null && uploadSocket.isConnected() )
		{
			try{
				uploadSocket.close();
			}catch(Exception e){}
		}
		uploadSocket = null;
		try
		{
			if( cUploadInputStream != null )
			cUploadInputStream.close();
			if( cUploadOutputStream != null )
			cUploadOutputStream.close();
		}catch(Exception e){}
		cUploadInputStream = null;
		cUploadOutputStream = null;
	}
	
	/**
	 * Builds a request with ProtocolParser.GenControlRequest from an operation such as
	 * OPERATION_TYPE_NEXTPAGE and writes it to the control stream. Returns false when not
	 * connected, when encoding gives null, or when the write fails. Any reply is read by the
	 * control thread, not returned here.
	 */
	public boolean SendCommand(String strOperation, String strArgument)
	{
		boolean bSuccess = true;
		if( !m_bConnected )
		{
			bSuccess = false;
		} else {
			ProtocolMessage OriRequest = ProtocolParser.GenControlRequest(strOperation, strArgument);
			byte[] buf = ProtocolParser.ParseFromMessage(OriRequest, RECV_BUFFER_LEN);
			if( buf == null )
			{
				bSuccess = false;
			} else { 
				try{
					cOutputStream.write(buf);
				}catch(Exception e)
				{
					bSuccess = false;
				}
			}
		}
		return bSuccess;
	}
	
	/**
	 * Queues the task at the front; false when the path does not exist. The upload thread picks it
	 * up once it is connected and not already uploading.
	 */
	public boolean UploadFile(String strKey, String strPath, String strFileName, String strUsername, String strAction, boolean bOverride)
	{
		return NetworkTask.AddNetworkTask(strKey, strPath, strFileName, strUsername, strAction, bOverride, true);
	}
	
	/**
	 * strKey is not used: whatever upload is in progress is cancelled. Always returns true. It
	 * holds the same lock as the upload thread's completion, so a task ends only once.
	 */
	public synchronized boolean CancelUpload(String strKey)
	{
		boolean bSuccess = true;
		
		if( m_bUploading == true )
		{
			DisConnectUploadFile();
			this.SendUploadComplete(UPLOAD_RESULT_USERCANCEL);
		}
		
		return bSuccess;
	}
	
	/**
	 * Does nothing without a current task; it is called each time more than 1% of the file has
	 * gone out, and once at the end.
	 */
	private synchronized void SendUploadProgress()
	{
		if( m_data == null )
		{
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(network_intent_extra_key, m_data.strKey);
		intent.putExtra(network_intent_total_size, String.valueOf(this.nTotalSize));
		intent.putExtra(network_intent_current_size, String.valueOf(this.nCurrentSize));
		
		intent.setAction(network_intent_upload_filter);
		sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts the result and removes the task from the queue only when a task is set, so a
	 * second call for the same task sends nothing. The flag, the file and m_data are reset in
	 * every case.
	 */
	private synchronized void SendUploadComplete(String strResult)
	{
		if( m_data != null )
		{
			Intent intent = new Intent();
			intent.putExtra(network_intent_extra_key, m_data.strKey);
			intent.putExtra(network_intent_extra_result, strResult);
			intent.putExtra(network_intent_extra_path, m_data.strPath);
			
			intent.setAction(network_intent_upload_filter);
			sendBroadcast(intent);
			NetworkTask.DelNetworkTask(m_data.strKey);
		}
		
		m_bUploading 	= false;
		if( m_uploadFile != null )
		{
			try{
				m_uploadFile.close();
			}catch(Exception e){}
			m_uploadFile = null;
		}
		m_data = null;
	}
	
	/**
	 * Carries no extras; receivers can call IsConnected to learn the state.
	 */
	private void SendNetworkState()
	{
		Intent intent = new Intent();
		intent.setAction(network_intent_network_filter);
		sendBroadcast(intent);
	}

	/**
	 * Sleep per idle pass, in ms. Idle passes add it to recordInterval, so a keep-alive goes out
	 * after 61 of them: 61 × 500 = 30500 > 30000.
	 */
	static final int query_task_interval = 500;
	@Override
	public void onCreate() {
		if( instance == null )
			instance = this;
		super.onCreate();
		
		// upload thread
		m_Runnable = new Runnable(){
			@Override
			public void run() 
			{
				byte[] buffer = new byte[RECV_BUFFER_LEN];
				byte[] ReadFileBuf = new byte[READ_FILE_MAX];
				
				long recordInterval = 0;
				// A keep-alive from the server is recognized as exactly these two bytes in reverse
				// order.
				byte[] keepAliveBuf = new byte[2];
				keepAliveBuf[0] = '^';
				keepAliveBuf[1] = -45;
				// Counts consecutive failed keep-alive writes; a successful write resets it.
				int failCount = 0;
				while(true)
				{
					if( m_bThreadRunning == false )
					{
						break;
					}
					if( m_bConnected == false )
					{
						recordInterval = 0;
						try{
							Thread.sleep(query_task_interval);
						}catch(InterruptedException es)
						{
						}
						continue;
					}
					// keep alive
					if( uploadSocket != null && uploadSocket.isConnected() && recordInterval > 30*1000)
					{
						// Upload keep-alives go out only while an upload socket is open. The third
						// failure in a row closes that socket, and the next task reopens it.
						recordInterval = 0;
						try{
							cUploadOutputStream.write(keepAliveBuf);
							failCount = 0;
						}catch(Exception es) 
						{
							++failCount;
							if( failCount > 2 )
							{
								DisConnectUploadFile();
							}
							recordInterval += query_task_interval;
							try{
								Thread.sleep(query_task_interval);
							}catch(InterruptedException e)
							{
							}
							continue;
						}
					}
					
					if( m_bUploading == false )
					{
						// 1. get task
						m_data = NetworkTask.GetTask();
						if( m_data == null )
						{
							recordInterval += query_task_interval;
							try{
								Thread.sleep(query_task_interval);
							}catch(InterruptedException e){}
							continue;
						}
						try{
							// The upload socket is kept between tasks and reopened only when
							// closed. A failed open ends this task with NetworkError, which also
							// removes it from the queue.
							if( uploadSocket == null || !uploadSocket.isConnected() )
							{
								if( !ConnectUploadFile() )
								{
									DisConnectUploadFile();
									SendUploadComplete(UPLOAD_RESULT_NETWORKERROR);
								}
							}
						}catch(Exception es) {};
						// 2. send upload request
						if( uploadSocket != null && uploadSocket.isConnected() )
						{
							// When the open failed, m_data is already null and this block is
							// skipped, so the pass ends without sleeping and the next task is
							// tried at once.
							ProtocolMessage OriRequest = null;
							try
							{
								File tmpFile = new File(m_data.strPath);
								if( tmpFile.exists() )
								{
									// Progress counters restart for each task.
									nCurrentSize = 0;
									nTotalSize = tmpFile.length();
									m_uploadFile = new RandomAccessFile(m_data.strPath, "r");
									// The MD5 of the whole file is computed before the request is
									// built, and is sent with it.
									String md5String = MD5.md5sum(m_data.strPath);
									OriRequest = ProtocolParser.GenUploadRequest(nTotalSize, m_data.strFileName, m_data.bOverride, md5String, m_data.strUsername, m_data.strAction);
									if( OriRequest != null )
									{
										byte[] buf = ProtocolParser.ParseFromMessage(OriRequest, RECV_BUFFER_LEN);
										if( buf != null )
										{
											try{
												cUploadOutputStream.write(buf);
												// Set only after the request is written, so the next
												// pass reads the server's answer instead of fetching
												// a task.
												m_bUploading 	= true;
											}catch(Exception es)
											{
												DisConnectUploadFile();
												SendUploadComplete(UPLOAD_RESULT_NETWORKERROR);
											};
										}
									}
								}
								// A missing file, or one no request can be built for, ends the
								// task, so the next pass moves on to another task.
								if( m_data != null && !m_bUploading )
								{
									SendUploadComplete(UPLOAD_RESULT_FILEERROR);
								}
							}catch(Exception es)
							{
								// Any exception in this block, including one from opening or
								// hashing the file, ends the task with NetworkError.
								DisConnectUploadFile();
								SendUploadComplete(UPLOAD_RESULT_NETWORKERROR);
							}
						}
					} else {
						// upload task
						try{
							// available() is checked first so the read does not wait for data.
							if( cUploadInputStream.available() > 0 )
							{
								int len = cUploadInputStream.read(buffer);
								if( len > 0 )
								{
									// check keep alive
									if( len == 2 && buffer[0] == keepAliveBuf[1] && buffer[1] == keepAliveBuf[0] )
									{
										recordInterval = 0;
										try{
											Thread.sleep(query_task_interval);
										}catch(InterruptedException es)
										{
										}
										continue;
									}
									
									// parse it
									ProtocolMessage msg = ProtocolParser.ParseFromBuffer(buffer, len);
									// Each read is parsed as one whole message; anything that is
									// not a response is skipped.
									if( msg == null || !msg.bResponse )
									{
										try{
											Thread.sleep(query_task_interval);
										}catch(InterruptedException e){}
										continue;
									}
									// analyse
									int state_code = Integer.parseInt(msg.strStateCode);
									// The state code was parsed just above; a non-numeric code
									// throws there, the outer catch drops the message, and the
									// task stays in progress.
									if( msg.strMethod.compareToIgnoreCase(ProtocolMessage.HEADER_METHOD_UPLOAD) == 0 )
									{
										if( state_code == ProtocolMessage.MESSAGE_RESPONSE_OK )
										{
											// will send data
											nCurrentSize = Integer.parseInt(msg.strPosition);
											m_uploadFile.seek(nCurrentSize);
											// send data
											int diff = (int)nTotalSize / 100;
											long preSize = nCurrentSize ;
											long nLen = 0;
											while( nCurrentSize < nTotalSize )
											{
												nLen = nTotalSize - nCurrentSize;
												if( nLen > READ_FILE_MAX )
												{
													nLen = READ_FILE_MAX;
												}
												try{
													m_uploadFile.read(ReadFileBuf, 0, (int)nLen);
													cUploadOutputStream.write(ReadFileBuf, 0, (int)nLen);
													nCurrentSize += nLen;
													if( nCurrentSize - preSize > diff )
													{
														preSize = nCurrentSize;
														SendUploadProgress();
													}
												}catch(Exception es)
												{
													DisConnectUploadFile();
													SendUploadComplete(UPLOAD_RESULT_NETWORKERROR);
													break;
												};
											}
											// Every byte was written: the task stays in progress
											// until the server's TRANSMIT verdict below. After a
											// write error the task was already ended with
											// NetworkError.
											if( nCurrentSize >= nTotalSize )
											{
												SendUploadProgress();
											}
										} else if( state_code == ProtocolMessage.MESSAGE_RESPONSE_FILE_EXIST )
										{
											// file exist
											SendUploadComplete(UPLOAD_RESULT_OK);
										}
									} else if( msg.strMethod.compareToIgnoreCase(ProtocolMessage.HEADER_METHOD_TRANSMIT) == 0 )
									{
										// Any other TRANSMIT code leaves the task in progress.
										if( state_code == ProtocolMessage.MESSAGE_RESPONSE_OK )
										{
											// transport file ok
											SendUploadComplete(UPLOAD_RESULT_OK);
										} else if( state_code == ProtocolMessage.MESSAGE_RESPONSE_USER_CANCEL )
										{
											// user cancel
											SendUploadComplete(UPLOAD_RESULT_USERCANCEL);
										} else if( state_code == ProtocolMessage.MESSAGE_RESPONSE_CHECKSUM_ERROR )
										{
											// checksum error
											SendUploadComplete(UPLOAD_RESULT_CHECKSUMERROR);
										}
									}
									
									// One 500 ms pause follows each handled response.
									try{
										Thread.sleep(query_task_interval);
									}catch(InterruptedException e){}
								}
							}
						}catch(Exception es) {};
					}
				}
			}
		};
		new Thread(m_Runnable).start();

		// control thread
		m_ControlRunnable = new Runnable(){
			@Override
			public void run() 
			{
				long recordInterval = 0;
				byte[] buffer = new byte[RECV_BUFFER_LEN];
				byte[] keepAliveBuf = new byte[2];
				keepAliveBuf[0] = '^';
				keepAliveBuf[1] = -45;
				int failCount = 0;
				while(true)
				{
					if( m_bThreadRunning == false )
					{
						break;
					}
					if( m_bConnected == false )
					{
						recordInterval = 0;
						try{
							Thread.sleep(query_task_interval);
						}catch(InterruptedException es)
						{
						}
						continue;
					}
					// keep alive
					if( recordInterval > 30*1000)
					{
						recordInterval = 0;
						try{
							cOutputStream.write(keepAliveBuf);
							failCount = 0;
						}catch(Exception es) 
						{
							++failCount;
							if( failCount > 2 )
							{
								// Three failed keep-alives in a row count as a lost link.
								// Receivers are told first, then both sockets close, an upload
								// in progress ends with NetworkError, and both threads idle
								// until Connect succeeds again.
								SendNetworkState();
								DisConnect();
								DisConnectUploadFile();
								if( m_bUploading )
								{
									SendUploadComplete(UPLOAD_RESULT_NETWORKERROR);
								}
							}
							recordInterval += query_task_interval;
							try{
								Thread.sleep(query_task_interval);
							}catch(InterruptedException e)
							{
							}
							continue;
						}
					}
					
					int len = 0;
					try{
						// Data is read only when available() reports some; with none, the pass
						// adds 500 ms toward the keep-alive timer and sleeps.
						if( (len = cInputStream.available()) > 0 )
						{
							len = cInputStream.read(buffer);
							if( len > 0 )
							{
								// check keep alive
								if( len == 2 && buffer[0] == keepAliveBuf[1] && buffer[1] == keepAliveBuf[0] )
								{
									recordInterval = 0;
									try{
										Thread.sleep(query_task_interval);
									}catch(InterruptedException es)
									{
									}
									continue;
								}
								
								// parse it
								ProtocolMessage msg = ProtocolParser.ParseFromBuffer(buffer, len);
								// Any received message, even one skipped here, restarts the
								// keep-alive timer.
								if( msg == null || !msg.bResponse )
								{
									recordInterval = 0;
									try{
										Thread.sleep(query_task_interval);
									}catch(InterruptedException e){}
									continue;
								}
								// analyse
								Integer.parseInt(msg.strStateCode);
								// The state code is parsed but not kept; a non-numeric one throws,
								// and the catch below drops the message.
								if( msg.strMethod.compareToIgnoreCase(ProtocolMessage.HEADER_METHOD_CONTROL) == 0 )
								{
								}
								recordInterval = 0;
								try{
									Thread.sleep(query_task_interval);
								}catch(InterruptedException e){}
							}
						} else {
							recordInterval += query_task_interval;
							try{
								Thread.sleep(query_task_interval);
							}catch(InterruptedException e){}
						}
					}catch(Exception es) 
					{
					};
				}
			}
		};
		new Thread(m_ControlRunnable).start();
	}

	@Override
	public void onDestroy() {
		// The threads leave at their next loop check, which comes after at most one 500 ms sleep.
		// Both sockets and an upload in progress are closed, and a service created later becomes
		// the instance.
		m_bThreadRunning = false;
		DisConnect();
		DisConnectUploadFile();
		if( m_bUploading )
		{
			SendUploadComplete(UPLOAD_RESULT_NETWORKERROR);
		}
		if( instance == this )
			instance = null;
		synchronized( m_Runnable )
		{
			m_Runnable.notify();
		}
		synchronized( m_ControlRunnable )
		{
			m_ControlRunnable.notify();
		}
		super.onDestroy();
	}

	/**
	 * Binding yields no binder; the running service is reached through the static
	 * getNetworkMgrInstance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
