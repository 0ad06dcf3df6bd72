/*
 * Holds the Print Station's fixed settings as public static constants: preference key names, two
 * status colors, default folder paths under the user's home directory, production and beta server
 * endpoints, HTTP timing and retry values, and integer codes for operating-system families. None
 * of these change at run time, and the folder paths are resolved once, when the class is
 * initialized.
 */
package elrotro;

import java.awt.Color;

/**
 * Configuration constants for the Print Station
 */
public class Config {

  public static final String VERSION          = "1.2.0";   /** Current Version */
  public static final boolean BETA_MODE       = false;     // RELEASE SHOULD BE FALSE
  public static final String PREF_LOC         = "/PT-ElroTro";
  public static final String PREF_NOTSET      = "Not Set!";
  public static final String PREF_ACCOUNT     = "account";
  public static final String PREF_ACCOUNT_NAME = "accountname";
  public static final String PREF_LOCATION    = "location";
  public static final String PREF_LOCATION_NAME = "locationname";
  public static final String PREF_BETA        = "beta";
  public static final String PREF_DATEFOLDERFORMAT = "datefolderformat";
  public static final String PREF_PRINTSFOLDER = "printsfolder";
  public static final String PREF_BACKGROUND  = "printbackground";
  public static final String PREF_TERMSOFUSE  = "termsofuse";
  public static final String PREF_FINGERPRINT = "fingerprint";
  public static final String PREF_DELETEAFTER = "deleteafter";


  // Colors to use
  public static final Color GREEN          = new Color(20,120,40);
  public static final Color RED            = new Color(180,0,0);

  // Default Folders
  public static final String DEFAULT_LOG_FOLDER      = System.getProperty("user.home") + "/PT-ElroTro/Log/";
  /**
   * Each default folder ends with a slash because callers append a file name directly;
   * CLog.writeToLog, for example, joins its folder with a date string and " log.txt" without
   * adding a separator.
   */
  public static final String DEFAULT_PRINTS_FOLDER   = System.getProperty("user.home") + "/PT-ElroTro/Prints/";
  public static final String DEFAULT_PRINTED_FOLDER  = System.getProperty("user.home") + "/PT-ElroTro/Printed/";
  public static final String DEFAULT_BACKGROUND_FOLDER = System.getProperty("user.home") + "/PT-ElroTro/Background/";
  public static final String DEFAULT_SAVETOFOLDER    = "Save to Folder";
  public static final String DEFAULT_QR_FOLDER       = System.getProperty("user.home") + "/PT-ElroTro/QR/";
  /**
   * Month-first date pattern, unlike the year-first pattern CLog uses for log file names.
   */
  public static final String DEFAULT_DATEFOLDERFORMAT = "MM-dd-yyyy";


  public static final String COPYRIGHT_YEAR   = "2017";
  public static final String PRINT_URL        = "http://upload.elrotro.example/prints/getjob/";
  public static final String CONFIRM_URL      = "http://upload.elrotro.example/prints/confirmjob/";
  public static final String ERROR_URL        = "http://upload.elrotro.example/prints/errorjob/";
  /**
   * Ends in an open query parameter, so the location code value goes at the end of the string; it
   * has no beta counterpart, while the four beta endpoints below mirror the other production ones.
   */
  public static final String BACKGROUND_URL   = "http://upload.elrotro.example/imagebackground?locationcode=";
  public static final String USERJOB_URL      = "http://upload.elrotro.example/prints/userjob/";
  public static final String BETA_PRINT_URL   = "http://beta.upload.elrotro.example/prints/getjob/";
  public static final String BETA_CONFIRM_URL = "http://beta.upload.elrotro.example/prints/confirmjob/";
  public static final String BETA_ERROR_URL   = "http://beta.upload.elrotro.example/prints/errorjob/";
  public static final String BETA_USERJOB_URL = "http://beta.upload.elrotro.example/prints/userjob/";
  /**
   * CNetwork.sendGetRequest sets the same 15000 connect timeout as a literal, so editing this
   * constant does not change that method.
   */
  public static final int HTTP_TIMEOUT        = 15000;        /** milliseconds to wait for a connection */
  public static final int HTTP_READTIMEOUT    = 5000;         /** milliseconds to wait for data for each download */
  public static final int HTTP_STARTUPTIME    = 100;
  public static final int HTTP_RETRIES        = 5; // Retry 5 times
  public static final int RECENT_LOG_SIZE     = 100;
  public static final boolean VERBOSELOGGING  = true;

  public static final String PREF_PRINTER_NAME = "printer_name";
  public static final String PREF_PAPER_SIZE   = "paper_size";
  public static final String PREF_PRINT_METHOD = "print_method";
  public static final String PRINT_METHOD      = "Print Job";

  /////////////   OS Definitions
  public static final int OS_INIT_PROBLEM = -1;
  public static final int OS_OTHER        =  0;
  public static final int OS_WINDOWS      =  1;
  public static final int OS_UNIX         =  2;
  public static final int OS_POSIX_UNIX   =  3;
  /**
   * Mac shares the value 3 with OS_POSIX_UNIX, so an equality test cannot tell the two apart, and
   * both cannot be case labels in one switch.
   */
  public static final int OS_MAC          =  3; // Mac OS X and other BSD based kernels

}
