package common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultListModel;

/**
 * This class handles file logging for the program.
 */
public class CLog
{

  public static String log_folder = "/log/";   /** the log folder */
  public static DefaultListModel recentLog = new DefaultListModel();

  /**
  *   This sets the log Folder path, should be called to overide default
  */
  public static void setLogFolder(String folderPath)
  {
    log_folder = folderPath;
  }

  /**
  *   log
  *   main logging routine for program, writes to file and console
  *   @param  msg  message to log
  */
  public static void log(String msg)
  {
    writeToLog(msg);
    System.out.println(msg);
  }

  /**
  *   This function passive logs information.  It only goes to a log file
  *   and not console
  *   @param msg String to log
  */
  public static void passiveLog(String msg)
  {
    writeToLog(msg);
  }

  /**
  *   verbose
  *   Add verbose logging to the system
  *   @param  msg   message to log
  */
  public static void verbose(String msg)
  {
    passiveLog(msg);
  }

  /**
  *  logStackTrace
  *  This will write a stack trace to the log
  *  @param ex - exception to log
  */
  public static void logStackTrace(Exception ex)
  {
    log(ex.toString());
    String toLog = Arrays.toString(ex.getStackTrace());
    // Commas become line breaks so each frame sits on its own line, and the trace goes to the file
    // only.
    passiveLog("Stack Trace: " + toLog.replace(",", "\n"));
  }

  /**
  *  writeToLog
  *  This will write to the log file
  */
  public static void writeToLog(String msg)
  {
    try
    {
      String fileDateString = logFileDateString();
      String dateString = logTime();
      // There is one file per calendar day, named "yyyy-MM-dd log.txt", and all messages of that
      // day are appended to it.
      String filePath = log_folder + fileDateString + " log.txt";

      File destFile = new File(filePath);
      // getParentFile is the log folder only when log_folder ends with a path separator, because
      // the file name is appended to it directly.
      destFile.getParentFile().mkdirs();   // Create folder structure in case log folder has changed

      FileWriter fstream = new FileWriter(filePath, true);
      BufferedWriter out = new BufferedWriter(fstream);

      out.write(dateString + ": " + msg + "\r\n");

      out.close();
      fstream.close();
    }
    catch (IOException ex)
    {
      // A failed write is printed to the console and swallowed, so an IOException never reaches
      // the caller.
      System.out.println(Arrays.toString(ex.getStackTrace()));
    }
  }

  /**
  * logTime
  * returns a timestamp to put on log
  */
  public static String logTime()
  {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe, so a
    // shared instance would need locking.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    Date date = new Date();
    String dateString = sdf.format(date);
    return dateString;
  }

  /**
  *  logFileDateString
  *  returns a string for the log file
  */
  public static String logFileDateString()
  {
    SimpleDateFormat fileSDF = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    String fileDateString = fileSDF.format(date);
    return fileDateString;
  }
}
