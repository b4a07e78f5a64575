package main.java.io.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Is responsible for reading and writing the app's settings and texts in properties.xml, which is
 * looked for in the working directory. Each property is an element whose attributes hold its value
 * per language ("de", "en") or per OS key ("windows", "mac").
 */
public class PropertiesHandler {

	/**
	 * The language attribute that texts are read in. It follows the language saved in
	 * properties.xml, which is read at start-up.
	 */
	public static String DEFAULT_LANGUAGE = "de";
	private File propertiesFile = new File("properties.xml");
	private Document document;

	/**
	 * A missing file throws FileNotFoundException with the path that was looked at as message.
	 */
	public PropertiesHandler() throws ParserConfigurationException, SAXException, IOException {
		if (!propertiesFile.isFile()) {
			throw new FileNotFoundException(propertiesFile.getAbsolutePath());
		}
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(propertiesFile);
		DEFAULT_LANGUAGE = getAttributeValue("language", "value");
	}

	public String getAttributeValue(String property, String searchAttribute) {
		return getElement(property).getAttribute(searchAttribute);
	}

	/**
	 * Sets the value and writes the whole file back.
	 */
	public void setAttributeValue(String property, String searchAttribute, String value)
			throws TransformerFactoryConfigurationError, TransformerException {
		getElement(property).setAttribute(searchAttribute, value);
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(document), new StreamResult(propertiesFile));
	}

	private Element getElement(String property) {
		return (Element) document.getElementsByTagName(property).item(0);
	}
}
