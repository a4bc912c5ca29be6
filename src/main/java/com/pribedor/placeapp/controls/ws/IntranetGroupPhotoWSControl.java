package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the envelopes for a group's albums, photos and their comments, and parses albums and
 * photos. Comment replies are read with IntranetGroupDocWSControl.getComments.
 */
public class IntranetGroupPhotoWSControl extends BaseWSControl {

	public IntranetGroupPhotoWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Escapes XML special characters so user text cannot alter the SOAP envelope.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	public boolean getAlbums(String appCode, String groupID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetGalery><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:groupeid>"
						+ groupID
						+ "</tem:groupeid></tem:IntranetGroupeGetGalery></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT, content);
		return true;
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetGalery web service
	 *
	 * @return the albums, empty when the XML does not parse
	 */
	public static List<GroupDocumentCategory> getAlbums(String xml) {
		List<GroupDocumentCategory> items = new ArrayList<GroupDocumentCategory>();
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				GroupDocumentCategory item = new GroupDocumentCategory();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);

					if (node.getNodeName().equals("IntraGaleryId")) {
						item.setId(node.getTextContent());
					} else if (node.getNodeName().equals("IntraGaleryTitle")) {
						item.setTitle(node.getTextContent());
					}
				}
				items.add(item);
			}
		}

		return items;
	}

	/**
	 * All the group's photos, each carrying the album it is filed under.
	 */
	public boolean getPhotos(String appCode, String groupID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetPicture><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:groupeid>"
						+ groupID
						+ "</tem:groupeid></tem:IntranetGroupeGetPicture></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO, content);
		return true;
	}

	/**
	 * One photo, for the home feeds' "ph" items. The reply is read with getPhoto.
	 */
	public boolean getPhotoDetail(String appCode, String photoID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetPictureAlone><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:pictureid>"
						+ photoID
						+ "</tem:pictureid></tem:IntranetGroupeGetPictureAlone></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_PHOTO_DETAIL, content);
		return true;
	}

	/**
	 * Parse the XML content of the IntranetGroupeGetPicture and IntranetGroupeGetPictureAlone web
	 * services. Dates go through getSOAPDateLong, so an unreadable date gives 0.
	 *
	 * @return the photos, empty when the XML does not parse
	 */
	public static List<GroupPhoto> getPhoto(String xml) {
		List<GroupPhoto> items = new ArrayList<GroupPhoto>();
		Document doc = getDomElement(xml);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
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
		}

		return items;
	}

	/**
	 * title, description and fileName are entity-escaped; fileCode is the image in Base64.
	 */
	public boolean postPhoto(String appCode, String groupID, String categoryID, long memberID,
			String title, String description, String language, String fileName, String fileCode) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupePictureAdd><tem:thecode>"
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
						+ "</tem:filecode></tem:IntranetGroupePictureAdd></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_ADD_PHOTO, content);
		return true;
	}

	public boolean getComments(String appCode, String photoID) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupeGetPictureComment><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:pictureid>"
						+ photoID
						+ "</tem:pictureid></tem:IntranetGroupeGetPictureComment></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_PHOTO_COMMENTS, content);
		return true;
	}

	/**
	 * message and fileName are entity-escaped. Without an attachment fileName and fileCode are
	 * empty.
	 */
	public boolean postComment(String appCode, String photoID, String groupID, long memberID,
			String language, String message, String fileName, String fileCode) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header/><soapenv:Body><tem:IntranetGroupePicturePostComment><tem:thecode>"
						+ appCode
						+ "</tem:thecode><tem:pictureid>"
						+ photoID
						+ "</tem:pictureid><tem:groupeid>"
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
						+ "</tem:filecode></tem:IntranetGroupePicturePostComment></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_PHOTO_POST_MESSAGE, content);
		return true;
	}
}
