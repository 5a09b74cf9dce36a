package JP.gr.java_conf.tech.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * <font color="red">
 * Connectionクラス
 *
 * Connectionクラスは2種類のTCP接続の生成、分離ができ
 * それぞれ send recv がメンバ関数となる。
 * 使い方は Socket通信に既に慣れた方ならお分かりだと思うが
 * コンストラクタに <b>ホスト名</b>と<b>ポート番号</b>
 * を入れれば後は見えない所でつないでくれる。
 * 終わりには会釈をする必要もあるが厳密なプロトコルは
 * 各コマンドクラスを参考にしてください。
 *
 * Bufferedについて：
 * SocketにBufferedReader等をかぶせるとSocket#setSoTimeout()が
 * 効かなくなってしまうのでStreamを得るだけにして下に直接から
 * 不通の文字ではなくvectorなどのテキストが扱いやすいデータを保存したい場合は
 * それぞれのコマンド処理の中で行えばよいし。自由の制約もない。
 * </font>
 */

public class Connection {
	//Fields
	private Socket socket;
	private boolean closeFlag;
	
	//Constructor
	/**
	 * <b>Connectionクラス</b>
	 * 
	 * <b>Connectionクラス</b>は2種類のTCP接続の生成、分離ができ
	 * それぞれ send recv がメンバ関数となる。<br>
	 * 使い方は Socket通信に既に慣れた方ならお分かりだと思うが
	 * コンストラクタにホスト名とポート番号を入れれば後は見えない所でつないでくれる。<br>
	 * 終わりには会釈をする必要もあるが厳密なプロトコルは
	 * 各コマンドクラスを参考にしてください。
	 *
	 * BufferedReaderやPrintWriterをInputStreamOutputStreamにかぶせるとSocket#setSoTimeout()が
	 * 効かなくなってしまうのでStreamを得るだけにして下に直接から
	 * recv()を使ってください。
	 * @param input_server サーバーのアドレス(ipアドレスでもホスト名でも可)
	 * @param input_port ポート番号
	 * @throws UncheckedIOException 接続できない場合
	 */
	public Connection(String input_server, int input_port){
		try{
			socket = new Socket(input_server, input_port);
			input = socket.getInputStream();
			output = socket.getOutputStream();
		}
		catch (IOException e){
			throw new UncheckedIOException(e);
		}
		closeFlag = false;
	}

	InputStream input;
	OutputStream output;

	//Methods
	/**
	 * Connectionを破棄(クローズ)する
	 */
	public void connectionClose(){
		try{
			socket.close();
		}
		catch (IOException e){
			System.err.println(e);
		}
		closeFlag = true;
	}
	
	protected void finalize(){
		if(closeFlag ==  false){
			connectionClose();
		}
	}

	/** 
	 * ソケットのIPアドレスを返す
	 * @return IPアドレス
	 */
	public InetAddress getConnectionSockaddr(){
		return socket.getInetAddress();
	}
	/**
	 * TCPのコネクションソケットを返す
	 * <font color="red">UDPには てか、パケットには対応してません</font>
	 * @return TCPのコネクションソケット
	 */
	public Socket getConnectionSocket(){
		return socket;
	}

	/**
	 * 受信処理
	 * このメソッドはバイトを受信します。
	 * それ以上の制御が必要な場合は主にソケットを直接使うのが良いでしょう。
	 * @param buf 受信したデータを格納するバッファ
	 * @param buf_offset バッファの開始位置
	 * @param alloc_size 受信するデータのサイズ
	 * @return 成功した場合は読み込んだバイト数が返ります。失敗・あるいはEOFの場合は-1が返ります。
	 */
	public int recv( byte[] buf, int buf_offset, int alloc_size ){
		try{
			return socket.getInputStream().read( buf, buf_offset, alloc_size);
		}
		catch (IOException e){
			System.err.println(e);
			return -1;
		}
	}
	/**
	 * 送信処理
	 * @param buf 送信したいデータが入ったバッファ
	 * @param buf_offset バッファの開始位置
	 * @param send_size 送信するデータのサイズ
	 * @return 成功した場合は0が返ります。失敗した場合は-1が返ります。
	 */
	public int send( byte[] buf, int buf_offset, int send_size ){
		try{
			output.write(buf, buf_offset, send_size);
			output.flush();
			return 0;
		}
		catch (IOException e){
			System.err.println(e);
			return -1;
		}
	}


	protected void setSoTimeout(int timeout){
		try {
			socket.setSoTimeout(timeout);
		} catch (SocketException e){
			e.printStackTrace();
		}
	}
}
