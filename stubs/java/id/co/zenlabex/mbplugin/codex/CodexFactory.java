/*
 * Replacement for the maker's message codec library: the codecs of a configuration file
 * ("db://<path>"). The file is a j8583 configuration (the field layout of each message type)
 * whose root attribute "codex" names the codec type it defines, e.g. iso-8583-syb.
 */
package id.co.zenlabex.mbplugin.codex;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.ConfigParser;

public class CodexFactory {

	private final String type;
	private final MessageFactory<IsoMessage> factory;

	public CodexFactory(Object context, String url) throws Exception {
		File config = new File(url.startsWith("db://") ? url.substring("db://".length()) : url);
		type = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement().getAttribute("codex");
		factory = ConfigParser.createFromUrl(config.toURI().toURL());
	}

	/** The codec of a type, null when the configuration does not define it. */
	public Codex getCodex(String type) {
		return this.type.equals(type) ? new Codex(factory) : null;
	}
}
