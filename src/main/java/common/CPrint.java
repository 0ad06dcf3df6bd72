package common;

import java.util.ArrayList;
import java.util.Arrays;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;

/**
 *  CPrint
 *  class contains common printing utilities
 */
public class CPrint
{
  /**
  *  getMediaSizes
  *  This returns an array of media sizes for the printer
  */
  public static Media[] getMediaSizes(PrintService cps)
  {
    // Printer Media Sizes
    return (Media[]) cps.getSupportedAttributeValues(Media.class, null, null);
  }

  /**
   * Returns a new modifiable list. Entries can be any Media subtype, such as trays or size names,
   * not only sizes.
   */
  public static ArrayList<Media> getMediaSizeList(PrintService cps)
  {
    ArrayList<Media> sizes = new ArrayList<Media> ();
    Media[] mlist = getMediaSizes(cps);
    sizes.addAll(Arrays.asList(mlist));
    return sizes;
  }

}
