/*
 * Hashes the stored text with a named MessageDigest algorithm and returns the digest as padded
 * base64, built by hand from bit strings. Callers set the algorithm and data first. getDigest
 * recomputes on every call, and encode turns each group of three bytes into four characters.
 */
package org.elsatia.ciat.lib;

import java.security.MessageDigest;

public class Md5 {

	// Codificacion md5
	private String algorithm;
	private String data;
	private String digest;
	private final static char fillchar = '=';
	private final static String cvt = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public Md5() {
		super();
		this.digest = "";

	}

	public void setData(String data) {
		this.data = data;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getData() {
		return data;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getDigest() {
		// If hashing fails, the error is printed and the last digest is returned, which is ""
		// before any success.
		encryptar();
		return digest;
	}

	public void encryptar() {

		String dataString = "";

		try {

			// The name is upper-cased, so "md5" selects MD5.
			MessageDigest md = MessageDigest.getInstance(
					algorithm.toUpperCase());

			// Null data is hashed as empty input.
			if (this.data != null)
				md.update(this.data.getBytes());
			else
				md.update(dataString.getBytes());
			byte[] mddata = md.digest();
			// An MD5 digest has 16 bytes: five full groups plus one byte, giving 20 + 2 characters
			// + "==" = 24.
			digest = this.encode(mddata, mddata.length);

		} catch (Exception e) {
			System.out.println("Error..." + e.getMessage());
		}

	}

	// Codificacion base64 de los primeros len bytes
	private String encode(byte[] data, int len) {

		StringBuffer sb = new StringBuffer();
		int p = 0;
		String s1, s2, s3;
		int c;

		for (int i = 0; i < len; i = i + 3) {

			if ((i + 2) < len) {
				s1 = toBinaryString(data[i]);
				s2 = toBinaryString(data[i + 1]);
				s3 = toBinaryString(data[i + 2]);

				s1 = s1 + s2 + s3;
				p = 0;

				// Each 6-bit slice, from 0 to 63, indexes cvt.
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				p = 6;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				p = 12;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				p = 18;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));

			} else if ((i + 1) < len) {

				s1 = toBinaryString(data[i]);
				s2 = toBinaryString(data[i + 1]);
				s1 = s1 + s2 + "00";
				p = 0;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				p = 6;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				p = 12;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				sb.append(fillchar);

			} else {
				s1 = toBinaryString(data[i]);
				s1 = s1 + "0000";
				p = 0;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				p = 6;
				c = Integer.parseInt("00" + s1.substring(p, p + 6), 2);
				sb.append(cvt.charAt(c));
				sb.append(fillchar);
				sb.append(fillchar);
			}
		}

		return sb.toString();
	}

	private String toBinaryString(byte b) {
		String s = Integer.toBinaryString(b);
		// A negative byte yields 32 two's-complement bits, so only the last 8 are kept; for
		// example, -1 gives "11111111".
		if (b < 0)
			s = s.substring(s.length() - 8);
		// Zeros are added on the left, so 5 becomes "00000101".
		while (s.length() < 8)
			s = "0" + s;
		return s;
	}
}
