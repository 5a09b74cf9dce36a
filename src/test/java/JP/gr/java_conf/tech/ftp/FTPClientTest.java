/*
 * Exercises FTPClient in-process against the local server as user jget. Each test opens its own
 * connection from host, user and password and ends it with quit. The tests cover uploads from the
 * working folder, and downloads into a string or a caller's array, including a partial read at an
 * offset. They also cover folder and file management, and command-level checks such as server
 * info, command support and return codes.
 */
package JP.gr.java_conf.tech.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * FTPClient as a library caller uses it, against vsftpd from src/test/start-servers.sh.
 * Files to upload are made in the working folder (target/), as putAsciiFile and putBinaryFile
 * read the local file of the same name.
 */
class FTPClientTest {
	//Methods
	private static String listing(FTPClient ftp){
		// Joins the entries from getFileList with newlines so a test can search them as one
		// string.
		return String.join("\n", ftp.getFileList());
	}

	@Test
	void transfersFiles() throws Exception {
		String text_name = "lib-text.txt";
		String binary_name = "lib-data.bin";
		String text = "first line\nsecond line\n";
		byte[] data = new byte[3000];
		new Random().nextBytes(data);
		Files.write(new File(text_name).toPath(), text.getBytes("UTF-8"));
		Files.write(new File(binary_name).toPath(), data);

		FTPClient ftp = new FTPClient("localhost", "jget", "jget");
		ftp.putAsciiFile(text_name);
		ftp.putBinaryFile(binary_name);
		String files = listing(ftp);
		assertTrue(files.contains(text_name) && files.contains(binary_name), files);
		assertEquals(text, ftp.getAsciiFile(text_name));
		byte[] whole = new byte[data.length];
		// The return value is the number of bytes read, 3000 here, which fills the whole array.
		assertEquals(data.length, ftp.getBinaryFile(whole, binary_name));
		assertArrayEquals(data, whole);
		assertEquals(data.length, ftp.getFileSize(binary_name));

		byte[] part = new byte[data.length];
		// With offset 1000 and length 500, the read fills part[1000..1500) from the same range of
		// the remote file and leaves part[0..1000) as zeros.
		ftp.setOffset(1000);
		assertEquals(500, ftp.getBinaryFile(part, binary_name, 500));
		assertArrayEquals(Arrays.copyOfRange(data, 1000, 1500), Arrays.copyOfRange(part, 1000, 1500));
		assertArrayEquals(new byte[1000], Arrays.copyOf(part, 1000));
		ftp.quit();
	}

	@Test
	void managesFoldersAndFiles() throws Exception {
		// A time-based name keeps reruns from meeting a folder left behind by an earlier failed
		// run.
		String dir = "lib-dir-" + System.nanoTime();
		String file_name = "lib-file.bin";
		Files.write(new File(file_name).toPath(), new byte[] {1, 2, 3});

		FTPClient ftp = new FTPClient("localhost", "jget", "jget");
		ftp.makeDirectory(dir);
		ftp.changeDirectory(dir);
		// The session starts in /home/jget, the same folder JGetMainTest serves from.
		assertEquals("/home/jget/" + dir, ftp.getCurrentDirectory());
		ftp.putBinaryFile(file_name);
		ftp.renameFile(file_name, "renamed.bin");
		ftp.changePermission("renamed.bin", "700");
		String files = listing(ftp);
		// Mode 700 shows as -rwx------ on the listing line for the renamed file.
		assertTrue(files.matches("(?s).*-rwx------.*renamed\\.bin.*"), files);
		assertFalse(files.contains(file_name), files);
		ftp.removeFile("renamed.bin");
		assertFalse(listing(ftp).contains("renamed.bin"));
		// Steps back out of the folder, now empty, before removing it.
		ftp.changeDirectory("..");
		ftp.removeDirectory(dir);
		assertFalse(listing(ftp).contains(dir));
		ftp.quit();
	}

	@Test
	void serverAndCommands(){
		FTPClient ftp = new FTPClient("localhost", "jget", "jget");
		assertEquals("(vsFTPd", ftp.getServerInfo());
		assertTrue(ftp.isCommandAvailable("REST"));
		assertFalse(ftp.isCommandAvailable("XYZZY"));
		// A line cut at a size longer than itself goes whole.
		assertEquals(0, ftp.sendLine("NOOP", 100));
		assertTrue(ftp.checkReturnCode(FTPClient.COMMAND));
		ftp.quit();
		// After QUIT the server closes the connection: no reply is read, not an error.
		assertFalse(ftp.checkReturnCode(FTPClient.QUIT));
		// Nothing listens on 127.0.0.2:21.
		assertThrows(UncheckedIOException.class, () -> new FTPClient("127.0.0.2", "jget", "jget"));
	}
}
