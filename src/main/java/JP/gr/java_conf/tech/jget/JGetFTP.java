/*
 * Downloads a file over FTP in fixed-size blocks through one FTPClient session kept for the
 * object's lifetime. The constructor logs in to the URL host, changes to the URL's directory,
 * records the file size and rejects servers that do not list the REST command. Each
 * getPartialContent call passes the offset to setOffset before getBinaryFile on that same
 * connection.
 */
package JP.gr.java_conf.tech.jget;

import JP.gr.java_conf.tech.ftp.FTPClient;
import JP.gr.java_conf.tech.net.URLUtil;

import java.net.URL;

public class JGetFTP extends JGet {
	//Fields
	FTPClient ftp_conn;
	private URL url;
	private int block_size;
	private int content_length = 0;

	//Constructor
	public JGetFTP(URL input_url, int input_block_size, 
					String username, String password) {
        this.url = input_url;

		if(username == null || password == null){
			throw new CannotGetError("Cannot Authenticate");
		}

		// Zero picks DEFAULT_BLOCK_SIZE.
		if(input_block_size == 0){
			this.block_size = DEFAULT_BLOCK_SIZE;
		}
		else {
			this.block_size = input_block_size;
		}
		
		String server_info;
		ftp_conn = new FTPClient(url.getHost(),
								 username,
								 password);
		ftp_conn.changeDirectory(URLUtil.getPath(url));
		content_length = ftp_conn.getFileSize(URLUtil.getFileName(url));
		server_info = ftp_conn.getServerInfo();

		if(ftp_conn.isCommandAvailable("REST") == true){
			System.out.println("Server(" + server_info + ") is OK.");
		}
		else{
			throw new CannotGetError(
							"Server(" + server_info + ") is not Available");
		}
	}

	//Methods
	public int getContentLength(){
		return content_length;
	}

	public int getPartialContent(byte[] destination, int offset){
		ftp_conn.setOffset(offset);
		return ftp_conn.getBinaryFile(destination, URLUtil.getFileName(url),
				block_size);
	}	
}
