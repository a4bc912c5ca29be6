/*
 * Builds SOAP envelopes for direct messages, message lists, single-message detail, comments and
 * group posts, and passes each to fetch with a WebServiceCommunicator flag. The static getMessages
 * turns a message-list reply into IntranetMessage objects. Message text and file names go through
 * escapeXml. Ids, codes, languages and file codes are inserted unchanged. The send methods use no
 * fields of their own, and getMessages uses no instance state.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetMessageWSControl extends BaseWSControl {

	public IntranetMessageWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Escapes XML special characters so user text cannot alter the SOAP
	 * envelope.
	 */
	private static String escapeXml(String value) {
		// htmlEncode rewrites &, <, >, double and single quotes as entities, so a<b&c is sent as
		// a&lt;b&amp;c. A null value is returned as null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Sends a message to targetID, written as destinataire, with messageID as pereid. If filename
	 * or filecode is null, concatenation writes the text null into that element, since escapeXml
	 * passes null through unchanged.
	 */
	public boolean postMessage(String appCode, String language,
			String messageID, String creatorID, String targetID,
			String message, String filename, String filecode) {
		// IntranetPostMessageDestinataire

		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetPostMessageDestinataire><tem:thecode>"
						+
						appCode
						+
						"</tem:thecode><tem:pereid>"
						+
						messageID
						+
						"</tem:pereid><tem:creatorid>"
						+
						creatorID
						+
						"</tem:creatorid><tem:destinataire>"
						+
						targetID
						+
						"</tem:destinataire>"
						+
						"<tem:lalangue>"
						+
						language
						+
						"</tem:lalangue><tem:message>"
						+
						escapeXml(message)
						+
						"</tem:message><tem:filename>"
						+
						escapeXml(filename)
						+
						"</tem:filename><tem:filecode>"
						+
						filecode
						+
						"</tem:filecode>"
						+
						"</tem:IntranetPostMessageDestinataire></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_POST_MESSAGE, content);
		return true;
	}

	/**
	 * begin and end are written in decimal as thebegin and theend, for example 0 and 20. The true
	 * result only shows that fetch returned.
	 */
	public boolean getMessage(String appCode, long memberid, int begin, int end) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGetMessage><tem:thecode>"
						+
						appCode
						+
						"</tem:thecode><tem:memberid>"
						+
						memberid
						+
						"</tem:memberid><tem:thebegin>"
						+
						begin
						+
						"</tem:thebegin><tem:theend>"
						+
						end
						+
						"</tem:theend></tem:IntranetGetMessage></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE, content);
		return true;
	}

	/**
	 * Requests a single message by id through IntranetGroupeGetMessageAlone. messageID is inserted
	 * as given, with no escaping.
	 */
	public boolean getMessageDetail(String appCode, String messageID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetMessageAlone><tem:thecode>"
						+
						appCode
						+
						"</tem:thecode><tem:messageid>"
						+
						messageID
						+
						"</tem:messageid></tem:IntranetGroupeGetMessageAlone></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_DETAIL, content);
		return true;
	}

	/**
	 * Sends IntranetGetMessageChild with the INTRANET_GET_MESSAGE_COMMENT flag.
	 * getGroupMessageComment sends the same two fields under IntranetGroupGetMessageChild with its
	 * own flag.
	 */
	public boolean getComment(String appCode, String messageID) {
		// IntranetGetMessageChild

		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGetMessageChild><tem:thecode>"
						+
						appCode
						+
						"</tem:thecode><tem:messageid>"
						+
						messageID
						+
						"</tem:messageid></tem:IntranetGetMessageChild></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_MESSAGE_COMMENT, content);
		return true;
	}

	/**
	 * Get comment for group message
	 */
	public boolean getGroupMessageComment(String appCode, String messageID) {
		// IntranetGroupGetMessageChild

		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupGetMessageChild><tem:thecode>"
						+
						appCode
						+
						"</tem:thecode><tem:messageid>"
						+
						messageID
						+
						"</tem:messageid></tem:IntranetGroupGetMessageChild></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_MESSAGE_COMMENT, content);
		return true;
	}

	/**
	 * Parse the XML content of the IntranetGetMessage web service
	 * 
	 * @return the message list
	 */
	public static List<IntranetMessage> getMessages(String xml) {
		// The list is created on every call and stays empty when getDomElement gives no document.
		// Each result element anywhere in the reply adds one message, in document order, even if
		// none of its children match.
		List<IntranetMessage> items = new ArrayList<IntranetMessage>();

		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				IntranetMessage item = new IntranetMessage();

				// Only direct children are read, and whitespace #text nodes match no name. Names
				// are compared exactly, so creatorid must be lower-case, while the other fields
				// carry the IntraMessage prefix or are named Destinataire.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					if (node.getNodeName().equals("IntraMessageId")) {
						item.setId(node.getTextContent());
					} else if (node.getNodeName().equals("IntraMessageMessage")) {
						item.setContent(node.getTextContent());
					} else if (node.getNodeName().equals("IntraMessageDate")) {
						// Only the date is converted, through getSOAPDateLong. This parser does no
						// numeric parsing, so any other field keeps its text exactly as received.
						item.setCreatedDate(getSOAPDateLong(node
								.getTextContent()));
					} else if (node.getNodeName()
							.equals("IntraMessageCreator")) {
						item.setCreatorName(node.getTextContent());
					} else if (node.getNodeName().equals("creatorid")) {
						item.setCreatorID(node.getTextContent());
					} else if (node.getNodeName().equals("IntraMessageFile")) {
						item.setFileUrl(node.getTextContent());
					} else if (node.getNodeName().equals("Destinataire")) {
						item.setDestinator(node.getTextContent());
					}

				}
				items.add(item);
			}
		}

		return items;
	}

	/**
	 * Post message to group
	 */
	public boolean postGroupMessage(String appCode, String messageID,
			String creatorID, String groupID, String language, String message,
			String filename, String filecode) {
		// IntranetGroupePostMessage

		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupePostMessage><tem:thecode>"
						+
						appCode
						+
						"</tem:thecode><tem:pereid>"
						+
						messageID
						+
						"</tem:pereid><tem:creatorid>"
						+
						creatorID
						+
						"</tem:creatorid><tem:groupeid>"
						+
						groupID
						+
						"</tem:groupeid><tem:lalangue>"
						+
						language
						+
						"</tem:lalangue><tem:message>"
						+
						escapeXml(message)
						+
						"</tem:message><tem:filename>"
						+
						escapeXml(filename)
						+
						"</tem:filename>" + "<tem:filecode>" +
						filecode +
						"</tem:filecode>" +
						"</tem:IntranetGroupePostMessage></soapenv:Body></soapenv:Envelope>";

		// IntranetGroupWSControl.postMessage builds this same IntranetGroupePostMessage envelope
		// with the same flag, but it takes language second, not after groupID. Moving a call
		// between the two methods therefore needs the arguments reordered.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_MESSAGE, content);
		return true;
	}
}
