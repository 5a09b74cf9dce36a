package JP.gr.java_conf.tech.ftp;

import JP.gr.java_conf.tech.net.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FTPクライアントクラス<P>
 * FTPプロトコル（RFC959準拠）でFTPサーバと通信するためのクラスです。<P>
 * つぎの機能に対応しています。<BR>
 * <BR><LI>Binaryファイルをダウンロードする</LI>
 * <LI>Asciiファイルをダウンロードする</LI>
 * <LI>Binaryファイルをアップロードする</LI>
 * <LI>Asciiファイルをアップロードする</LI>
 * <LI>ファイル一覧を取得する</LI>
 * <LI>ディレクトリを作成する</LI>
 * <LI>ディレクトリを変更する</LI>
 * <LI>ファイルを削除する</LI>
 * <LI>ファイルをリネームする</LI>
 * <LI>ファイルにパーミッションを設定する</LI>
 */
public class FTPClient extends Session {

	/** FTP サーバのポート番号 (21) */
	public static final int FTP_PORT = 21;

	/** データコネクションオープン要求待ち応答 */
	static final int OPEN = 150;

	/** コマンド正常 */
	static final int COMMAND = 200;

	/** ヘルプ応答 */
	static final int HELP = 214;

	/** システムタイプ応答 */
	static final int NAME = 215;

	/** サーバ準備完了 */
	static final int READY = 220;

	/** ログアウト応答 */
	static final int QUIT = 221;

	/** 処理完了 */
	static final int TRANSFER = 226;

	/** データコネクションを閉じて転送中断 */
	static final int ABORT = 426;

	/** ログイン完了 */
	static final int PASS = 230;

	/** 処理正常終了 */
	static final int FILE = 250;

	/** カレントディレクトリ応答 */
	static final int DIRECTORY = 257;

	/** パスワード要求 */
	static final int USER = 331;

	/** その他ファイルアクション */
	static final int FILE_OTHER = 350;

	/** データ受信用サーバソケット */
	ServerSocket ssocket;

	/** ASCIIファイルモード */
	private static final int TYPE_ASCII = 0;

	/** バイナリファイルモード */
	private static final int TYPE_BINARY = 1;

	/** クライアントの IP 情報 */
	private int[] local_ip = new int[4];

	/** 行区切り記号 */
	private final String line_separator =
		System.getProperty("line.separator"   );

	/** サーバのファイル区切り文字*/
	private String server_file_separator = "/";

	/** サーバからの応答 */
	private String ftp_server_info;

	/** OS の文字コード */
	private String default_encoding = System.getProperty("file.encoding");

	/** ファイルのオフセット */
	private int offset = 0;

	/**
	 * 指定サーバに接続し，指定ユーザ名とパスワードで認証を行う。<BR>
	 * サーバとの接続に失敗した時は，UncheckedIOExceptionを投げる<BR>
	 */
	public FTPClient(String server, String name, String pass) {
		super(server, FTP_PORT);
		// The greeting is kept for getServerInfo.
		ftp_server_info = recvData();
		if(!checkReturnCode(ftp_server_info, READY))
			ErrorMessage("Server isn't ready");
		checkReturnCodeLoop(READY);
		Authentication(name, pass);
		if(sendSystemCommand().indexOf("UNIX") != -1)
			server_file_separator = "/";
		else
			server_file_separator = "/";
		
		// The dotted local address of the control connection, which the server can reach, is split
		// into the four numbers that PORT sends.
		String ipAddr = getConnectionSocket().getLocalAddress().getHostAddress();
		StringTokenizer stk = new StringTokenizer(ipAddr, ".");
		int i = 0;
		while(stk.hasMoreTokens()){
			local_ip[i++] = Integer.parseInt(stk.nextToken());
		}
	}

	/**
	 * サーバに対して指定したユーザ名とパスワードで認証を行う。<BR>
	 * 認証失敗時はエラーメッセージの出力とともに，プログラムを強制終了する
	 * @param name		ユーザ名
	 * @param pass		パスワード
	 */
	private void Authentication(String name, String pass) {
		// USER must be answered with 331 before PASS is sent; extra 230 lines are drained
		// afterwards.
		sendData("USER " + name);
		if(!checkReturnCode(USER))
			ErrorMessage("UserName is Bad");
		sendData("PASS " + pass);
		if(!checkReturnCode(PASS))
			ErrorMessage("Password is Bad");
		checkReturnCodeLoop(PASS);
	}

	/**
	 * 強制終了時のエラーメッセージ出力メソッド。<BR>
	 * 自クラス内でのみ使用
	 * @param errmsg		エラーメッセージ
	 */
	private void ErrorMessage(String errmsg) {
		// Every failure in this class ends the JVM with status -1, so callers never get an error
		// return.
		System.err.println(errmsg);
		System.exit(-1);
	}

	/**
	 * サーバ側のディレクトリの変更を行う<BR>
	 * 変更に失敗した場合は，エラーメッセージを吐き出して<BR>
	 * プログラムを強制終了する。
	 * @param dir		ディレクトリ
	 */
	public void changeDirectory(String dir) {
		sendData("CWD " + dir);
		if(!checkReturnCode(FILE))
			ErrorMessage("Can't move to " + dir);
	}

	/**
	 * サーバ側のファイルパーミッションを設定する
	 * 処理が失敗した場合は，エラーメッセージを表示し
	 * プログラムを強制終了する
	 * @param file		ファイル名
	 * @param mode		パーミッション
	 */
	public void changePermission(String file, String mode){
		sendData("SITE CHMOD " + mode + " " + file);
		if(!checkReturnCode(COMMAND))
			ErrorMessage("Change Permission Failed");
	}

	/**
	 * 受けた通信の応答コードが一致しているか調べる<P>
	 * 自クラス内でのみ使用
	 * @param return_code		応答コード
	 */
	private void checkReturnCodeLoop(int return_code) {
		// A one second timeout drains any extra reply lines; every line received must carry the
		// expected code, and the loop ends when recvData returns null.
		setSoTimeout(1000);
		String return_number;
		do {
			return_number = recvData();
			if(return_number == null)
				break;
			if(!checkReturnCode(return_number, return_code))
				ErrorMessage("Invalid Server Response");
		} while(true);
		// Zero restores blocking reads with no timeout for later commands.
		setSoTimeout(0);
	}

	/**
	 * ASCIIファイルをロードする
	 * @param fname		ファイル名
	 * @return	ロードした内容
	 */
	public String getAsciiFile(String fname) {
		return getAsciiFile(fname, default_encoding);
	}

	/**
	 * ASCIIファイルをロードする
	 * @param fname		ファイル名
	 * @param encode	ファイルのエンコード方式
	 * @return	ロードした内容
	 */
	public String getAsciiFile(String fname, String encode) {
		StringBuffer file_content = new StringBuffer();

		// TYPE must come before PORT and RETR; prepareGetFile has already consumed the 150 reply.
		selectType(TYPE_ASCII);
		prepareGetFile(fname);
		try {
			String data;
			Socket client;
			// Blocks until the server connects to the port sent with PORT.
			client = ssocket.accept();
			BufferedReader br = new BufferedReader(
				new InputStreamReader(client.getInputStream(), encode));
			// readLine strips line ends, so each line, the last included, gets the local separator
			// appended.
			while((data = br.readLine()) != null)
				file_content.append(data + line_separator);
			br.close();
			// The 226 reply is read only after the data connection is closed.
			if(!checkReturnCode(TRANSFER))
				ErrorMessage("File Transfer Failed");
		} catch(UnsupportedEncodingException use) {
			use.printStackTrace();
			ErrorMessage(encode + " is not supported.");
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("File IO Error");
		}
		return file_content.toString();
	}

	/**
	 * Binaryファイルをロードする
	 * @param data		ロードするデータ
	 * @param fname		ファイル名
	 * @return	ロードしたバイト数
	 */
	public int getBinaryFile(byte[] data, String fname) {
		return getBinaryFile(data, fname, data.length);
	}

	/**
	 * Binaryファイルをロードする
	 * @param data		ロードするデータ
	 * @param fname		ファイル名
	 * @param size		ロードするデータのサイズ
	 * @return	ロードしたバイト数
	 */
	public int getBinaryFile(byte[] data, String fname, int size) {
		selectType(TYPE_BINARY);
		prepareGetFile(fname);

		// Clamp so offset plus size never passes the buffer end: length 100, offset 30, size 100
		// gives 70.
		if(size > data.length - offset)
			size = data.length - offset;

		try {
			Socket client = ssocket.accept();
			BufferedInputStream bi = new BufferedInputStream(
				client.getInputStream());
			int count = 0;
			while(count < size) {
				// Bytes land at offset plus count; the loop stops at size bytes or end of stream,
				// so the result may be less than size.
				int read = bi.read(data, offset + count, size - count);
				/* ストリーム終端に達したら打ち切る */
				if(read < 0)
					break;
				count += read;
			}
			bi.close();
			// Closing before the end of the file aborts the rest, which the server answers with 426.
			String reply = recvData();
			if(!checkReturnCode(reply, TRANSFER) && !checkReturnCode(reply, ABORT))
				ErrorMessage("File Transfer Failed");
			return count;
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("File IO Error");
		}
		return -1;
	}

	/**
	 * サーバ側のカレントディレクトリを取得する
	 * @return	カレントディレクトリ
	 */
	public String getCurrentDirectory() {
		sendData("PWD");
		String return_number = recvData();
		if(!checkReturnCode(return_number, DIRECTORY))
			ErrorMessage("Can't get Current Directory");
		// The path is the text between the first two quotes: 257 "/home/x" gives /home/x.
		int start_pos = return_number.indexOf("\"");
		return return_number.substring(start_pos + 1,
			return_number.indexOf("\"", start_pos + 1));
	}

	/**
	 * サーバ側のファイルリストを取得する
	 * @return	サーバ側のファイルリスト
	 */
	public String[] getFileList() {
		Vector vec = new Vector();
		selectType(TYPE_ASCII);
		openClientPort();
		sendData("NLST -alL");
		if(!checkReturnCode(OPEN))
			ErrorMessage("Get File List Failed");

		try {
			String data;
			Socket client = ssocket.accept();
			BufferedReader br = new BufferedReader(
				new InputStreamReader(client.getInputStream()));
			while((data = br.readLine()) != null)
				vec.add(data);
			br.close();
			if(!checkReturnCode(TRANSFER))
				ErrorMessage("File Transfer Failed");
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("File IO Error");
		}
		String[] str = new String[vec.size()];
		vec.toArray(str);
		return str;
	}

	/**
	 * ファイルサイズを取得する
	 * @param fname		ファイル名
	 * @return	ファイルサイズ
	 */
	public int getFileSize(String fname) {
		// The size comes from the 150 reply to RETR; the data connection is accepted and closed at
		// once, so the server ends with 226, or 426 when the file did not fit in the socket buffers.
		int size = prepareGetFile(fname);
		try {
			ssocket.accept().close();
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("File IO Error");
		}
		String reply = recvData();
		if(!checkReturnCode(reply, TRANSFER) && !checkReturnCode(reply, ABORT))
			ErrorMessage("Transfer Failed.");
		return size;
	}

	/**
	 * サーバから GET 要求された場合に送られる応答からファイルサイズを算出する
	 * 渡されるデータは通信データ
	 * @param data		取得データ
	 * @return	指定データが表す対象のサイズ
	 */
	private int getFileSizeFromMessage(String data) {
		// Takes the digits between the last '(' and the space before "bytes": "...for f (1234
		// bytes)." gives 1234. Any other reply form throws.
		return Integer.parseInt(
			data.substring(data.lastIndexOf('(') + 1, data.lastIndexOf("bytes") - 1));
	}

	/**
	 * サーバの情報を返す
	 * @return	サーバの情報
	 */
	public String getServerInfo() {
		// Returns the text between the first and last space: "220 host ftp service ready." gives
		// "host ftp service".
		int start_pos = ftp_server_info.indexOf(" ");
		int end_pos = ftp_server_info.lastIndexOf(" ");
		return ftp_server_info.substring(start_pos + 1, end_pos);
	}

	/**
	 * サーバに対してヘルプを要求する
	 * @return	サーバからのヘルプ
	 */
	public String help() {
		String message;
		setSoTimeout(1000);
		sendData("HELP");
		if(!checkReturnCode(recvData(), HELP))
			ErrorMessage("Can't get help");

		StringBuffer return_data = new StringBuffer();
		// Lines are collected until recvData returns null under the one second timeout.
		while((message = recvData()) != null)
			return_data.append(message);
		setSoTimeout(0);
		return return_data.toString();
	}

	/**
	 * 問い合わせたコマンドが有効かどうかを返す
	 * @param cmd		調べたいコマンド
	 * @return	有効な場合 true, 無効な場合 false を返す
	 */
	public boolean isCommandAvailable(String cmd) {
		String help = help();
		// This is a plain substring match against the whole help text.
		if(help.indexOf(cmd) == -1)
			return false;
		else
			return true;
	}

	/**
	 * サーバ側でディレクトリを作成する
	 * @param dir		ディレクトリ
	 */
	public void makeDirectory(String dir) {
		sendData("MKD " + dir);
		if(!checkReturnCode(DIRECTORY))
			ErrorMessage("Can't make directory");
	}

	/**
	 * クライアント側のポートを開き，
	 * データ受信（ファイルの受け取り，ファイルリストの取得）の準備をする
	 */
	private void openClientPort() {
		try {
			// Port 0 lets the system choose a free local port, which is then announced through
			// PORT. The socket of the previous transfer is closed first.
			if(ssocket != null)
				ssocket.close();
			ssocket = new ServerSocket(0);
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("Can't Initialize Data Receive Socket");
		}
		/* ポート番号を作成してPORTコマンドを送信-> 200を返す*/
		int port = ssocket.getLocalPort();

		// PORT sends the port as high and low byte: port 5001 becomes 19,137.
		int port_num1 = port / 256;
		int port_num2 = port % 256;

		sendData("PORT " + local_ip[0] + "," + local_ip[1] + "," + local_ip[2] + ","
			+ local_ip[3] + "," + port_num1 + "," + port_num2);
		if(!checkReturnCode(COMMAND))
			ErrorMessage("Can't open Client Port");
	}

	/**
	 * GET コマンド実行時の準備を行う
	 * RFC959 に準拠すること
	 * 処理にミスがあった場合は，エラーメッセージ出力とともにプログラムを強制終了する
	 * @param fname		取得ファイル名
	 * @return	ファイルサイズ
	 */
	private int prepareGetFile(String fname) {
		openClientPort();
		// REST is sent only for a nonzero offset and must come before RETR or STOR.
		if(offset != 0)
			setOffsetCommand();
		sendData("RETR " + fname);
		String data = recvData();
		if(!checkReturnCode(data, OPEN))
			ErrorMessage("Get File Failed");
		return getFileSizeFromMessage(data);
	}

	/**
	 * ASCIIファイルをサーバにアップロードする
	 * @param fname		ファイル名
	 */
	public void putAsciiFile(String fname) {
		putAsciiFile(fname, default_encoding);
	}

	/**
	 * ASCIIファイルをサーバにアップロードする
	 * @param fname		ファイル名
	 * @param encode		ファイルのエンコード方式
	 */
	public void putAsciiFile(String fname, String encode) {
		selectType(TYPE_ASCII);
		openClientPort();
		if(offset != 0)
			setOffsetCommand();
		sendData("STOR " + fname);
		if(!checkReturnCode(OPEN))
			ErrorMessage("Get File Failed");

		try {
			String data;
			StringBuffer file_content = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader(fname));
			while((data = br.readLine()) != null)
				file_content.append(data + line_separator);
			br.close();
			Socket client = ssocket.accept();
			BufferedWriter br2 = new BufferedWriter(
				new OutputStreamWriter(client.getOutputStream(), encode));
			br2.write(file_content.toString(), 0, file_content.length());
			br2.close();
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("File IO Error");
		}

		if(!checkReturnCode(TRANSFER))
			ErrorMessage("File Transfer Failed");
	}

	/**
	 * Binaryファイルをサーバにアップロードする
	 * @param fname		ファイル名
	 */
	public void putBinaryFile(String fname) {
		selectType(TYPE_BINARY);
		openClientPort();
		if(offset != 0)
			setOffsetCommand();
		sendData("STOR " + fname);
		if(!checkReturnCode(OPEN))
			ErrorMessage("Get File Failed");

		try {
			File filename = new File(fname);
			BufferedInputStream bi =
				new BufferedInputStream(new FileInputStream(filename));
			// The whole local file is held in memory, with its length cast to int.
			byte[] data = new byte[(int)filename.length()];

			bi.read(data);
			bi.close();

			Socket client = ssocket.accept();
			BufferedOutputStream br2 = new BufferedOutputStream(
				client.getOutputStream());
			br2.write(data, 0, data.length);
			br2.close();
		} catch(IOException iof) {
			iof.printStackTrace();
			ErrorMessage("File IO Error");
		}

		if(!checkReturnCode(TRANSFER))
			ErrorMessage("File Transfer Failed");
	}

	/**
	 * セッションを切断する
	 */
	public void quit() {
		sendData("QUIT");
		if(!checkReturnCode(QUIT))
			ErrorMessage("Quit Failed");
	}

	/**
	 * サーバ上にあるディレクトリを削除する
	 * カレントディレクトリの違いによる影響が予想されます。<BR>
	 * （削除ディレクトリがカレントディレクトリにあたる場合、<BR>
	 *   カレントディレクトリをひとつ上の階層に移動するのかどうか?）
	 * @param dir		ディレクトリ
	 */
	public void removeDirectory(String dir) {
		// RMD and DELE are given an absolute path built from PWD, the separator and the name.
		String full_dir = getCurrentDirectory();
		sendData("RMD " + full_dir + server_file_separator + dir);
		if(!checkReturnCode(FILE))
			ErrorMessage("Can't remove directory");
	}

	/**
	 * サーバからファイルを削除する
	 * @param fname		ファイル名
	 */
	public void removeFile(String fname) {
		String dir = getCurrentDirectory();
		sendData("DELE " + dir + server_file_separator + fname);
		if(!checkReturnCode(FILE))
			ErrorMessage("Can't delete " + fname);
	}

	/**
	 * サーバ側のファイル名を変更する
	 * @param old_file		変更対象ファイル名
	 * @param new_file		新しいファイル名
	 */
	public void renameFile(String old_file, String new_file) {
		// RNFR must be answered with 350 before RNTO is sent.
		sendData("RNFR " + old_file);
		if(!checkReturnCode(FILE_OTHER))
			ErrorMessage(old_file + " is'nt exist");
		sendData("RNTO " + new_file);
		if(!checkReturnCode(FILE))
			ErrorMessage("Rename is Failed");
	}

	/**
	 * ファイルのタイプを指定する実行時のファイルタイプ（ASCII，Binary）の選択
	 * @param type		ファイルタイプ
	 */
	private void selectType(int type) {
		if(type == TYPE_ASCII)
			sendData("TYPE A");
		else if(type == TYPE_BINARY)
			sendData("TYPE I");
		if(!checkReturnCode(COMMAND))
			ErrorMessage("Select Type Failed");
	}

	/**
	 * サーバに対してシステムコマンドを送信し，システム名（UNIX，Windowsなど）を取得する
	 * @return	システムコマンド
	 */
	private String sendSystemCommand() {
		sendData("SYST");
		String message = recvData();
		if(!checkReturnCode(message, NAME))
			ErrorMessage("System Command Failed");
		return message;
	}

	/**
	 * ファイルのオフセットを指定する
	 * @param offset		選択時のオフセット
	 */
	public void setOffset(int offset) {
		// The offset stays set for every later transfer and also sets where getBinaryFile writes
		// into its buffer.
		this.offset = offset;
	}

	/**
	 * ファイルのオフセットの設定をサーバに対して行う<P>
	 * 自クラス内でのみ使用可
	 */
	private void setOffsetCommand() {
		sendData("REST " + offset);
		if(!checkReturnCode(FILE_OTHER))
			ErrorMessage("Set Offset Failed.");
	}
}
