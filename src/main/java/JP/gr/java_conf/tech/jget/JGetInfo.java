package JP.gr.java_conf.tech.jget;

import java.io.Serializable;
import java.net.URL;

/**
 * <tt>JGetInfo</tt>クラスはダウンロードファイルに関する情報を保存管理するクラスです。
 */
public class JGetInfo implements Serializable {

	//Fields
	private URL url;
	private int block_size;
	private String ua_string;
	private int current_position;
	private boolean b_resume;

	//Constructor
	/**
	 * <tt>JGetInfo</tt>を作成します。
	 * <br>このクラスに保存される情報としては
	 * <ul>
	 *  <li>ダウンロード対象URL
	 *  <li>ブロックサイズ
	 *  <li>UserAgent文字列
	 *  <li>現在の所得済バイト数(次の開始バイト)
	 *  <li>0バイトからの取得かリジュームかのフラグ
	 * </ul>
	 * です。<br>
	 * これらの情報を元にFileなどを用いて情報の永続化も出来ます。
	 * @param input_url ダウンロード対象のURL
	 * @param input_block_size ブロックサイズ(default==1000)
	 * @param input_ua_string UserAgentの文字列(null==default)
	 * @param input_current_position 現在のバイト数(次の開始位置)
	 * @param input_b_resume	0バイトからの取得かリジュームかのフラグ
	 *  (<br><b>true</b>: リジューム<br><b>false</b>: 0バイトから取得 <br>)
	 */
	public JGetInfo(URL input_url, int input_block_size,
					String input_ua_string, int input_current_position,
					boolean input_b_resume){
		this.url = input_url;
		this.block_size = input_block_size;
		this.ua_string = input_ua_string;
		this.current_position = input_current_position;
		this.b_resume = input_b_resume;
	}

	//Methods
	/**
	 * ブロックサイズを返します。
	 * @return ブロックサイズ
	 */
	public int getBlockSize() {
		return this.block_size;
	}

	/**
	 * 現在の取得済みバイト数を返します(次の開始位置)。
	 * @return 現在の取得済みバイト数
	 */
	public int getCurrentPosition() {
		return this.current_position;
	}

	/**
	 * ダウンロード対象のURLを返します。
	 * @return ダウンロード対象のURL
	 */
	public URL getURL() {
		return this.url;
	}
	
	/**
	 * UserAgentの文字列を返します。
	 * @return UserAgentの文字列
	 */
	public String getUserAgentString(){
		return this.ua_string;
	}

	/**
	 * <tt>JGetInfo</tt>が0バイトスタートでないかを調べます。
	 * @return 0バイトスタートでない場合のみ<b>true</b>を返します。
	 */
	public boolean isResume() {
		return this.b_resume;
	}

	/**
	 * ブロックサイズを設定します。
	 * @param input_block_size 以後のダウンロードで使用するブロックサイズ
	 */
	public void setBlockSize(int input_block_size) {
		this.block_size = input_block_size;
	}

	/**
	 * 現在の取得済みバイト数(次の開始位置)を設定します。
	 * @param input_current_position 次の開始位置
	 */
	public void setCurrentPosition(int input_current_position) {
		this.current_position = input_current_position;
	}

	/**
	 * 0バイトスタートかリジュームかのフラグを設定します。
	 * @param input_b_resume リジュームなら<b>true</b>
	 */
	public void setResume(boolean input_b_resume) {
		this.b_resume = input_b_resume;
	}
	
	/**
	 * UserAgentの文字列を設定します。
	 * @param input_ua_string 次回使用するUserAgentの文字列
	 */
	public void setUserAgentString(String input_ua_string){
		this.ua_string = input_ua_string;
	}
	
	/**
	 * <tt>JGetInfo</tt>のステータスを文字列で返します。
	 * @return <tt>JGetInfo</tt>のステータスの文字列
	 */
	public String toString(){
		return  "URL = " + url
			+ " BLOCK_SIZE = " + block_size
			+ " USER_AGENT = " + ua_string
			+ " CURRENT_POSITION = " + current_position
			+ " B_RESUME = " + b_resume;
	}
}
