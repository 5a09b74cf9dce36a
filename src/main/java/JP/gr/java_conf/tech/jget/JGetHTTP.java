/*
 * Downloads a file over HTTP with byte-range requests, opening a new connection for each request.
 * The constructor sends one plain request to read the length and insists on an Accept-Ranges:
 * bytes header. Each getPartialContent call then asks for one block with a Range header, resending
 * the same User-Agent and, when credentials were given, the stored Basic authorization value.
 */
package JP.gr.java_conf.tech.jget;

import JP.gr.java_conf.tech.net.Base64;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class JGetHTTP extends JGet {
	//Fields
	private URL url;
	private int block_size;
	private int content_length = 0;
	private String ua_string;
	private String auth_string = null;

	//Constructor
	public JGetHTTP(URL input_url, int input_block_size, 
					String input_ua_string, 
					String username, String password) {
        this.url = input_url;

		// Credentials must be both present or both null; both null sends no Authorization header.
		if( (username == null && password != null) ||
			(username != null && password == null) ){
			throw new CannotGetError("Cannot Authenticate");
		}

		if(input_block_size == 0){
			this.block_size = DEFAULT_BLOCK_SIZE;
		}
		else {
			this.block_size = input_block_size;
		}

		if(input_ua_string == null){
			this.ua_string = UA_DEFAULT;
		}
		else {
			this.ua_string = input_ua_string;
		}

		try {
			HttpURLConnection conn;
			String accept_ranges;
			String server;
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("User-Agent", ua_string);
			conn.setRequestProperty("Connection", "close");

			// Built once and kept in auth_string so every block request can resend it.
			if(username != null && password != null){
				auth_string = "Basic " + 
					new String(Base64.encode(username + ":" + password));
				conn.setRequestProperty("Authorization", auth_string);
			}

			// Only 200 and 203 are accepted for the probe; any other code, including 206, ends
			// construction with an error.
			switch(conn.getResponseCode()){
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
					content_length = conn.getContentLength();
					accept_ranges = conn.getHeaderField("Accept-Ranges");
					server = conn.getHeaderField("Server");
					if(accept_ranges != null &&
									accept_ranges.equals("bytes")){
						System.out.println("Server(" + server + ") is OK.");
					}
					else {
						throw new CannotGetError(
									"Server(" + server + ") is not Available");
					}
					break;
				default:
					throw new CannotGetError(conn.getResponseCode() + ": " +
							conn.getResponseMessage());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new CannotGetError("IO_Exception");
		}
	}

	//Methods
	public int getContentLength(){
		return content_length;
	}

	public int getPartialContent(byte[] destination, int offset){
		try {
			HttpURLConnection conn;
			BufferedInputStream bis;
			int actual_read_bytes;
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("User-Agent", ua_string);
			conn.setRequestProperty("Connection", "close");
			// The end byte is inclusive: offset 2000 with block size 1000 asks for
			// bytes=2000-2999.
			conn.setRequestProperty("Range","bytes=" +
				offset + "-" + (offset + block_size -1));
			if(auth_string != null){
				conn.setRequestProperty("Authorization", auth_string);
			}
			
			switch(conn.getResponseCode()){
				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
				case HttpURLConnection.HTTP_PARTIAL:
					bis = new BufferedInputStream(conn.getInputStream());
					// Bytes land at the same offset in destination as in the file; the length
					// comes from this response, and one read call may return fewer bytes, which
					// the returned count reports.
					actual_read_bytes = bis.read(destination, offset,
									conn.getContentLength());
					bis.close();
					conn.disconnect();
					return actual_read_bytes;
				// These statuses return -1, which the caller treats as a signal to request the
				// same block again.
				case HttpURLConnection.HTTP_ACCEPTED:
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
				case HttpURLConnection.HTTP_UNAVAILABLE:
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					conn.disconnect();
					return -1;
				default:
					throw new CannotGetError(conn.getResponseCode() +
							": Invalid Server Response");
			}

		} catch (IOException e) {
			throw new CannotGetError("IO_Exception");
		}
	}
}
