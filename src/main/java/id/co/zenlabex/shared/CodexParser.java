/*
 * Parses an XML document and turns every element named field, at any depth, into a map from
 * attribute name to attribute value, returned in document order. The constructor only stores its
 * argument; the document is parsed again on each getElements call.
 */
package id.co.zenlabex.shared;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsing xml field menjadi list map
 * 
 *
 */
public class CodexParser {
	
	private String xml;
	private static String FIELD = "field";
	
	public CodexParser(String xml) {
		this.xml = xml;
	}

	public List getElements() throws Exception {
		List list = new LinkedList();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// DocumentBuilder.parse(String) treats the string as a URI to read, not as XML text, so
		// xml must give the document's location.
		Document doc = docBuilder.parse (xml);
		// normalize text representation
		doc.getDocumentElement ().normalize ();
		
		NodeList listOfField = doc.getElementsByTagName(FIELD);
		for(int i=0; i<listOfField.getLength() ; i++){
			Node field = listOfField.item(i);
			if(field.getNodeType() == Node.ELEMENT_NODE){
				NamedNodeMap attributes = field.getAttributes();
				Map map = new HashMap();
				for (int j=0;j<attributes.getLength();j++) {
					Attr at = (Attr)attributes.item(j);
					// Well-formed XML cannot repeat an attribute name, so each attribute gets its
					// own key. Child elements and text inside a field are ignored.
					map.put(at.getNodeName(), at.getNodeValue());
				}
				list.add(map);
			}
		} 
		
		return list;
	}
}
