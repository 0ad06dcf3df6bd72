package common;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Random;
import java.util.Scanner;

/**
 * This class provides various methods needed to get and send data over the network
 */
public class CNetwork
{
  /**
  *    getIPAddress
  *    This method attempts to get the local IP address
  */
  public static String getIPAddress()
  {
    try
    {
      InetAddress candidateAddress = null;
      // Iterate all NICs (network interface cards)...
      for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements();)
      {
        NetworkInterface iface = ifaces.nextElement();
        // Iterate all IP addresses assigned to each card...
        for (Enumeration<InetAddress> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();)
        {
          InetAddress inetAddr = inetAddrs.nextElement();
          if (!inetAddr.isLoopbackAddress())
          {
            // Site-local addresses win over other addresses. Among several, the first one in
            // interface enumeration order is returned.
            if (inetAddr.isSiteLocalAddress())
            {
              // Found non-loopback site-local address. Return it immediately...
              return inetAddr.getHostAddress();
            }
            else if (candidateAddress == null)
            {
              // Found non-loopback address, but not necessarily site-local. Store it as a candidate to be returned if site-local address is not subsequently found...
              candidateAddress = inetAddr;
            }
          }
        }
      }
      if (candidateAddress != null)
      {
        // We did not find a site-local address, but we found some other non-loopback address. Return this non-loopback candidate address...
        return candidateAddress.getHostAddress();
      }
      // At this point, we did not find a non-loopback address. Fall back to returning whatever InetAddress.getLocalHost() returns.
      InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
      if (jdkSuppliedAddress == null)
      {
        return "Unknown";
      }
      return jdkSuppliedAddress.getHostAddress();  // Note that this string may not be human-readable for IPv6 addresses.
    }
    catch (Exception ex)
    {
      // Any failure is logged and reported as "Unknown" instead of thrown.
      CLog.logStackTrace(ex);
      return "Unknown";
    }
  }

  /**
  *  sendGetRequest
  *  This will send an HTTP Get Request to the URL passed in
  *
  *  @param   ro   RequestObject - only required property is the url property
  *  @param   getIS boolean when true, it returns an InputStream instead of string
  */
  public static RequestObject sendGetRequest(RequestObject ro, boolean getIS)
  {
    InputStream in;
    HttpURLConnection httpConnection = null;

    try
    {
      ro.requestStatus = 1;
      ro.statusCode = 0;           // no answer yet, not the last request's
      ro.response = null;

      // Send Request to the Server
      URL request_url = new URL(ro.url);
      URLConnection connection = request_url.openConnection();
      connection.setConnectTimeout(15000);
      httpConnection = (HttpURLConnection)connection;

      // get headers and status code
      ro.statusCode = httpConnection.getResponseCode();

      // get content
      in = httpConnection.getInputStream();
      // This is -1 when the server sends no Content-Length.
      ro.contentLength = httpConnection.getContentLength();
      if (getIS)
      {
        // The caller owns this stream and must close it.
        ro.is = new BufferedInputStream(in);
      }
      else
      {
        // The delimiter is a regex for the literal text "eof", so the response stops before the
        // first "eof" in the body. An empty body makes next() throw, which goes to the catch block
        // and leaves response null.
        ro.response = new Scanner(in, "UTF-8").useDelimiter("eof").next();
      }
      ro.requestStatus = 2;
    }
    catch (Exception ex)
    {
      // If there is an error, read the error stream when one exists
      in = (httpConnection != null) ? httpConnection.getErrorStream() : null;

      if (in != null)
      {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("eof");
        ro.response = scanner.hasNext() ? scanner.next() : "";   // an empty body has no token
      }
      CLog.passiveLog("Status Code: " + ro.statusCode);
      CLog.passiveLog("Response: " + ro.response);
      // Status 2 means finished, not succeeded. Callers tell a failure apart by statusCode and
      // response.
      ro.requestStatus = 2;
      ro.contentLength = 0;
    }

    return ro;
  }

  /**
  *  sendGetRequest
  *  This will send an HTTP Get Request to the URL passed in
  *
  *  @param   ro   RequestObject - only required property is the url property
  */
  public static RequestObject sendGetRequest(RequestObject ro)
  {
    return sendGetRequest(ro, false);
  }


  /**
  *  generateCode
  *  This generates a random code of digits and capital letters
  *
  *  @param  length    length of code in numbers and letters
  */
  public static String generateCode(int length)
  {
    String code = "";
    Random random = new Random();
    // A length of zero or less gives an empty string.
    for (int i = 0; i < length; i++)
    {
      // 0 becomes 1 and 24 ('O') becomes 25 ('P'), so the output is '1'-'9' and 'A'-'Y' without
      // 'O'. 'Z' never appears, and '1' and 'P' come up twice as often as the other characters.
      int randnum = random.nextInt(35); // interval from 0 to 34
      if (randnum < 10)
      {
        if (randnum == 0) randnum++;  // Zero and O are too similar
        code = code + (char) (randnum + 48);
      }
      else
      {
        if (randnum == 24) randnum++;  // O and zero are too similar
        code = code + (char) (randnum + 55);
      }
    }

    return code;
  }

}
