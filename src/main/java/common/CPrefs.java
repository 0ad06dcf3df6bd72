package common;

import java.util.prefs.Preferences;

/**
 * This class keeps the program's preferences
 */
public class CPrefs
{

  /**
   * This is read on every get and set, so a change affects only later calls.
   */
  public static String pref_node = "/prefs";   /** the preferences node */

  /**
  *   This sets the preferences node path, should be called to overide default
  */
  public static void setPrefNode(String nodePath)
  {
    pref_node = nodePath;
  }

  /**
  *   getStringPref
  *   @param  key  preference to read
  *   @return the stored value, or "Not Set!" when there is none
  */
  public static String getStringPref(String key)
  {
    // A stored value of "Not Set!" cannot be told apart from one that was never set.
    return Preferences.userRoot().node(pref_node).get(key, "Not Set!");
  }

  /**
  *   setStringPref
  *   @param  key    preference to store
  *   @param  value  value to store
  */
  public static void setStringPref(String key, String value)
  {
    Preferences.userRoot().node(pref_node).put(key, value);
  }
}
