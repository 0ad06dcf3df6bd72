package common;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This class reads values out of XML strings
 */
public class CXml
{
  /**
  *   getElement
  *   @return the index-th element named tag, or null when there is none or the xml can't be read
  */
  private static Element getElement(String xml, String tag, int index)
  {
    try
    {
      InputSource source = new InputSource(new StringReader(xml));
      // The whole string is parsed again on every call. An index past the last match gives null
      // from item.
      return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getElementsByTagName(tag).item(index);
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /**
  *   parseXMLString
  *   @return the text of the index-th element named tag, or null
  */
  public static String parseXMLString(String xml, String tag, int index)
  {
    Element element = getElement(xml, tag, index);
    return (element == null) ? null : element.getTextContent();
  }

  /**
  *   parseXMLNode
  *   @return the index-th element named tag as an XML string, or null
  */
  public static String parseXMLNode(String xml, String tag, int index)
  {
    Element element = getElement(xml, tag, index);
    if (element == null)
    {
      return null;
    }
    try
    {
      StringWriter out = new StringWriter();
      // The default Transformer writes a whole document, so the result can be parsed again by
      // these methods.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
      return out.toString();
    }
    catch (Exception ex)
    {
      CLog.logStackTrace(ex);
      return null;
    }
  }

  /**
  *   getXMLFieldAttribute
  *   @return the attribute attr of the index-th element named tag, or null
  */
  public static String getXMLFieldAttribute(String xml, String tag, int index, String attr)
  {
    Element element = getElement(xml, tag, index);
    // DOM getAttribute returns "" for a missing attribute, so hasAttribute is what tells absent
    // from empty.
    return (element == null || !element.hasAttribute(attr)) ? null : element.getAttribute(attr);
  }
}
