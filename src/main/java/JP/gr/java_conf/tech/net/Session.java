package JP.gr.java_conf.tech.net;

/**
 * <b>Sessionクラス</b>
 *
 * <b>Sessionクラス</b>はreturnクォートと送受信メソッドを扱う<b>ConnectionExクラス</b>です。
 * <br>コマンドのプロトコルを型に合わせ送受信します。
 * @see ConnectionEx
 */
public class Session extends ConnectionEx {
	//Fields
	private final boolean bDebug = false;

	//Constructor
	/**
	 * Sessionクラスを作成します。ここでconnectionを行います。
	 * @param input_server サーバーのアドレス
	 * @param input_port ポート
	 */
	public Session(String input_server, int input_port){
		super(input_server, input_port);
	}

	//Methods
	/**
	 * return了解コード(AF,SC)のリターンコードを確かめるメソッド
	 * <b>true</b>ならreturnコードは一致します。<br>
	 * <b>false</b>ならreturn失敗つまりエラーです。<br>
	 * @param return_code returnコード
	 * @return <b>true</b>ならreturnコードは一致します。<br>
	 * <b>false</b>ならreturn失敗つまりエラーです。<br>
	 */
	public boolean checkReturnCode(int return_code){
		return checkReturnCode(recvData(),return_code);
	}

	/**
	 * return了解コード(AF,SC)のリターンコードを確かめるメソッド
	 * <b>true</b>ならreturnコードは一致します。<br>
	 * <b>false</b>ならreturn失敗つまりエラーです。<br>
	 * @param input_string スクォートを含み判断する文字列
	 * @param return_code returnコード
	 * @return <b>true</b>ならreturnコードは一致します。<br>
	 * <b>false</b>ならreturn失敗つまりエラーです。<br>
	 */
	public boolean checkReturnCode(String input_string, int return_code){
		if(input_string != null && getReturnCodeFromMessage(input_string) == return_code){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * returnクォートのリターンコード(先頭3文字)を返すメソッド<br>
	 * @param input_string スクォートを含み判断する文字列
	 * @return リターンコード
	 */ 
	public int getReturnCodeFromMessage(String input_string){
		return Integer.parseInt(input_string.substring(0,3));
	}
	
	/**
	 * サーバーあるいはクライアントからデータを受け取るメソッド。
	 * @return サーバーから送られたデータ文字列
	 */ 
	public String recvData(){
		StringBuffer sb = new StringBuffer();
		if(recvLine(sb) == -1){
			return null;
		}
		return sb.toString();
	}
	/**
	 * 送信メソッド。
	 * <br>ここでは改行を強制的に送ります。
	 * @param input_string サーバーにおくる文字列
	 */
	public void sendData(String input_string){
		sendLine(input_string);
	}
}
