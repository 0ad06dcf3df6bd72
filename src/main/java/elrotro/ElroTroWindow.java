package elrotro;

import common.CLog;
import common.CPrefs;
import common.CPrint;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Media;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Print Station's start and main window
 */
public class ElroTroWindow
{
	static JTextField accountField = new JTextField(12);
	static JTextField locationField = new JTextField(12);
	static JLabel accountName = new JLabel();
	static JLabel locationName = new JLabel();
	static JComboBox<String> printerBox = new JComboBox<String>();
	static JComboBox<String> paperBox = new JComboBox<String>();
	static JLabel status = new JLabel(" ");
	static JButton saveButton = new JButton("Save");

	static PrintWorker printWorker;

	/**
	 * Printers are listed once, when the class loads, before main runs.
	 */
	static
	{
		printerBox.addActionListener(e -> fillPaperSizes());  // first: the first printer added is selected, and fills the paper sizes
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
			printerBox.addItem(service.getName());
		saveButton.addActionListener(e -> save());
	}

	public static void main(String[] args)
	{
		CLog.setLogFolder(Config.DEFAULT_LOG_FOLDER);
		CPrefs.setPrefNode(Config.PREF_LOC);
		CLog.log("Starting PT-ElroTro Print Station " + Config.VERSION);

		// When nothing was saved yet, the field shows "Not Set!".
		accountField.setText(CPrefs.getStringPref(Config.PREF_ACCOUNT));
		locationField.setText(CPrefs.getStringPref(Config.PREF_LOCATION));
		// A non-editable JComboBox ignores an item not in its list, so an unknown printer keeps
		// the first printer selected.
		printerBox.setSelectedItem(CPrefs.getStringPref(Config.PREF_PRINTER_NAME));  // fills the paper sizes of a stored printer that is installed
		// This must come after the printer, because the printer's choice refills this list. An
		// unknown size keeps the first size.
		paperBox.setSelectedItem(CPrefs.getStringPref(Config.PREF_PAPER_SIZE));
		// This also fills the account and location labels from the stored names.
		updateStatus(" ");

		JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));
		// Labels and parts pair up by index, so both arrays must stay the same length. The empty
		// label leaves the cell beside Save blank.
		String[] labels = { "Account Code", "Location Code", "Account", "Location", "Printer", "Paper Size", "" };
		JComponent[] parts = { accountField, locationField, accountName, locationName, printerBox, paperBox, saveButton };
		for (int i = 0; i < labels.length; i++)
		{
			fields.add(new JLabel(labels[i]));
			fields.add(parts[i]);
		}

		JFrame frame = new JFrame("PT-ElroTro Print Station " + Config.VERSION);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(fields, BorderLayout.CENTER);
		frame.add(status, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);

		startPrintWorker();
	}

	/**
	 * Fill the paper sizes with those of the chosen printer.
	 */
	private static void fillPaperSizes()
	{
		paperBox.removeAllItems();
		// An unknown or null name falls back to the default printer's sizes. When there is no
		// printer at all, the list stays empty.
		PrintService service = PrintImageWorker.findPrintService((String) printerBox.getSelectedItem());
		if (service != null)
			for (Media media : CPrint.getMediaSizeList(service))
				paperBox.addItem(media.toString());
	}

	/**
	 * Store the codes and the printer choices, then restart the PrintWorker with them.
	 */
	private static void save()
	{
		CPrefs.setStringPref(Config.PREF_ACCOUNT, accountField.getText().trim());
		CPrefs.setStringPref(Config.PREF_LOCATION, locationField.getText().trim());
		// This is null when no printer is installed, and then the stored choice is kept.
		if (printerBox.getSelectedItem() != null)
			CPrefs.setStringPref(Config.PREF_PRINTER_NAME, (String) printerBox.getSelectedItem());
		if (paperBox.getSelectedItem() != null)
			CPrefs.setStringPref(Config.PREF_PAPER_SIZE, (String) paperBox.getSelectedItem());
		CLog.log("Saved account " + accountField.getText() + " and location " + locationField.getText());
		// The worker restarts so it uses the codes and choices just stored.
		startPrintWorker();
	}

	/**
	 * Cancel the running PrintWorker, if any, and start a new one.
	 */
	static void startPrintWorker()
	{
		if (printWorker != null)
			printWorker.cancel(true);
		printWorker = new PrintWorker();
		printWorker.execute();
	}

	/**
	 * Start a worker that prints the photos waiting in the prints folder.
	 */
	public static void startPrintImageWorker()
	{
		new PrintImageWorker().execute();
	}

	/**
	 * Show msg in the status line, with the account and location names that the server sent.
	 * 
	 * @param msg
	 */
	public static void updateStatus(String msg)
	{
		status.setText(msg);
		// The names are read on every update, so names stored since the last update show with the
		// next message.
		accountName.setText(CPrefs.getStringPref(Config.PREF_ACCOUNT_NAME));
		locationName.setText(CPrefs.getStringPref(Config.PREF_LOCATION_NAME));
	}
}
