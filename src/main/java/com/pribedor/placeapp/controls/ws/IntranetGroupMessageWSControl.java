package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

/**
 * Requests and parses the paged messages of an intranet group (comments excluded).
 */
public class IntranetGroupMessageWSControl extends BaseWSControl {

	public IntranetGroupMessageWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public boolean getGroupMessage(String appCode, String groupID, int begin, int end) {
		appCode = appCode == null ? null : TextUtils.htmlEncode(appCode);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
						"xmlns:tem=\"http://tempuri.org/\">" +
						"<soapenv:Header/>" +
						"<soapenv:Body>" +
						"<tem:IntranetGroupeGetMessage>" +
						"<tem:thecode>" + appCode + "</tem:thecode>" +
						"<tem:groupeid>" + groupID + "</tem:groupeid>" +
						"<tem:thebegin>" + begin + "</tem:thebegin>" +
						"<tem:theend>" + end + "</tem:theend>" +
						"</tem:IntranetGroupeGetMessage>" +
						"</soapenv:Body>" +
						"</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MESSAGE, content);

		return true;
	}

	/**
	 * Group messages come back with the elements of the intranet messages, so they are read the
	 * same way.
	 */
	public static List<IntranetMessage> getMessages(String xml) {
		return IntranetMessageWSControl.getMessages(xml);
	}
}
