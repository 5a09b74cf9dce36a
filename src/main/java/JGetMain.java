import JP.gr.java_conf.tech.jget.JGetManager;

import java.net.URL;

/**
 * JGet Main Class
 */
class JGetMain {
	
	/**
	 * JGet Main Method
	 * @param argv		発行コマンド
	 */
	public static void main(String argv[]) {
		try {
			String agent_name = null, proxy_user = null, proxy_pass = null;
			int divide = 0;
			// Options apply only to URLs after them, and each URL starts its own manager; an
			// option with no following value throws and the program exits.
			for(int i = 0, j = argv.length; i < j; i++) {
				if (argv[i].equals("-a")) {
					agent_name = argv[++i]; continue;
				}
				if (argv[i].equals("-b")) {
					divide = Integer.parseInt(argv[++i]); continue;
				}
				if (argv[i].equals("-p")) {
					proxy_pass = argv[++i]; continue;
				}
				if (argv[i].equals("-u")) {
					proxy_user = argv[++i]; continue;
				}
				new JGetManager(
					new URL(argv[i]),
					divide, agent_name, proxy_user, proxy_pass).start();
			}
		} catch(Exception e) {
			e.printStackTrace();
	    	System.exit(1);
		}
	}
}
