package common;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * This class provides file utilities
 */
public class CFile
{
  /**
  *   verifyInputStreamIsImage
  *   Checks the first bytes against the JPEG, PNG and GIF signatures, then resets the stream
  *   @param  is  stream that supports mark
  */
  public static boolean verifyInputStreamIsImage(InputStream is)
  {
    try
    {
      byte[] head = new byte[4];
      // The mark limit of 4 covers the 4 bytes read before reset. A stream without mark support,
      // or one shorter than 4 bytes, throws here and gives false. A short stream is not reset.
      is.mark(head.length);
      new DataInputStream(is).readFully(head);
      is.reset();
      // A negative byte prints as its unsigned value in %02X, so a 0xFF byte gives "FF", never
      // "FFFFFFFF".
      String sig = String.format("%02X%02X%02X%02X", head[0], head[1], head[2], head[3]);
      return sig.startsWith("FFD8FF") || sig.equals("89504E47") || sig.equals("47494638");
    }
    catch (IOException ex)
    {
      CLog.logStackTrace(ex);
      return false;
    }
  }

  /**
  *   saveInputStreamToFile
  *   Writes the stream to path, making its folders, and closes it
  *   @param  contentLength  when above 0, the number of bytes that must be written
  */
  public static boolean saveInputStreamToFile(InputStream is, String path, long contentLength)
  {
    File file = new File(path);
    // path must include a folder. A bare file name has no parent, so getParentFile is null here.
    file.getParentFile().mkdirs();
    // The caller's stream is closed even when the copy fails.
    try (InputStream in = is)
    {
      long written = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      // A length of 0 or less skips the check. A short copy returns false but leaves the partial
      // file in place.
      if (contentLength > 0 && written != contentLength)
      {
        CLog.log("Saved " + written + " of " + contentLength + " bytes to " + path);
        return false;
      }
      return true;
    }
    catch (IOException ex)
    {
      CLog.logStackTrace(ex);
      return false;
    }
  }

  /**
  *   rename
  *   Moves a file, making the target's folder and replacing a file already there
  */
  public static boolean rename(String from, String to)
  {
    try
    {
      // getAbsoluteFile gives even a bare file name a parent folder to make.
      new File(to).getAbsoluteFile().getParentFile().mkdirs();
      Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    }
    catch (IOException ex)
    {
      CLog.logStackTrace(ex);
      return false;
    }
  }

  /**
  *   deleteFolderContents
  *   Deletes the files in folder; a missing folder is no error
  */
  public static void deleteFolderContents(String folder)
  {
    // A missing folder, or a path that is not a folder, gives null. Subfolders are not emptied, so
    // deleting them fails and is only logged.
    File[] files = new File(folder).listFiles();
    if (files == null)
    {
      return;
    }
    for (File file : files)
    {
      if (!file.delete())
      {
        CLog.log("Could not delete " + file);
      }
    }
  }
}
