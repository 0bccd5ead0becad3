/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters,
 * using one lazily created shared instance that reuses a single MessageDigest.
 */
package com.valvodor.mobile.fm.util.string;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	private static MD5	singleton	= null;

	private MessageDigest md;

	public static MD5 getIns()
	{
		if (singleton == null)
		{
			singleton = new MD5();
		}
		return singleton;
	}

	private MD5()
	{
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
	}

	public String hash(String input)
	{
		md.reset();
		byte buffer[];
		try
		{
			buffer = md.digest(input.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		String hashed = toHex(buffer);
		// BigInteger drops leading zero bytes, so a digest starting with byte 0x0A prints 31
		// digits; this loop pads it back to 32.
		while (32 > hashed.length())
		{
			hashed = "0" + hashed;
		}
		return hashed;
	}

	private static String toHex(byte[] bytes)
	{
		BigInteger bi = new BigInteger(1, bytes);
		return bi.toString(16).toLowerCase();
	}
}
