package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the envelopes for a group's document categories, documents and their comments, and
 * parses their replies. The comment parser serves the photo comments too.
 */
public class IntranetGroupDocWSControl extends BaseWSControl {

	public IntranetGroupDocWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Escapes XML special characters so user text cannot alter the SOAP envelope.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	public boolean getCategories(String appCode, String groupID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetDocCategory><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:groupeid>"
						+ groupID
						+ "</tem:groupeid></tem:IntranetGroupeGetDocCategory></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT, content);
		return true;
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetDocCategory web service
	 *
	 * @return the categories, empty when the XML does not parse
	 */
	public static List<GroupDocumentCategory> getCategories(String xml) {
		List<GroupDocumentCategory> items = new ArrayList<GroupDocumentCategory>();
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				GroupDocumentCategory item = new GroupDocumentCategory();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					if (node.getNodeName().equals("IntraDocCatId")) {
						item.setId(node.getTextContent());
					} else if (node.getNodeName().equals("IntraDocCatTitle")) {
						item.setTitle(node.getTextContent());
					}
				}
				items.add(item);
			}
		}

		return items;
	}

	/**
	 * All the group's documents, each carrying the category it is filed under.
	 */
	public boolean getDocuments(String appCode, String groupID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetDoc><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:groupeid>"
						+ groupID
						+ "</tem:groupeid></tem:IntranetGroupeGetDoc></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC, content);
		return true;
	}

	/**
	 * One document, for the home feeds' "dc" items. The reply is read with getDocument.
	 */
	public boolean getDocumentDetail(String appCode, String docID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetDocAlone><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:docid>"
						+ docID
						+ "</tem:docid></tem:IntranetGroupeGetDocAlone></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL, content);
		return true;
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetDoc and IntranetGroupeGetDocAlone web services.
	 * Dates go through getSOAPDateLong, so an unreadable date gives 0.
	 *
	 * @return the documents, empty when the XML does not parse
	 */
	public static List<GroupDocument> getDocument(String xml) {
		List<GroupDocument> items = new ArrayList<GroupDocument>();
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				GroupDocument item = new GroupDocument();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					if (node.getNodeName().equals("IntraDocId")) {
						item.setId(node.getTextContent());
					} else if (node.getNodeName().equals("IntraDocCatId")) {
						item.setCategoryId(node.getTextContent());
					} else if (node.getNodeName().equals("IntraDocTitle")) {
						item.setName(node.getTextContent());
					} else if (node.getNodeName().equals("IntraDocDesc")) {
						item.setDescription(node.getTextContent());
					} else if (node.getNodeName().equals("IntraDocDate")) {
						item.setCreatedDate(getSOAPDateLong(node.getTextContent()));
					} else if (node.getNodeName().equals("IntraDocCreator")) {
						item.setCreatorName(node.getTextContent());
					} else if (node.getNodeName().equals("IntraDocFile")) {
						item.setFileUrl(node.getTextContent());
					}
				}
				items.add(item);
			}
		}

		return items;
	}

	/**
	 * title, description and fileName are entity-escaped; fileCode is the file in Base64.
	 */
	public boolean postDocument(String appCode, String groupID, String categoryID, long memberID,
			String title, String description, String language, String fileName, String fileCode) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeDocAdd><tem:thecode>"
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
						+ "</tem:filecode></tem:IntranetGroupeDocAdd></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_DOC, content);
		return true;
	}

	public boolean getComments(String appCode, String docID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetDocComment><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:docid>"
						+ docID
						+ "</tem:docid></tem:IntranetGroupeGetDocComment></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT, content);
		return true;
	}

	/**
	 * Parse the XML content of the document and photo comment web services
	 *
	 * @return the comments, empty when the XML does not parse
	 */
	public static List<GroupDocumentComment> getComments(String xml) {
		List<GroupDocumentComment> items = new ArrayList<GroupDocumentComment>();
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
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
		}

		return items;
	}

	/**
	 * message and fileName are entity-escaped. Without an attachment fileName and fileCode are
	 * empty.
	 */
	public boolean postComment(String appCode, String docID, String groupID, long memberID,
			String language, String message, String fileName, String fileCode) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeDocPostComment><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:docid>"
						+ docID
						+ "</tem:docid><tem:groupeid>"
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
						+ "</tem:filecode></tem:IntranetGroupeDocPostComment></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_DOC_COMMENT, content);
		return true;
	}
}
