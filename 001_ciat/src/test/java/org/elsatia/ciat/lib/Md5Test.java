/*
 * Checks Md5's Base64 digests against the JDK's MessageDigest and Base64. The inputs are chosen so
 * the digest length leaves one or two bytes after the last full three-byte group. Md5 is set up in
 * the order algorithm, then data, then getDigest.
 */
package org.elsatia.ciat.lib;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

public class Md5Test
{
	private static String digest(String algorithm, String data)
	{
		Md5 md5 = new Md5();
		md5.setAlgorithm(algorithm);
		md5.setData(data);
		return md5.getDigest();
	}

	private static String base64(String algorithm, String data) throws Exception
	{
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance(algorithm).digest(data.getBytes()));
	}

	@Test
	public void md5OfAbcLeavesOneByteAndTwoFillChars()
	{
		// An MD5 digest is 16 bytes: five full groups of three plus one leftover byte, hence two
		// fill characters at the end.
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", digest("md5", "abc"));
	}

	@Test
	public void sha1LeavesTwoBytesAndOneFillChar() throws Exception
	{
		// 20 bytes: six full groups and two leftover bytes
		assertEquals(base64("SHA-1", "security"), digest("SHA-1", "security"));
	}

	@Test
	public void nullDataHashesLikeEmptyString() throws Exception
	{
		// Null data must hash the same as the empty string.
		assertEquals(base64("MD5", ""), digest("MD5", null));
	}

	@Test
	public void unknownAlgorithmKeepsThePreviousDigest()
	{
		Md5 md5 = new Md5();
		md5.setData("abc");
		// An unknown or null algorithm leaves the earlier digest in place: empty before any good
		// algorithm is set, and the MD5 digest after one has been.
		md5.setAlgorithm("NO-SUCH-DIGEST");
		assertEquals("", md5.getDigest());
		md5.setAlgorithm("MD5");
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", md5.getDigest());
		md5.setAlgorithm(null);
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", md5.getDigest());
	}
}
