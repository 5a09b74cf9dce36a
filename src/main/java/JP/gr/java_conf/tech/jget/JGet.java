/*
 * Common contract for protocol downloaders: report the total size, then copy one block starting at
 * a byte offset into a caller's buffer.
 */
package JP.gr.java_conf.tech.jget;

public abstract class JGet {

	//Fields
	public static final int DEFAULT_BLOCK_SIZE = 1000;
	public static final String UA_DEFAULT = "JGet/1.0";
	public static final String UA_IE = "Mozilla/4.0 (compatible; MSIE 5.0)";
	public static final String UA_NETSCAPE = "Mozilla/4.6";
	
	
	//Methods
	abstract
	public int getContentLength();
	
	abstract
	public int getPartialContent(byte[] destination, int offset);

}
