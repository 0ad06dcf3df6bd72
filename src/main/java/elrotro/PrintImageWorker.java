package elrotro;

import common.CFile;
import common.CLog;
import common.CPrefs;
import common.CPrint;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.swing.SwingWorker;

public class PrintImageWorker extends SwingWorker<Void, String>
{

	@Override
	protected void process(List<String> messages)
	{
		// publish may batch several messages into one call, and only the latest is shown.
		ElroTroWindow.updateStatus(messages.get(messages.size() - 1));
	}

	@Override
	protected Void doInBackground() throws Exception
	{
		// This is null only when the stored name matches no printer and there is no default
		// printer either.
		PrintService service = findPrintService(CPrefs.getStringPref(Config.PREF_PRINTER_NAME));
		if (service == null)
		{
			publish("No printer found");
			return null;
		}

		// A missing prints folder gives null and prints nothing.
		File[] files = new File(PrintWorker.getPrintsFolder()).listFiles();
		if (files == null)
			return null;
		// Files print in name order.
		Arrays.sort(files);

		for (File file : files)
		{
			// Skip files that are still downloading
			if (!file.isFile() || file.getName().endsWith(".tmp"))
				continue;

			try
			{
				printImage(file, service);
				// The target is built by plain concatenation, so Config.DEFAULT_PRINTED_FOLDER has
				// to end with a separator.
				CFile.rename(file.getPath(), Config.DEFAULT_PRINTED_FOLDER + file.getName());
				publish("Printed " + file.getName());
			}
			catch (Exception ex)
			{
				CLog.logStackTrace(ex);
				publish("Error printing " + file.getName() + ": " + ex);
			}
		}
		return null;
	}

	/**
	 * Find the print service with the given name.
	 * 
	 * @param name
	 * @return Returns that service, else the default print service, which may be null.
	 */
	static PrintService findPrintService(String name)
	{
		// The name must match exactly, case included. "Not Set!" matches no printer and falls
		// through to the default.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
			if (service.getName().equals(name))
				return service;
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * Print the photo over the location background, scaled to fit the page and centred, on the chosen paper size.
	 * 
	 * @param file
	 * @param service
	 * @throws Exception
	 */
	private void printImage(File file, PrintService service) throws Exception
	{
		CLog.log("Printing " + file + " on " + service.getName());
		BufferedImage photo = ImageIO.read(file);
		File backgroundFile = new File(CPrefs.getStringPref(Config.PREF_BACKGROUND));
		// An unset ("Not Set!") or missing background path prints the photo alone.
		BufferedImage background = backgroundFile.isFile() ? ImageIO.read(backgroundFile) : null;

		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(file.getName());
		job.setPrintService(service);
		job.setPrintable((graphics, page, index) -> {
			// The job has exactly one page, index 0.
			if (index > 0)
				return Printable.NO_SUCH_PAGE;

			int x = (int) page.getImageableX();
			int y = (int) page.getImageableY();
			int width = (int) page.getImageableWidth();
			int height = (int) page.getImageableHeight();
			// The background is stretched to the whole imageable area, ignoring its aspect ratio,
			// and is drawn first so the photo lies on top.
			if (background != null)
				graphics.drawImage(background, x, y, width, height, null);

			// The photo fits inside the area and small photos are scaled up. For example, a
			// 400x400 photo in a 500x700 area gives scale 1.25, a 500x500 image and a 100 offset
			// from the top.
			double scale = Math.min((double) width / photo.getWidth(), (double) height / photo.getHeight());
			int photoWidth = (int) (photo.getWidth() * scale);
			int photoHeight = (int) (photo.getHeight() * scale);
			graphics.drawImage(photo, x + (width - photoWidth) / 2, y + (height - photoHeight) / 2, photoWidth, photoHeight, null);
			return Printable.PAGE_EXISTS;
		});

		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		String paperSize = CPrefs.getStringPref(Config.PREF_PAPER_SIZE);
		// The stored choice is matched by its display name. When nothing matches, no media
		// attribute is sent and the printer uses its own paper.
		for (Media media : CPrint.getMediaSizes(service))
			if (media.toString().equals(paperSize))
				attributes.add(media);
		job.print(attributes);
	}

}
