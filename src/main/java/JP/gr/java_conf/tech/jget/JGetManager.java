/*
 * Runs one download per thread and keeps progress in a serialized URL-to-JGetInfo table in
 * jget_info.lst, held in a static field shared by all instances. The constructor finds or creates
 * the URL's entry and picks the HTTP or FTP downloader by scheme. run() fetches block after block
 * from the saved position, writes each to a local file named after the URL, rewrites the table
 * after every block and removes the entry once the file is complete.
 */
package JP.gr.java_conf.tech.jget;

import JP.gr.java_conf.tech.net.URLUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * <tt>JGetManager</tt>は
 * <tt>JGetFTP</tt>, <tt>JGetHTTP</tt>を使ってデータを得るクラスです。
 * <br><i>使い方<i>としては
 * <blockquote><pre>
 * public static void main(String args[]){
 *     <tt>JGetManager</tt> jget1 = new <tt>JGetManager</tt>(
 *                          new URL("ftp://203.0.113.11:21/pub/ms-ie.gif"),
 *                          100000, null, "anonymous", "guest");
 *     <tt>JGetManager</tt> jget2 = new <tt>JGetManager</tt>(
 * 						    new URL("http://www.example/iceshot.html"),
 * 						    0, <tt>JGet</tt>.UA_IE, null, null);
 *     jget1.start();
 *     jget2.start();
 * }
 * </pre></blockquote>
 * <br>と言うように使います。
 * 途中でユーザーがkillした場合や例外などで停止してもそれ以前に得たデータはすべて保存されています。
 */
public class JGetManager extends Thread {
	//Fields
	private static Hashtable jget_info_list;
	private static final String info_list_file = "jget_info.lst";
	private JGetInfo jget_info;
	private JGet jget;

	private static final String PROTOCOL_HTTP = "http";
	private static final String PROTOCOL_FTP = "ftp";

	//Constructor
	/**ファイルのURLとAuthenticationに必要なデータだけでデフォルト設定で
	 * ダウンロードマネージャいわゆる<tt>JGetManager</tt>を作ります。
	 * <br>単純にbuffer sizeや中断、途中で再開したい場合はこちらを使ってください。
	 * <br>ダウンロードは<tt>JGetManager</tt>の start() または run() メソッドを呼び出してません。
	 * @param url ダウンロードしたいファイルのURL(プロトコルはhttpとftpに対応)
	 * 現再、httpのリダイレクトには対応していないのでhttpを指定するときは、
	 * リダイレクトが出来ないことを注意してください。
	 * @param block_size バッファのサイズですDEFAULT_BLOCK_SIZE=1000Bytes
	 * <br>デフォルトで使うには0を用いてください(JGet参照)
	 * @param ua_string User Agent 文字列(ここで指定した文字列がUser-Agent: に伝えられます)
	 * <br>null文字列を指定しデフォルトで使うには<tt>JGet</tt>.UA_DEFAULT(JGet参照)
	 * @param username ユーザーの名前nullでもよい。
	 * <br>ftpならばanonymous等の文字列guestで"guest"を使うことが多い。
	 * @param password パスワードnullでもよい
	 * <buf>ftpならばguestで"guest"を使うことが多い。
	 */
	public JGetManager(URL url, int block_size,
								String ua_string,
								String username, String password) {
		// With a saved table on disk, a listed URL resumes with its stored block size, user agent
		// and position, which override the arguments; an unlisted one gets a fresh entry at byte
		// 0.
		if(new File(info_list_file).exists()){
			if(jget_info_list == null){
				// The table is read from disk only while the static field is still null; later
				// instances reuse the in-memory copy.
				jget_info_list = loadInfoList();
			}

			if(jget_info_list.containsKey(url)){
				jget_info =
					(JGetInfo)jget_info_list.get(url);
				jget_info.setResume(true);
			}
			else {
				jget_info =
					new JGetInfo(url,
								 block_size,
								 ua_string,
								 0,
								 false);
				jget_info_list.put(url, jget_info);
			}
		}
		else {
			// Without the file on disk the URL starts at byte 0, replacing any entry the in-memory
			// table already holds.
			if(jget_info_list == null){
				jget_info_list = new Hashtable();
			}
			jget_info =	new JGetInfo(url,
							 block_size,
							 ua_string,
							 0,
							 false);
			jget_info_list.put(url, jget_info);
		}
	
		// Any scheme other than http or ftp leaves jget null.
		String protocol = jget_info.getURL().getProtocol();
		if(protocol.equals(PROTOCOL_HTTP)){
			jget = new JGetHTTP(url, jget_info.getBlockSize(),
								jget_info.getUserAgentString(),
								username, password);
		}
		else if(protocol.equals(PROTOCOL_FTP)) {
			jget = new JGetFTP(url, jget_info.getBlockSize(), 
										username, password);
		}
	}
	
	//Methods
	private synchronized Hashtable loadInfoList(){
		try {
			ObjectInputStream ois =
					new ObjectInputStream(
						new FileInputStream(info_list_file));
			jget_info_list = (Hashtable)ois.readObject();
			ois.close();
			return jget_info_list;
		} catch (ClassNotFoundException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		throw new CannotGetError("Log File Error by Reading");
	}

	/**
	 * 通常Threadを継承しているので<tt>JGetManager</tt>はstartメッセージを利用します。
	 * <br>但し、ユーザーのタイミングあるいはバイト列の単位でスレッドを停止させたい場合、runメッセージ呼び出します。
	 */
	public void run() {
		try {
			BufferedOutputStream file;
			String filename;
			filename = URLUtil.getFileName(jget_info.getURL());
			// Resume appends to the existing local file; a fresh start truncates it.
			if(jget_info.isResume()){
				file = new BufferedOutputStream(
						new FileOutputStream(filename, true));
			}
			else {
				file = new BufferedOutputStream(
						new FileOutputStream(filename));
			}

			int target_size = jget.getContentLength();
			int read_bytes;
			int amount_of_read_bytes = jget_info.getCurrentPosition();
			// The buffer spans the whole file so a block's index in it equals its byte offset in
			// the file.
			byte[] temp_buffer = new byte[target_size];

			System.out.println("Started : " + jget_info.getURL());
			while(amount_of_read_bytes < target_size)
			{
				read_bytes = jget.getPartialContent(temp_buffer,
										amount_of_read_bytes);

				// -1 means a retryable server response; request the same block again
				if(read_bytes == -1){
					continue;
				}

				// Writes only the newly read bytes, from the same index they were read into.
				file.write(temp_buffer, amount_of_read_bytes, read_bytes);
				file.flush();
				amount_of_read_bytes = amount_of_read_bytes + read_bytes;
				// The long cast keeps the product from overflowing int: 30,000,000 bytes times 100
				// exceeds 2,147,483,647; 2,500 of 10,000 prints 25%.
				System.out.println((long)amount_of_read_bytes * 100/target_size +
						 			"% : " + jget_info.getURL());

				// Saving after each block lets an interrupted run resume from the last completed
				// block.
				jget_info.setCurrentPosition(amount_of_read_bytes);
				jget_info_list.put(jget_info.getURL(), jget_info);
				saveInfoList();
                Thread.yield();
			}
			System.out.println("Finished : " + jget_info.getURL());
			
			// A finished URL leaves the table, so a later manager for it starts over at byte 0.
			jget_info_list.remove(jget_info.getURL());
			saveInfoList();

			file.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new CannotGetError("IO_Exception");
		}
	}

	private static synchronized void saveInfoList(){
		try {
			ObjectOutputStream oos =
				new ObjectOutputStream(
					new FileOutputStream(info_list_file));
			// The whole table is rewritten each time, replacing the previous file.
			oos.writeObject(jget_info_list);
			oos.close();
		} catch (IOException e){
			e.printStackTrace();
			throw new CannotGetError("Log File Error by Writing");
		}
	}
	
}
