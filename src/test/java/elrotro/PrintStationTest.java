/*
 * Drives the window's static components from the test thread: each test fills the code fields and
 * clicks Save, which restarts the print worker, then polls files, preferences or labels until the
 * expected effect shows. A child JVM runs stubs/PrintHost.java, and every HTTP request goes to it
 * through the proxy properties. The files put in host/jobs form its job queue. After each test the
 * worker is cancelled and the queue emptied, so jobs don't carry into the next test.
 */
package elrotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.CFile;
import common.CLog;
import common.CPrefs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Print Station's jobs, through its window, against stubs/PrintHost.java and the PDF queue of stubs/pdf-printer.
 */
class PrintStationTest
{
	static File host = new File(System.getProperty("user.home"), "host");
	static File jobs = new File(host, "jobs");
	static Process printHost;

	@BeforeAll
	static void startPrintHost() throws Exception
	{
		// Uses the same log folder and preferences node as the window's main, so the preferences
		// read here are the ones the worker writes.
		CLog.setLogFolder(Config.DEFAULT_LOG_FOLDER);
		CPrefs.setPrefNode(Config.PREF_LOC);
		int port;
		// The socket is closed again at once so the child process can bind the free port it found.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		jobs.mkdirs();
		// Arguments in order: port, folder, account code, account name, location code, location
		// name.
		printHost = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PrintHost.java", "" + port, host.getPath(), "ACC1",
				"Jo Photo", "LOC1", "Town Hall").inheritIO().start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		// The child JVM starts asynchronously, so wait until its port accepts a connection.
		waitFor(() -> {
			try (Socket socket = new Socket("localhost", port))
			{
				return true;
			}
			catch (IOException ex)
			{
				return false;
			}
		});
	}

	@AfterEach
	void cancelWorker()
	{
		// Every test clicks Save, so a worker exists here; cancelling it stops it from polling
		// into the next test.
		ElroTroWindow.printWorker.cancel(true);
		CFile.deleteFolderContents(jobs.getPath());
	}

	@AfterAll
	static void stopPrintHost()
	{
		printHost.destroy();
	}

	@Test
	void queuedJobIsSavedConfirmedPrintedAndMoved() throws Exception
	{
		File pdfs = new File(System.getenv("HOME"), "PDF");
		// Counts PDFs already present, so a higher count later proves that this job reached the
		// printer queue.
		int printed = pdfs.isDirectory() ? pdfs.list().length : 0;
		// Both folders are emptied so that the printed folder can be matched as holding exactly
		// one file.
		CFile.deleteFolderContents(Config.DEFAULT_PRINTS_FOLDER);
		CFile.deleteFolderContents(Config.DEFAULT_PRINTED_FOLDER);
		photo(new File(jobs, "photo.jpg"), 400);
		save("ACC1", "LOC1");
		assertEquals("ACC1", CPrefs.getStringPref(Config.PREF_ACCOUNT));
		assertEquals("LOC1", CPrefs.getStringPref(Config.PREF_LOCATION));
		// Only the window's static setup ran, so the paper box holds its first entry, selected
		// when the printer selection filled it.
		assertEquals(ElroTroWindow.paperBox.getItemAt(0), CPrefs.getStringPref(Config.PREF_PAPER_SIZE));

		waitFor(() -> new File(host, "confirmed/photo.jpg").isFile());
		// The printed file carries a four-character prefix from 1-9 or A-Z before the job's own
		// name.
		waitFor(() -> Arrays.toString(new File(Config.DEFAULT_PRINTED_FOLDER).list()).matches("\\[[1-9A-Z]{4}_photo\\.jpg]"));
		waitFor(() -> pdfs.list() != null && pdfs.list().length > printed);
	}

	@Test
	void undersizedPhotoIsReportedAndNotSaved() throws Exception
	{
		photo(new File(jobs, "small.jpg"), 20);
		save("ACC1", "LOC1");
		File errors = new File(host, "errors.txt");
		// The host writes each error as the job id, which is the file name, followed by the
		// message.
		waitFor(() -> errors.isFile() && new String(read(errors)).contains("small.jpg Error downloading image"));
		assertFalse(Arrays.toString(new File(Config.DEFAULT_PRINTS_FOLDER).list()).contains("small"));
	}

	@Test
	void statusShowsTheHostsAnswer() throws Exception
	{
		save("ACC1", "LOC1");
		// The empty job queue makes the host answer getjob with a message and the account and
		// location names.
		waitFor(() -> ElroTroWindow.status.getText().equals("Waiting for a Print Job"));
		assertEquals("Jo Photo", ElroTroWindow.accountName.getText());
		assertEquals("Town Hall", CPrefs.getStringPref(Config.PREF_LOCATION_NAME));

		// An unknown account gets a 403 with a body that is not XML; the stored names must then
		// read as never set.
		save("NOBODY", "LOC1");
		waitFor(() -> ElroTroWindow.status.getText().startsWith("Error:"));
		assertEquals("Not Set!", CPrefs.getStringPref(Config.PREF_ACCOUNT_NAME));
		assertEquals("Not Set!", CPrefs.getStringPref(Config.PREF_LOCATION_NAME));
	}

	@Test
	void locationBackgroundIsSavedOrCleared() throws Exception
	{
		File background = new File(host, "background.jpg");
		String saved = Config.DEFAULT_BACKGROUND_FOLDER + "Background.jpg";
		photo(background, 400);
		save("ACC1", "LOC1");
		// The host serves background.jpg only for the matching location code; the saved copy must
		// have the same length.
		waitFor(() -> CPrefs.getStringPref(Config.PREF_BACKGROUND).equals(saved));
		assertEquals(background.length(), new File(saved).length());

		background.delete();
		save("ACC1", "LOC1");
		// With the background gone the host answers 404, and the preference is expected empty and
		// the folder cleared.
		waitFor(() -> CPrefs.getStringPref(Config.PREF_BACKGROUND).isEmpty());
		assertEquals(0, new File(Config.DEFAULT_BACKGROUND_FOLDER).list().length);
	}

	private static void save(String account, String location)
	{
		// Clears the status so a wait on its text can't pass on the text left by an earlier save.
		ElroTroWindow.updateStatus("");
		ElroTroWindow.accountField.setText(account);
		ElroTroWindow.locationField.setText(location);
		// doClick runs save on this thread: the fields are stored as preferences and the worker
		// restarts.
		ElroTroWindow.saveButton.doClick();
	}

	private static void photo(File file, int size) throws IOException
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Seeding with size makes each photo the same on every run; random pixels keep the JPEG
		// from compressing small.
		Random random = new Random(size);
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				image.setRGB(x, y, random.nextInt());
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
	}

	private static byte[] read(File file)
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (IOException ex)
		{
			// A file still being written or absent reads as empty, so waitFor keeps polling
			// instead of failing.
			return new byte[0];
		}
	}

	private static void waitFor(BooleanSupplier check) throws InterruptedException
	{
		// Up to 600 tries 100 ms apart, about a minute; the final assert checks once more so a
		// timeout fails the test.
		for (int i = 0; i < 600 && !check.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(check.getAsBoolean());
	}
}
