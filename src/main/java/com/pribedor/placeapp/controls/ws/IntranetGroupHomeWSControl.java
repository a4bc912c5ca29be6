/*
 * Requests a page of a group's home feed and parses the reply into IntranetHome entries. The
 * request overload escapes the app code, adds the numeric group id and begin/end bounds to a SOAP
 * envelope, and passes it to the inherited fetch under the INTRANET_GROUP_HOME flag. The static
 * overload reads the children of each result element by name, one entry per result.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupHomeWSControl extends BaseWSControl {

	public IntranetGroupHomeWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}
	
	/**
	 * begin and end are sent exactly as given, with no check that begin is below end. Paging is
	 * left to the service, and the method returns true once the request is handed to fetch.
	 */
	public boolean getGroupHome( String appCode, long groupID, int begin, int end )
	{
		appCode = appCode == null ? null : TextUtils.htmlEncode(appCode);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
						"xmlns:tem=\"http://tempuri.org/\">" +
						"<soapenv:Header/>" +
						"<soapenv:Body>" +
						"<tem:IntranetGroupGetContent>" +
						"<tem:thecode>" + appCode + "</tem:thecode>" +
						"<tem:groupeid>" + groupID + "</tem:groupeid>" +
						"<tem:thebegin>" + begin + "</tem:thebegin>" +
						"<tem:theend>" + end + "</tem:theend>" +
						"</tem:IntranetGroupGetContent>" +
						"</soapenv:Body>" +
						"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME, content);
		
		return true;
	}
	
	/**
	 * A null document gives an empty list. Ids are kept as strings, so only the date conversion
	 * can depend on the text's format.
	 */
	public static List<IntranetHome> getGroupHome( String xml )
	{
		List<IntranetHome> items = new ArrayList<IntranetHome>();
		Document doc = getDomElement(xml);
		
		if ( doc != null ) {
			NodeList results = doc.getElementsByTagName( "result" );
			for ( int i=0; i<results.getLength(); i++ )
			{
				NodeList result = results.item( i ).getChildNodes();
				IntranetHome item = new IntranetHome();
				for ( int j=0; j<result.getLength(); j++ )
				{
					Node node = result.item( j );
					if ( node.getNodeName().equals("IntraHomeCurrentId") )
						item.setHomeID( node.getTextContent() );
					
					else if ( node.getNodeName().equals("IntraGroupeId") )
						item.setGroupID( node.getTextContent() );
					
					else if ( node.getNodeName().equals("IntraHomeAdmin") )
						item.setHomeAdmin( Boolean.parseBoolean(node.getTextContent()) );
					
					else if ( node.getNodeName().equals("IntraHomeType") )
						item.setType( node.getTextContent() );
					
					else if ( node.getNodeName().equals("IntraHomeDate") )
						item.setDate( getSOAPDateLong(node.getTextContent()) );
					
					else if ( node.getNodeName().equals("IntraHomeTitle") )
						item.setTitle( node.getTextContent() );
					
					else if ( node.getNodeName().equals("IntraHomeDesc") )
						item.setDesc( node.getTextContent() );
					
					else if ( node.getNodeName().equals("IntraHomePhoto") )
						item.setUrlPhoto( node.getTextContent() );
				}
				
				items.add(item);
			}
		} else
			return items;
			
		return items;
	}
}
