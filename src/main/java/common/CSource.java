package common;

/**
 * This class provides methods to take apart source locations
 */
public class CSource
{
  /**
  *   getFilename
  *   @param  url  the url of a file
  *   @return the last segment of the url's path
  */
  public static String getFilename(String url)
  {
    // The query and fragment go first. For example, "/p/b.jpg?x=1#y" gives "b.jpg", and a path
    // ending in "/" gives "".
    String path = url.replaceAll("[?#].*", "");
    return path.substring(path.lastIndexOf('/') + 1);
  }
}
