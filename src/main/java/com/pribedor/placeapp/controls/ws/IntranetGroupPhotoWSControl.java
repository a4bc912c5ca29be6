package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the envelopes for a group's albums, photos and their comments, and parses albums and
 * photos.
 */
public class IntranetGroupPhotoWSControl extends IntranetGroupFileWSControl {

	public IntranetGroupPhotoWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getAlbums(String appCode, String groupID) {
		return fetchForGroup(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT,
				"IntranetGroupeGetGalery", appCode, groupID);
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetGalery web service
	 *
	 * @return the albums, empty when the XML does not parse
	 */
	public static List<GroupDocumentCategory> getAlbums(String xml) {
		return parseCategories(xml, "IntraGaleryId", "IntraGaleryTitle");
	}

	/**
	 * All the group's photos, each carrying the album it is filed under.
	 */
	public boolean getPhotos(String appCode, String groupID) {
		return fetchForGroup(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO,
				"IntranetGroupeGetPicture", appCode, groupID);
	}

	/**
	 * One photo, for the home feeds' "ph" items. The reply is read with getPhoto.
	 */
	public boolean getPhotoDetail(String appCode, String photoID) {
		return fetchForFile(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL,
				"IntranetGroupeGetPictureAlone", "pictureid", appCode, photoID);
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetPicture and IntranetGroupeGetPictureAlone web
	 * services. Dates go through getSOAPDateLong, so an unreadable date gives 0.
	 *
	 * @return the photos, empty when the XML does not parse
	 */
	public static List<GroupPhoto> getPhoto(String xml) {
		List<GroupPhoto> items = new ArrayList<GroupPhoto>();

		for (NodeList result : getResults(xml)) {
			GroupPhoto item = new GroupPhoto();

			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);

				if (node.getNodeName().equals("IntraPictureId")) {
					item.setId(node.getTextContent());
				} else if (node.getNodeName().equals("IntraGaleryId")) {
					item.setCategoryId(node.getTextContent());
				} else if (node.getNodeName().equals("IntraPictureTitle")) {
					item.setName(node.getTextContent());
				} else if (node.getNodeName().equals("IntraPictureDesc")) {
					item.setPhotoDesc(node.getTextContent());
				} else if (node.getNodeName().equals("IntraPictureDate")) {
					item.setPhotoDate(getSOAPDateLong(node.getTextContent()));
				} else if (node.getNodeName().equals("IntraPictureCreator")) {
					item.setCreatorName(node.getTextContent());
				} else if (node.getNodeName().equals("IntraPictureFile")) {
					item.setPhotoUrl(node.getTextContent());
				}
			}
			items.add(item);
		}

		return items;
	}

	/**
	 * title, description and fileName are entity-escaped; fileCode is the image in Base64.
	 */
	public boolean postPhoto(String appCode, String groupID, String categoryID, long memberID,
			String title, String description, String language, String fileName, String fileCode) {
		return fetchFileAdd(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_PHOTO,
				"IntranetGroupePictureAdd", appCode, groupID, categoryID, memberID, title,
				description, language, fileName, fileCode);
	}

	@Override
	public boolean getComments(String appCode, String photoID) {
		return fetchForFile(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS,
				"IntranetGroupeGetPictureComment", "pictureid", appCode, photoID);
	}

	@Override
	public boolean postComment(String appCode, String photoID, String groupID, long memberID,
			String language, String message, String fileName, String fileCode) {
		return fetchCommentPost(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_PHOTO_POST_MESSAGE,
				"IntranetGroupePicturePostComment", "pictureid", appCode, photoID, groupID, memberID,
				language, message, fileName, fileCode);
	}
}
