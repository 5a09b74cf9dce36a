/*
 * Checks Base64.encode padding for one- and two-byte tails and the two highest symbols of the
 * alphabet.
 */
package JP.gr.java_conf.tech.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Base64Test {
	private static String encode(byte[] input){
		return new String(Base64.encode(input, input.length));
	}

	@Test
	void padsShortGroups(){
		assertEquals("YQ==", new String(Base64.encode("a")));
		assertEquals("YWI=", new String(Base64.encode("ab")));
		assertEquals("YWJj", new String(Base64.encode("abc")));
	}

	@Test
	void usesPlusAndSlash(){
		// 0xfb 0xff splits into 111110, 111111 and 1111 padded to 111100, which are indexes 62, 63
		// and 60, giving +, / and 8, then one =.
		assertEquals("+/8=", encode(new byte[] {(byte)0xfb, (byte)0xff}));
	}
}
