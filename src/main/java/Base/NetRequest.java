/*
 * Holds one request and its reply. A constructor starts an in-memory body with a four-byte mark,
 * and callers then write through dos. incomeBytes later wraps the reply in dis, and done and
 * correct tell the waiting side whether and how it arrived.
 */
package Base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetRequest
{
	/**
	 * Both constructors write these four bytes at the start of every body.
	 */
	private final static byte[] headerMark = {(byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0};
	
	public byte[] savedBytes;
	public boolean saveBytes;
	
	public DataOutputStream dos;
	public DataInputStream dis;
	public boolean done;
	public boolean correct;
	
	public InputStream net_pdis;
	public ByteArrayInputStream net_bdis;
	public OutputStream net_os;
	public ByteArrayOutputStream net_bdos;
	
	public NetRequest()
	{
		done = false;
		correct = false;
		saveBytes = false;
		savedBytes = null;
		net_bdos = new ByteArrayOutputStream();
		dos = new DataOutputStream(net_bdos);
		
		try
		{
			dos.write(headerMark);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public NetRequest(boolean sBytes)
	{
		done = false;
		correct = false;
		saveBytes = sBytes;
		savedBytes = null;
		net_bdos = new ByteArrayOutputStream();
		dos = new DataOutputStream(net_bdos);
		
		try
		{
			dos.write(headerMark);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends num as a four-byte big-endian int; an IOException becomes a RuntimeException
	 * carrying only its text.
	 */
	public void writeHeader(int num)
	{
		try
		{
			dos.writeInt(num);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		}
		
	}
	
	/**
	 * Keeps the array reference itself when saveBytes is set; done is set last.
	 */
	public void incomeBytes(byte[] b, boolean corr)
	{
		if (saveBytes)
			savedBytes = b;
		net_bdis = new ByteArrayInputStream(b);
		dis = new DataInputStream(net_bdis);
		correct = corr;
		done = true;
	}
	
	/**
	 * Nulls each stream it closes, so a second call only clears savedBytes.
	 */
	public void destroy() throws IOException
	{
		if (net_bdos != null)
		{
			net_bdos.reset();
			net_bdos.close();
			net_bdos = null;
		}
		if (dos != null)
		{
			dos.close();
			dos = null;
		}
		savedBytes = null;
		if (net_bdis != null)
		{
			net_bdis.close();
		}
		if (dis != null)
			dis.close();
		net_bdis = null;
		dis = null;
	}
}
