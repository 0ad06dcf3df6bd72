package common;

import java.io.InputStream;

/**
 * This class holds an HTTP request and what came back for it
 */
public class RequestObject
{
  public String url;           /** the url to request */
  /**
   * CommonTest shows this is "" for an empty error body and null when no answer came.
   */
  public String response;      /** the response body, when read as a string */
  public int statusCode;       /** the HTTP status code */
  public int requestStatus;    /** 0 not sent, 1 sending, 2 done */
  public int contentLength;    /** the length of the response body */
  public InputStream is;       /** the response body, when asked for as a stream */
}
