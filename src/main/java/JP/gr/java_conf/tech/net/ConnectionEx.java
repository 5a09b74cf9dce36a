package JP.gr.java_conf.tech.net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;

/**
 * <b>ConnectionEx</b>クラス
 *
 * <b>ConnectionEx</b>クラスは<b>Connection</b>クラスを利用しバイト以上の操作ができます。
 * <br>が <b>Connection</b>で<b>ConnectionEx</b>にはないメソッドもありますつまり<b>Connection</b>
 * と<b>ConnectionEx</b>の優劣はないということです。足し引きです。
 * <font color="red">extendsする場合<b>ConnectionEx</b>を使うと取捨選択せずに受信できこれによって
 * キャッチもラクチンです。</font>
 * 
 * @see Connection
 */
public class ConnectionEx extends Connection {
	//Fields
	BufferedReader reader;
	BufferedWriter writer;
	//Constructor
	/**
	 * <b>ConnectionEx</b>を作成します。
	 * @param input_server サーバのアドレス
	 * @param input_port 接続ポート
	 */
	public ConnectionEx(String input_server, int input_port){
		super(input_server, input_port);
		reader = new BufferedReader(new InputStreamReader(input));
		writer = new BufferedWriter(new OutputStreamWriter(output));
	}

	//Methods

	/**
	 * 受信処理(改行まで)
	 * このメソッドはそれまで受け取ったデータを<b>StringBuffer</b>sb
	 * (append)で受け取ります。<br>よって受信したデータを<b>StringBuffer</b>のメソッドtoString()により
	 * <b>String</b>に変換することができます。<br>
	 * つまり色々な形で受け取ろうとするとここで
	 * 受けたデータを無駄にしてしまいます。そのような場合は主にソケットを直接使うのが良いでしょう。
	 * @param sb 受信したデータを格納する<b>StringBuffer</b>
	 * @return 成功した場合は0が返ります。失敗した場合は-1が返ります。
	 */
	public int recvLine(StringBuffer sb){
		try{
			String line = reader.readLine();
			// readLine gives null at the end of the stream, where nothing was received.
			if(line == null)
				return -1;
			sb.append(line);
		}
		catch (InterruptedIOException e){
			return -1;
		}
		catch (IOException e){
			System.err.println(e);
			return -1;
		}
		return 0;
	}	
	/**
	 * 送信処理
	 * <b>String</b>型のメッセージを送信します。<br>
	 * (現在<font color="red">受信</font>のみが改行を強制されます。)
	 * @param buf 送信したい文字列
	 * @return 成功した場合は0が返ります。失敗した場合は-1が返ります。
	 */
	public int send(String buf){
		try{
			writer.write(buf);
			writer.flush();
			return 0;
		}
		catch (IOException e){
			System.err.println(e);
			return -1;
		}
	}
	/**
	 * 送信処理
	 * <b>byte[]</b>型の送信メソッドです。このメソッドはByte列をそのまま送信します。
	 * よってヌル文字も送りますし、「<b>\r<b>」による復帰の動作もできます。
	 * さらにバイトの性質上一部の文字エンコードに対応します。
	 * @param buf 送信したいデータを含有した<b>byte[]</b>型バッファ
	 * @return 成功した場合は0が、失敗した場合には-1が返ります。
	 */
	public int send(byte[] buf ){
		return send(buf, 0 ,buf.length);
	}
	/**
	 * 送信処理(改行を加え)
	 * <b>Sting</b>型バッファを<b>指定サイズまで</b>送信し、
	 * <font color="blue">改行が自動的に加えられるので改行を特に必要としないコマンドを送るのに
	 * 最適です。</font>
	 * @param buf 送信するデータ文字列
	 * @param alloc_size <b>指定サイズ</b>
	 * @return 成功した場合は0が、失敗した場合には-1が返ります。
	 */
	public int sendLine(String buf, int alloc_size){
		return sendLine(buf.substring(0, Math.min(alloc_size, buf.length())));
	}
	/**
	 * 送信処理(改行を加え)
	 * <b>Sting</b>型バッファを送信し、<font color="blue">改行は自動的に加えられます。
	 * </font>
	 * @param buf 送信するデータ文字列
	 * @return 成功した場合は0が、失敗した場合には-1が返ります。
	 */
	public int sendLine(String buf){
		return send(buf + "\r\n");
	}
	/**
	 * 送信処理(改行を加え)
	 * <b>byte[]</b>型バッファを送信し、<font color="blue">改行は自動的に加えられます。
	 * </font>
	 * @param buf 送信するデータバッファ
	 * @return 成功した場合は0が、失敗した場合には-1が返ります。
	 */
	public int sendLine(byte[] buf ){
		if(send(buf) != 0){
			return -1;
		}

		try {
			writer.write("\r\n");
			writer.flush();
		} catch(IOException e){
			System.err.println(e);
			return -1;
		}
		return 0;
	}
}
