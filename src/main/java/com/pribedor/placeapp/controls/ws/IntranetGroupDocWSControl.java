package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the envelopes for a group's document categories, documents and their comments, and
 * parses their replies.
 */
public class IntranetGroupDocWSControl extends IntranetGroupFileWSControl {

	public IntranetGroupDocWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getCategories(String appCode, String groupID) {
		return fetchForGroup(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT,
				"IntranetGroupeGetDocCategory", appCode, groupID);
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetDocCategory web service
	 *
	 * @return the categories, empty when the XML does not parse
	 */
	public static List<GroupDocumentCategory> getCategories(String xml) {
		return parseCategories(xml, "IntraDocCatId", "IntraDocCatTitle");
	}

	/**
	 * All the group's documents, each carrying the category it is filed under.
	 */
	public boolean getDocuments(String appCode, String groupID) {
		return fetchForGroup(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC,
				"IntranetGroupeGetDoc", appCode, groupID);
	}

	/**
	 * One document, for the home feeds' "dc" items. The reply is read with getDocument.
	 */
	public boolean getDocumentDetail(String appCode, String docID) {
		return fetchForFile(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_DOC_DETAIL,
				"IntranetGroupeGetDocAlone", "docid", appCode, docID);
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetDoc and IntranetGroupeGetDocAlone web services.
	 * Dates go through getSOAPDateLong, so an unreadable date gives 0.
	 *
	 * @return the documents, empty when the XML does not parse
	 */
	public static List<GroupDocument> getDocument(String xml) {
		List<GroupDocument> items = new ArrayList<GroupDocument>();

		for (NodeList result : getResults(xml)) {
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

		return items;
	}

	/**
	 * title, description and fileName are entity-escaped; fileCode is the file in Base64.
	 */
	public boolean postDocument(String appCode, String groupID, String categoryID, long memberID,
			String title, String description, String language, String fileName, String fileCode) {
		return fetchFileAdd(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_DOC,
				"IntranetGroupeDocAdd", appCode, groupID, categoryID, memberID, title, description,
				language, fileName, fileCode);
	}

	@Override
	public boolean getComments(String appCode, String docID) {
		return fetchForFile(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT,
				"IntranetGroupeGetDocComment", "docid", appCode, docID);
	}

	@Override
	public boolean postComment(String appCode, String docID, String groupID, long memberID,
			String language, String message, String fileName, String fileCode) {
		return fetchCommentPost(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_POST_DOC_COMMENT,
				"IntranetGroupeDocPostComment", "docid", appCode, docID, groupID, memberID, language,
				message, fileName, fileCode);
	}
}
