package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What the group document and photo controls share. A group's files (documents, or photos) are
 * filed under categories (albums for photos), posted and commented through operations that differ
 * only in their names: the subclasses name them, this class builds their envelopes and parses the
 * categories and the comments.
 */
public abstract class IntranetGroupFileWSControl extends BaseWSControl {

	private static final String ENVELOPE_START =
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:";
	private static final String ENVELOPE_END = "></soapenv:Body></soapenv:Envelope>";

	protected IntranetGroupFileWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The file's comments, read with getComments(String).
	 */
	public abstract boolean getComments(String appCode, String fileID);

	/**
	 * message and fileName are entity-escaped. Without an attachment fileName and fileCode are
	 * empty.
	 */
	public abstract boolean postComment(String appCode, String fileID, String groupID, long memberID,
			String language, String message, String fileName, String fileCode);

	/**
	 * Escapes XML special characters so user text cannot alter the SOAP envelope.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Sends the operation with the body's elements inside it.
	 */
	private void fetchOperation(WebServiceCommunicator.WebServiceFlag flag, String operation,
			String body) {
		fetch(flag, ENVELOPE_START + operation + ">" + body + "</tem:" + operation + ENVELOPE_END);
	}

	/**
	 * A request for a whole group: its categories or its files.
	 */
	protected boolean fetchForGroup(WebServiceCommunicator.WebServiceFlag flag, String operation,
			String appCode, String groupID) {
		fetchOperation(flag, operation, "<tem:thecode>" + appCode + "</tem:thecode><tem:groupeid>" + groupID
				+ "</tem:groupeid>");
		return true;
	}

	/**
	 * A request for one file (or its comments), the file's id sent in the idElement element.
	 */
	protected boolean fetchForFile(WebServiceCommunicator.WebServiceFlag flag, String operation,
			String idElement, String appCode, String fileID) {
		fetchOperation(flag, operation, "<tem:thecode>" + appCode + "</tem:thecode><tem:" + idElement + ">"
				+ fileID + "</tem:" + idElement + ">");
		return true;
	}

	/**
	 * Posts a file. title, description and fileName are entity-escaped; fileCode is the file in
	 * Base64.
	 */
	protected boolean fetchFileAdd(WebServiceCommunicator.WebServiceFlag flag, String operation,
			String appCode, String groupID, String categoryID, long memberID, String title,
			String description, String language, String fileName, String fileCode) {
		fetchOperation(flag, operation, "<tem:thecode>"
				+ appCode
				+ "</tem:thecode><tem:groupeid>"
				+ groupID
				+ "</tem:groupeid><tem:catid>"
				+ categoryID
				+ "</tem:catid><tem:memberid>"
				+ memberID
				+ "</tem:memberid><tem:thetitle>"
				+ escapeXml(title)
				+ "</tem:thetitle><tem:thedesc>"
				+ escapeXml(description)
				+ "</tem:thedesc><tem:lalangue>"
				+ language
				+ "</tem:lalangue><tem:filename>"
				+ escapeXml(fileName)
				+ "</tem:filename><tem:filecode>"
				+ fileCode
				+ "</tem:filecode>");
		return true;
	}

	/**
	 * Posts a comment on a file, the file's id sent in the idElement element. message and
	 * fileName are entity-escaped.
	 */
	protected boolean fetchCommentPost(WebServiceCommunicator.WebServiceFlag flag, String operation,
			String idElement, String appCode, String fileID, String groupID, long memberID,
			String language, String message, String fileName, String fileCode) {
		fetchOperation(flag, operation, "<tem:thecode>"
				+ appCode
				+ "</tem:thecode><tem:" + idElement + ">"
				+ fileID
				+ "</tem:" + idElement + "><tem:groupeid>"
				+ groupID
				+ "</tem:groupeid><tem:creatorid>"
				+ memberID
				+ "</tem:creatorid><tem:lalangue>"
				+ language
				+ "</tem:lalangue><tem:message>"
				+ escapeXml(message)
				+ "</tem:message><tem:filename>"
				+ escapeXml(fileName)
				+ "</tem:filename><tem:filecode>"
				+ fileCode
				+ "</tem:filecode>");
		return true;
	}

	/**
	 * The child nodes of each result element of a reply.
	 *
	 * @return one list per result, none when the XML does not parse
	 */
	protected static List<NodeList> getResults(String xml) {
		List<NodeList> results = new ArrayList<NodeList>();
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("result");

			for (int i = 0; i < nodes.getLength(); i++) {
				results.add(nodes.item(i).getChildNodes());
			}
		}

		return results;
	}

	/**
	 * Parse the categories (or albums) of a group, their id and title read from the named
	 * elements.
	 *
	 * @return the categories, empty when the XML does not parse
	 */
	protected static List<GroupDocumentCategory> parseCategories(String xml, String idName,
			String titleName) {
		List<GroupDocumentCategory> items = new ArrayList<GroupDocumentCategory>();

		for (NodeList result : getResults(xml)) {
			GroupDocumentCategory item = new GroupDocumentCategory();

			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);

				if (node.getNodeName().equals(idName)) {
					item.setId(node.getTextContent());
				} else if (node.getNodeName().equals(titleName)) {
					item.setTitle(node.getTextContent());
				}
			}
			items.add(item);
		}

		return items;
	}

	/**
	 * Parse the XML content of the document and photo comment web services
	 *
	 * @return the comments, empty when the XML does not parse
	 */
	public static List<GroupDocumentComment> getComments(String xml) {
		List<GroupDocumentComment> items = new ArrayList<GroupDocumentComment>();

		for (NodeList result : getResults(xml)) {
			GroupDocumentComment item = new GroupDocumentComment();

			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);

				if (node.getNodeName().equals("IntraCommentCreator")) {
					item.setCreatorName(node.getTextContent());
				} else if (node.getNodeName().equals("IntraCommentMessage")) {
					item.setContent(node.getTextContent());
				} else if (node.getNodeName().equals("IntraCommentDate")) {
					item.setCreatedDate(getSOAPDateLong(node.getTextContent()));
				} else if (node.getNodeName().equals("IntraCommentFile")) {
					item.setFileUrl(node.getTextContent());
				}
			}
			items.add(item);
		}

		return items;
	}
}
