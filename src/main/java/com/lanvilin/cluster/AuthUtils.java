package com.lanvilin.cluster;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class AuthUtils {

AuthUtils() throws NoSuchAlgorithmException {
	md5digest = MessageDigest.getInstance("MD5");
	}

private MessageDigest md5digest;

/**
 * Computes the MD5 digest of <code>sequencestr</code> followed by
 * <code>key</code>, then hashes the result <code>iterations</code>
 * more times, the output of each hashing operation being used as
 * input to the next. The final result is returned.
 */
byte[] computeMD5 (String sequencestr, byte[] key, int iterations) {
	return computeMD5 (sequencestr, key, null, iterations);
	}


/**
 * Computes the MD5 digest of <code>sequencestr</code> followed by
 * <code>key</code> and then by <code>seed</code> (unless it is
 * <code>null</code>), then hashes the result <code>iterations</code>
 * more times, the output of each hashing operation being used as
 * input to the next. The final result is returned.
 * If no MD5 digest is available, 16 zero bytes are returned.
 */
synchronized byte[] computeMD5 (String sequencestr, byte[] key, byte[] seed, int iterations) {
	if (md5digest==null) {
		byte ra[] = new byte[16];
		for(int i=0;i<16;i++)
			ra[i] = (byte)0;
		return ra;
		}
	md5digest.reset();
	md5digest.update(sequencestr.getBytes());
	md5digest.update(key);
	if (seed!=null) md5digest.update(seed);
	byte ra[] = md5digest.digest();
	for(int i=0;i<iterations;i++) {
		md5digest.reset();
		ra = md5digest.digest(ra);
		}
	return ra;
	}

/**
 * Converts a string that contains hex-encoded binary data to
 * a byte array.
 * A trailing odd character is ignored; on a malformed digit pair
 * the bytes converted so far are returned.
 */
byte[] unhexify (String key) {
	key = key.toUpperCase();
	int len = key.length()/2;
	byte hashkeyarray[] = new byte[len];
	try {
		for (int i=0; i<len; i++) {
			/* parse as int and map to the signed byte range */
			int bval = Integer.parseInt(key.substring(i*2,i*2+2), 16);
			if (bval>127) bval-=256;
			hashkeyarray[i] = (byte)bval;
			}
		}
	catch (NumberFormatException ne) {
		}
	return hashkeyarray;
	}

private static char[] hexdigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

/**
 * Converts a binary array to a hex-encoded string of ASCII characters.
 */
String hexify (byte v[]) {
	StringBuffer out = new StringBuffer (v.length*2);
	for (int j = 0; j < v.length; j++) {
		byte b = v[j];
		int high = b>>>4 & 0xf;
		out.append(hexdigits[high]);
		int low = b & 0xf;
		out.append(hexdigits[low]);
		}
	return new String(out);
	}
}
