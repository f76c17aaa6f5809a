/*
 * Replacement for the maker's message codec library: decodes an ISO-8583 message with j8583
 * into its fields, the MTI under "mti" and each field under its number, in field order.
 */
package id.co.zenlabex.mbplugin.codex;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.Map;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.MessageFactory;

public class Codex {

	private final MessageFactory<IsoMessage> factory;

	Codex(MessageFactory<IsoMessage> factory) {
		this.factory = factory;
	}

	public void decode(CodexContext context, Map<String, Object> msg, ByteBuffer buf) throws ParseException, UnsupportedEncodingException {
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		IsoMessage message = factory.parseMessage(data, 0);
		msg.put("mti", String.format("%04x", message.getType()));
		for (int i = 2; i <= 128; i++) {
			if (message.hasField(i)) {
				msg.put(String.valueOf(i), message.getField(i).toString());
			}
		}
	}
}
