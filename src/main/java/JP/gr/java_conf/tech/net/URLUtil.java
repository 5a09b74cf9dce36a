package JP.gr.java_conf.tech.net;

import java.net.URL;

public class URLUtil
{
	//Constructor
	public URLUtil(){}

	//Methods
	/**
	 * URLクラスのgetFileメソッドを使いファイル名を返します。
	 * <br><b>java.net.URL.getFile()</b>のtoken解析及び文字列から
	 * ファイル名を得るメソッド
	 * @param url
	 * @return file ファイル名
	 */
	public static String getFileName(URL url){
		String file = url.getFile();
		return	file.substring(file.lastIndexOf('/')+1);
	}

	/**
	 * URLクラスのgetFileメソッドを使いパスを返します。
	 * <br><b>java.net.URL.getFile()</b>のtoken解析でファイルの一つ前ファイルまで含むパスを返します。
	 * @param url
	 * @return パス
	 */
	public static String getPath(URL url){
		String file = url.getFile();
		String filepath;
		if(file.indexOf('/',1) != -1){
			filepath = file.substring(1, file.lastIndexOf('/'));
		}
		else {
			filepath = ".";
		}
		return filepath;
	}
}
