/*
 * Runs the common helpers directly: XML lookups on the print and error replies, the image check
 * and the length-checked save, preferences, HTTP requests against a local server, and generated
 * codes. The log and the saved image files share one folder under the user's home.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommonTest
{
  static String folder = System.getProperty("user.home") + "/common/";

  /**
  *  Keep the log beside the test files
  */
  @BeforeAll
  static void logFolder()
  {
    CLog.setLogFolder(folder);
  }

  /**
  *  The print and error XML that PrintWorker reads
  */
  @Test
  void xmlGivesTheValuesOrNull()
  {
    // parseXMLNode cuts the print element out as its own XML string, and parseXMLString then reads
    // imageurl from that string, which is how a job's image URL is reached.
    String print = "<?xml version=\"1.0\"?><response><print id='42'><imageurl>http://host/a.jpg</imageurl></print></response>";
    assertEquals("http://host/a.jpg", CXml.parseXMLString(CXml.parseXMLNode(print, "print", 0), "imageurl", 0));
    assertEquals("42", CXml.getXMLFieldAttribute(print, "print", 0, "id"));
    // A missing attribute gives null because getXMLFieldAttribute checks hasAttribute first;
    // getAttribute alone would give an empty string.
    assertNull(CXml.getXMLFieldAttribute(print, "print", 0, "name"));

    String error = "<?xml version=\"1.0\"?><response><message>No Print Jobs Available</message></response>";
    assertEquals("No Print Jobs Available", CXml.parseXMLString(error, "message", 0));
    assertNull(CXml.parseXMLString(error, "accountname", 0));
    assertNull(CXml.parseXMLNode(error, "print", 0));
    // With null XML, the StringReader throws a NullPointerException, which getElement's catch of
    // Exception turns into null.
    assertNull(CXml.parseXMLString(null, "message", 0));
    assertNull(CXml.getXMLFieldAttribute("Unknown account", "print", 0, "id"));
  }

  /**
  *  An image passes and is saved whole, a text file fails, a short save fails
  */
  @Test
  void fileChecksImageAndSavedLength() throws Exception
  {
    // The bytes after the first three stay zero, so the signature reads FFD8FF00 and passes the
    // startsWith("FFD8FF") check.
    byte[] image = new byte[60000];
    image[0] = (byte) 0xFF;
    image[1] = (byte) 0xD8;
    image[2] = (byte) 0xFF;
    BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(image));
    assertTrue(CFile.verifyInputStreamIsImage(is));
    // The same stream is saved after the check, so the byte-for-byte compare below proves that the
    // check reset it to byte 0.
    assertTrue(CFile.saveInputStreamToFile(is, folder + "image.jpg", image.length));
    assertArrayEquals(image, Files.readAllBytes(new File(folder + "image.jpg").toPath()));

    // "hell" gives 68656C6C, which matches no signature.
    assertFalse(CFile.verifyInputStreamIsImage(new BufferedInputStream(new ByteArrayInputStream("hello world".getBytes()))));
    // All 60000 bytes are copied, but 60000 != 60001 makes the save report failure even though the
    // file is written.
    assertFalse(CFile.saveInputStreamToFile(new ByteArrayInputStream(image), folder + "short.jpg", image.length + 1));
  }

  /**
  *  A preference never set reads "Not Set!"
  */
  @Test
  void prefsNotSet()
  {
    assertEquals("Not Set!", CPrefs.getStringPref("never set"));
    CPrefs.setStringPref("set", "value");
    assertEquals("value", CPrefs.getStringPref("set"));
  }

  /**
  *  An error with an empty body reads as "", and a request that gets no answer keeps nothing of the one before
  */
  @Test
  void failedRequestsGiveTheirOwnAnswer() throws Exception
  {
    // Port 0 lets the system pick a free loopback port.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> { exchange.sendResponseHeaders(500, 0); exchange.close(); });   // 0: chunked, here empty
    server.start();
    RequestObject ro = new RequestObject();
    ro.url = "http://localhost:" + server.getAddress().getPort() + "/";
    CNetwork.sendGetRequest(ro);
    assertEquals(500, ro.statusCode);
    assertEquals("", ro.response);

    // The same RequestObject is reused, so 0 and null show that the earlier 500 and "" were
    // cleared when the server no longer answers.
    server.stop(0);
    CNetwork.sendGetRequest(ro);
    assertEquals(0, ro.statusCode);
    assertNull(ro.response);
  }

  /**
  *  Codes have no 0 and no O
  */
  @Test
  void generatedCodeHasNoZeroOrO()
  {
    // The pattern allows 9 digits and 25 letters; 2000 characters make an excluded 0 or O very
    // likely to show if it could occur.
    assertTrue(CNetwork.generateCode(2000).matches("[1-9A-NP-Z]{2000}"));
  }
}
