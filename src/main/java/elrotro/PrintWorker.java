package elrotro;

import common.CFile;
import common.CLog;
import common.CNetwork;
import common.CPrefs;
import common.CSource;
import common.CXml;
import common.RequestObject;

import java.util.List;

import javax.swing.SwingWorker;

public class PrintWorker extends SwingWorker<Void, String>
{

	@Override
	protected void done()
	{
		CLog.verbose("Finished getting print jobs...");
	}

	@Override
	protected void process(List<String> messages)
	{
		// Only the most recent message is shown
		String msg = messages.get(messages.size() - 1);

		// processErrorXML can publish null when the response has no message element.
		if ((msg != null) && (msg.equalsIgnoreCase("printitnow")))
		{
			// This runs on the event dispatch thread, so the print worker is started from there
			// and not from the polling thread.
			ElroTroWindow.startPrintImageWorker();
			ElroTroWindow.updateStatus("Printing image...");
		}
		else
		{
			ElroTroWindow.updateStatus(msg);
		}

		CLog.verbose("Status update: " + msg);
	}

	@Override
	protected Void doInBackground() throws Exception
	{
		CLog.verbose("Starting background thread to get print data");
		Thread.sleep(Config.HTTP_STARTUPTIME);
		RequestObject sro = new RequestObject();

		downloadBackground("http://upload.printhost.example/imagebackground?locationcode=" + CPrefs.getStringPref(Config.PREF_LOCATION));

		boolean keepgoing = true;
		// keepgoing is never set to false, so done() only runs once doInBackground exits by an
		// exception, such as an interrupt during a sleep.
		while (keepgoing == true)
		{
			// Write next message to text area.
			publish("Getting prints");

			// Prefs are read again on every poll, so changes to location or account take effect on
			// the next cycle.
			String location = CPrefs.getStringPref(Config.PREF_LOCATION);
			String account = CPrefs.getStringPref(Config.PREF_ACCOUNT);

			if (!location.equalsIgnoreCase(Config.PREF_NOTSET) && !account.equalsIgnoreCase(Config.PREF_NOTSET))
			{
				String starturl = "http://upload.printhost.example/prints/getjob/";

				sro.url = starturl + "?locationid=" + location + "&photographer=" + account;

				RequestObject rro = CNetwork.sendGetRequest(sro);
				int statusCode = rro.statusCode;
				String response = rro.response;

				switch (statusCode)
				{
					case 200: // OK Success
						processRawPrintXML(response);
						break;
					case 403: // Permission Denied
						String msg = "Error: " + response;
						// Only the display names are reset; the location and account codes stay,
						// so polling continues with them.
						CPrefs.setStringPref(Config.PREF_ACCOUNT_NAME, Config.PREF_NOTSET);
						CPrefs.setStringPref(Config.PREF_LOCATION_NAME, Config.PREF_NOTSET);

						publish(msg);
						break;
					case 404: // Not Found
						processErrorXML(response);
						break;
					default:
						msg = "Unknown Response: " + response;
						publish(msg);
						break;
				}

				Thread.sleep(15000);
			}
			else
			{
				publish("Location Code Not Set");
				Thread.sleep(15000);
			}
		}

		return null;
	}

	/**
	 * Process the incoming XML string and update preferences and GUI elements
	 * 
	 * @param rawxml
	 */
	private void processErrorXML(String rawxml)
	{
		// <?xml version="1.0"?><response><message>No Print Jobs Available</message></response>

		String message = CXml.parseXMLString(rawxml, "message", 0);
		if (message != null && message.equalsIgnoreCase("No Print Jobs Available"))
			message = "Waiting for a Print Job";
		String accountname = CXml.parseXMLString(rawxml, "accountname", 0);
		String locationname = CXml.parseXMLString(rawxml, "locationname", 0);

		if (accountname != null)
			CPrefs.setStringPref(Config.PREF_ACCOUNT_NAME, accountname);
		if (locationname != null)
			CPrefs.setStringPref(Config.PREF_LOCATION_NAME, locationname);

		publish(message);
	}

	/**
	 * Processes the incoming XML string.
	 * 
	 * @param rawxml
	 * @throws Exception
	 */
	private void processRawPrintXML(String rawxml) throws Exception
	{
		// <?xml version="1.0"?>
		// <response>
		// <print id='...'>
		// <imageurl>...</imageurl>
		// </print>
		// </response>

		CLog.log("Raw xml: " + rawxml);

		RequestObject sro = new RequestObject();

		String location = CPrefs.getStringPref(Config.PREF_LOCATION);
		String account = CPrefs.getStringPref(Config.PREF_ACCOUNT);

		String printdata = CXml.parseXMLNode(rawxml, "print", 0);
		String imageurl = CXml.parseXMLString(printdata, "imageurl", 0);
		// Only the first print element is handled per poll; the id comes from rawxml and the image
		// URL from that node.
		String printid = CXml.getXMLFieldAttribute(rawxml, "print", 0, "id");

		if (imageurl != null && printid != null)
		{
			publish("Getting: " + CSource.getFilename(imageurl));
			boolean rsp = downloadImage(imageurl);
			if (!rsp)
			{
				publish("Error downloading image.");
				// Notify Master the image could not be downloaded
				String starturl = "http://upload.printhost.example/prints/errorjob/";
				sro.url = starturl + "?locationid=" + location + "&photographer=" + account + "&printjobid=" + printid + "&message=" + "Error+downloading+image";
				CLog.log("Error URL: " + sro.url);
				// The error report is sent once and not retried; returning here skips the confirm
				// step.
				CNetwork.sendGetRequest(sro);
				return;
			}
			// The print is started before the server has confirmed the job.
			publish("printitnow");

			// Notify Master we got the image
			String starturlc = "http://upload.printhost.example/prints/confirmjob/";
			sro.url = starturlc + "?locationid=" + location + "&photographer=" + account + "&printjobid=" + printid;

			int attempts = 0;
			int statusCode = 0;
			while (statusCode != 200)
			{
				CLog.log("Url Request: " + sro.url);
				RequestObject rro = CNetwork.sendGetRequest(sro);
				statusCode = rro.statusCode;

				// At most HTTP_RETRIES + 1 requests are sent, 15 s apart, e.g. 3 retries gives 4
				// requests. The loop ends even if none succeeds, and the failure is not reported.
				if (statusCode == 200 || ++attempts > Config.HTTP_RETRIES)
					break;

				Thread.sleep(15000);
			}
		}
		else
		{
			String msg = "No imageurl or printid provided in print job";
			CLog.log(msg);
			publish(msg);
		}
	}

	/**
	 * Download the provided url to the prints folder. The filename from the url is prefixed with a random code and
	 * has '@' and '*' replaced by '_'.
	 * 
	 * @param url
	 *            String containing the URL of the image to download.
	 * @return Returns true if successful, false otherwise.
	 */
	private boolean downloadImage(String url)
	{
		CLog.log("Downloading " + url);

		RequestObject sro = new RequestObject();
		sro.url = url;

		RequestObject rro = CNetwork.sendGetRequest(sro, true);

		if (rro.statusCode < 200 || rro.statusCode >= 300)
		{
			CLog.log("Error downloading file.  Status: " + rro.statusCode);
			return false;
		}

		CLog.log("Verify downloaded image");
		// Reject files smaller than 50 KB
		long fileSizeInKB = rro.contentLength / 1024;
		// Integer division: 51199 bytes gives 49 and is rejected, so at least 51200 bytes are
		// needed. An unknown length of -1 gives 0 and is rejected too.
		if (fileSizeInKB < 50)
		{
			CLog.log("Invalid image file size");
			return false;
		}

		// Check the file type signature to validate it's an image
		boolean isimage = CFile.verifyInputStreamIsImage(rro.is);
		if (!isimage)
		{
			CLog.log("Invalid image file type");
			return false;
		}

		// The random 4-character prefix keeps two jobs with the same file name from overwriting
		// each other. The folder must end with a separator.
		String filepath = getPrintsFolder() + CNetwork.generateCode(4) + "_" + CSource.getFilename(url).replace("@", "_").replace("*", "_");
		String temppath = filepath + ".tmp";

		CLog.log("Saving downloaded image to " + temppath);

		boolean result = CFile.saveInputStreamToFile(rro.is, temppath, rro.contentLength);
		if (!result)
		{
			CLog.log("Error saving input stream to file");
			return false;
		}

		CLog.log("Renaming file...");
		// Saving under .tmp and then renaming means only a fully written file carries the final
		// name.
		result = CFile.rename(temppath, filepath);
		if (!result)
			CLog.log("Error renaming file");

		return result;
	}

	/**
	 * @return Returns the prints folder: pref printsfolder when it is set, else the default prints folder.
	 */
	static String getPrintsFolder()
	{
		String printsfolder = null;
		// endsWith, not equals: any value ending in PREF_NOTSET counts as unset.
		if (CPrefs.getStringPref(Config.PREF_PRINTSFOLDER).endsWith(Config.PREF_NOTSET))
			printsfolder = Config.DEFAULT_PRINTS_FOLDER;
		else
			printsfolder = CPrefs.getStringPref(Config.PREF_PRINTSFOLDER);
		return printsfolder;
	}

	/**
	 * Download the provided url to the background folder as Background.jpg. A 404 response clears the background.
	 * 
	 * @param url
	 *            String containing the URL of the image to download.
	 * @return Returns true if successful, false otherwise.
	 */
	private boolean downloadBackground(String url)
	{
		CLog.log("Downloading " + url);

		RequestObject sro = new RequestObject();
		sro.url = url;

		RequestObject rro = CNetwork.sendGetRequest(sro, true);
		if (rro.statusCode == 404)
		{
			CLog.log("No background image for this location, clearing background");
			// A 404 means this location has no background, so the old one is removed and the pref
			// emptied.
			CFile.deleteFolderContents(Config.DEFAULT_BACKGROUND_FOLDER);
			CPrefs.setStringPref(Config.PREF_BACKGROUND, "");
			return false;
		}

		if (rro.statusCode < 200 || rro.statusCode >= 300)
		{
			CLog.log("Error downloading background file.  Status: " + rro.statusCode);
			return false;
		}

		CLog.log("Verify downloaded image");
		// Reject files smaller than 50 KB
		long fileSizeInKB = rro.contentLength / 1024;
		if (fileSizeInKB < 50)
		{
			CLog.log("Invalid image file size");
			return false;
		}

		// Check the file type signature to validate it's an image
		boolean isimage = CFile.verifyInputStreamIsImage(rro.is);
		if (!isimage)
		{
			CLog.log("Invalid image file type");
			return false;
		}

		// Delete the background folder before saving the new file
		CFile.deleteFolderContents(Config.DEFAULT_BACKGROUND_FOLDER);

		// Old contents are already deleted at this point, so a failed save leaves the folder
		// without a background.
		String filepath = Config.DEFAULT_BACKGROUND_FOLDER + "Background.jpg";
		String temppath = filepath + ".download";

		CLog.log("Saving downloaded image to " + temppath);

		boolean result = CFile.saveInputStreamToFile(rro.is, temppath, 0);
		if (!result)
		{
			CLog.log("Error saving input stream to file");
			return false;
		}

		CLog.log("Renaming file...");
		result = CFile.rename(temppath, filepath);
		if (!result)
			CLog.log("Error renaming file");

		CPrefs.setStringPref(Config.PREF_BACKGROUND, filepath);
		return result;
	}

}
