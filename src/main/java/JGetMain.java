/*
 * Reads command-line options and starts a JGetManager for each URL argument, which gets the agent
 * name, block size, user name and password from the options seen before it.
 */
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
			String agent_name = null, username = null, password = null;
			int block_size = 0;
			for(int i = 0, j = argv.length; i < j; i++) {
				if (argv[i].equals("-a")) {
					agent_name = argv[++i]; continue;
				}
				if (argv[i].equals("-b")) {
					block_size = Integer.parseInt(argv[++i]); continue;
				}
				if (argv[i].equals("-p")) {
					password = argv[++i]; continue;
				}
				if (argv[i].equals("-u")) {
					username = argv[++i]; continue;
				}
				// Options given after a URL apply only to later URLs.
				new JGetManager(
					new URL(argv[i]),
					block_size, agent_name, username, password).start();
			}
		} catch(Exception e) {
			// A bad -b number or malformed URL also lands here and ends the run with status 1.
			e.printStackTrace();
	    	System.exit(1);
		}
	}
}
