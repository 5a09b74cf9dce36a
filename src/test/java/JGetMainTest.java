/*
 * Drives JGetMain end to end: each test launches it in a separate JVM inside a fresh temporary
 * folder. It then checks the downloaded bytes, the merged console output and, in some cases, the
 * exit code or the jget_info.lst table kept in that folder. Before any test, one random 2500-byte
 * payload is written under /home/jget, into its agent, auth and norange folders, and as an FTP
 * copy. Every download is compared against that same array.
 */
import JP.gr.java_conf.tech.jget.JGetInfo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs JGetMain as its users do, against nginx and vsftpd from src/test/start-servers.sh.
 */
class JGetMainTest {
	//Fields
	private static final String HTTP = "http://127.0.0.1:8080/";
	private static final String FTP = "ftp://localhost/";
	/**
	 * Files written here are what the HTTP and FTP URLs below fetch.
	 */
	private static final File HOME = new File("/home/jget");
	private static final String NAME = "jget-test.bin";
	private static final String FTP_NAME = "jget-ftp-test.bin";
	private static final String BIG_NAME = "jget-ftp-big.bin";
	/**
	 * Shared by all tests and filled once in putFiles; every assertArrived compares against it, so
	 * it must not change after the files are written.
	 */
	private static byte[] content = new byte[2500];

	/**
	 * JUnit gives each test its own empty folder, and run uses it as the working directory, so
	 * downloads and jget_info.lst land here and do not carry over between tests.
	 */
	@TempDir
	File work_dir;

	/**
	 * Extra JVM flags placed before the class path; JUnit makes a new test instance for each
	 * method, so the hosts flag added in ftpInBlocks affects only that test's later runs.
	 */
	private final List<String> java_options = new ArrayList<String>();
	/**
	 * Set by each run from the child process and read by the assertions that follow it.
	 */
	private int exit_code;
	private String output;

	//Methods
	@BeforeAll
	static void putFiles() throws IOException {
		new Random().nextBytes(content);
		// The empty name stands for /home/jget itself; the other three folders back the
		// user-agent, authentication and no-range cases.
		for(String folder : new String[] {"", "agent", "auth", "norange"}){
			File dir = new File(HOME, folder);
			dir.mkdirs();
			Files.write(new File(dir, NAME).toPath(), content);
		}
		Files.write(new File(HOME, FTP_NAME).toPath(), content);
	}

	private void run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + "/bin/java"));
		command.addAll(java_options);
		command.addAll(Arrays.asList("-cp", new File("classes").getAbsolutePath(), "JGetMain"));
		command.addAll(Arrays.asList(args));
		File log = File.createTempFile("jget-run", ".log");
		log.deleteOnExit();
		Process process = new ProcessBuilder(command)
			.directory(work_dir).redirectErrorStream(true).redirectOutput(log).start();
		// A run that hangs is ended, and fails on what it left.
		if(!process.waitFor(60, TimeUnit.SECONDS)){
			process.destroyForcibly();
		}
		// After a forced stop this second wait returns the killed process's code, so a hang shows
		// up as a failing assertion instead of a stuck build.
		exit_code = process.waitFor();
		output = new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	/**
	 * The run's output is the failure message, so a broken download shows what JGetMain printed.
	 */
	private void assertArrived(String file_name) throws IOException {
		File file = new File(work_dir, file_name);
		assertTrue(file.exists(), output);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()), output);
	}

	private void assertReports(String message){
		assertTrue(output.contains(message), output);
	}

	@Test
	void httpInBlocks() throws Exception {
		// With 1000-byte blocks the 2500 bytes come in three pieces, giving progress at 1000/2500
		// = 40%, 2000/2500 = 80% and then 100%.
		run("-b", "1000", HTTP + NAME);
		assertArrived(NAME);
		for(String line : new String[] {"Server(nginx/", ") is OK.", "40% :", "80% :", "100% :", "Finished"}){
			assertReports(line);
		}
		ObjectInputStream ois = new ObjectInputStream(
			new FileInputStream(new File(work_dir, "jget_info.lst")));
		Hashtable info_list = (Hashtable)ois.readObject();
		ois.close();
		// A finished download is expected to leave no entry for its URL in the saved table.
		assertFalse(info_list.containsKey(new URL(HTTP + NAME)));
	}

	@Test
	void userAgent() throws Exception {
		// Only the run that sends the JGetTest agent is expected to succeed; the same request
		// without it gets 403.
		run("-a", "JGetTest", HTTP + "agent/" + NAME);
		assertArrived(NAME);
		run(HTTP + "agent/" + NAME);
		assertReports("403: Forbidden");
	}

	@Test
	void basicAuthentication() throws Exception {
		// Right credentials download the file, a wrong password gets 401, and a user given without
		// a password is reported as unable to authenticate.
		run("-u", "jget", "-p", "jget", HTTP + "auth/" + NAME);
		assertArrived(NAME);
		run("-u", "jget", "-p", "wrong", HTTP + "auth/" + NAME);
		assertReports("401: Unauthorized");
		run("-u", "jget", HTTP + "auth/" + NAME);
		assertReports("Cannot Authenticate");
	}

	@Test
	void refusals() throws Exception {
		run(HTTP + "missing.bin");
		assertReports("404: Not Found");
		run(HTTP + "norange/" + NAME);
		assertReports("is not Available");
		// The refused norange download must leave no partial file behind.
		assertFalse(new File(work_dir, NAME).exists());
	}

	@Test
	void ftpInBlocks() throws Exception {
		run("-u", "jget", "-p", "jget", "-b", "1000", FTP + FTP_NAME);
		assertArrived(FTP_NAME);
		assertReports("Server((vsFTPd) is OK.");
		run(FTP + FTP_NAME);
		assertReports("Cannot Authenticate");
		run("-u", "jget", "-p", "wrong", FTP + FTP_NAME);
		// A bad FTP password ends the process with exit code 255.
		assertEquals(255, exit_code);
		assertReports("Password is Bad");

		// Far more than the socket buffers hold, so the server sees each early close of the data.
		byte[] big = new byte[16000000];
		new Random().nextBytes(big);
		File file = new File(HOME, BIG_NAME);
		Files.write(file.toPath(), big);
		try {
			// 4000000-byte blocks split the 16000000 bytes into four transfers, and the joined
			// file must still match byte for byte.
			run("-u", "jget", "-p", "jget", "-b", "4000000", FTP + BIG_NAME);
			assertArrayEquals(big, Files.readAllBytes(new File(work_dir, BIG_NAME).toPath()), output);
		} finally {
			// Removed even when the run fails, so the large file does not stay in the served
			// folder.
			file.delete();
		}

		// As on a host whose name maps to 127.0.1.1, Debian's default, while the server is on
		// 127.0.0.1.
		File hosts = File.createTempFile("jget", ".hosts");
		hosts.deleteOnExit();
		Files.write(hosts.toPath(), ("127.0.0.1 localhost\n127.0.1.1 "
			+ InetAddress.getLocalHost().getHostName() + "\n").getBytes("UTF-8"));
		java_options.add("-Djdk.net.hosts.file=" + hosts.getAbsolutePath());
		// Removes the earlier copy so that assertArrived proves this run wrote the file.
		new File(work_dir, FTP_NAME).delete();
		run("-u", "jget", "-p", "jget", FTP + FTP_NAME);
		assertArrived(FTP_NAME);
	}

	@Test
	void resume() throws Exception {
		URL url = new URL(HTTP + NAME);
		Hashtable<URL, JGetInfo> info_list = new Hashtable<URL, JGetInfo>();
		// Saved state for the URL, paired below with the file's first 1000 bytes already in the
		// folder.
		info_list.put(url, new JGetInfo(url, 1000, null, 1000, false));
		ObjectOutputStream oos = new ObjectOutputStream(
			new FileOutputStream(new File(work_dir, "jget_info.lst")));
		oos.writeObject(info_list);
		oos.close();
		Files.write(new File(work_dir, NAME).toPath(), Arrays.copyOf(content, 1000));
		run(HTTP + NAME);
		// The full 2500 bytes must match, so the fetched remainder has to join the 1000 bytes
		// already there.
		assertArrived(NAME);
		// The first progress line follows "Started" directly.
		assertReports("Started : " + url + System.lineSeparator() + "80% :");
	}

	@Test
	void severalURLs() throws Exception {
		// Options may follow a URL: -u and -p come between the two URLs, and the FTP download,
		// which cannot authenticate without them, must still arrive.
		run("-b", "500", HTTP + NAME, "-u", "jget", "-p", "jget", FTP + FTP_NAME);
		assertArrived(NAME);
		assertArrived(FTP_NAME);
	}
}
