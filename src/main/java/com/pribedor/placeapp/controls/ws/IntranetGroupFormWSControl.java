/*
 * Builds SOAP request envelopes for the intranet group forms service and passes each one to the
 * inherited fetch, together with a WebServiceCommunicator.WebServiceFlag that identifies the
 * operation. Separate parse methods turn reply XML into Form, FormQuestion, FormQuestionItem and
 * FormExchange objects, or into plain maps and lists. Request methods run string arguments through
 * escapeXml before concatenating them into the envelope, while numeric ids and flags are written
 * as they are. Every parser walks the child nodes of each result element and picks fields by
 * element name, so unknown children are ignored and missing ones leave the object's defaults. The
 * response id that the save methods take can be read from a reply's IntraFormRespId with
 * getResponseID.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupFormWSControl extends BaseWSControl {

	public IntranetGroupFormWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Returns null for null input rather than an empty string. Otherwise htmlEncode turns <, >, &,
	 * " and ' into entities, so a<b becomes a&lt;b and the value cannot open or close tags in the
	 * envelope.
	 */
	private static String escapeXml( String value )
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * The reply is not returned here. This method only builds the envelope and hands it to fetch,
	 * so the true result means just that the request was passed on.
	 */
	public boolean getFormList( String appCode, String groupID )
	{
		appCode = escapeXml(appCode);
		groupID = escapeXml(groupID);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
							"<soapenv:Header/>" +
							"<soapenv:Body>" +
							"<tem:IntranetGetFormList>" +
							"<tem:thecode>" + appCode + "</tem:thecode>" +
							"<tem:groupeid>" + groupID + "</tem:groupeid>" +
							"</tem:IntranetGetFormList>" +
							"</soapenv:Body>" +
							"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_LIST, content);
		
		return true;
	}
	
	/**
	 * Builds one Form per result element in document order. A null document gives an empty list,
	 * not null, so callers can iterate without a check.
	 */
	public static List<Form> getFormList( String xml )
	{
		List<Form> items = new ArrayList<Form>();
		Document doc = getDomElement(xml);
		
		if ( doc != null ) {
			NodeList results = doc.getElementsByTagName( "result" );
			for ( int i=0; i<results.getLength(); i++ )
			{
				// getChildNodes also returns whitespace text nodes. Their name is #text, which
				// matches no branch, so they are skipped.
				NodeList result = results.item( i ).getChildNodes();
				Form item = new Form();
				for ( int j=0; j<result.getLength(); j++ )
				{
					Node node = result.item( j );
					// Long.parseLong throws NumberFormatException on empty or non-numeric id text.
					// Nothing here catches it, so one bad id ends the whole parse.
					if ( node.getNodeName().equals("IntraFormId") )
						item.setId( Long.parseLong(node.getTextContent()) );
					
					else if ( node.getNodeName().equals("IntraFormTitle") )
						item.setTitle( node.getTextContent() );					
					
					else if ( node.getNodeName().equals("IntraFormIsEchange") )
						item.setEchange( "true".equals(node.getTextContent()) );
				}
				
				items.add(item);
			}
		} else
			return items;
			
		return items;
	}

	/**
	 * memberID is a long, so it is concatenated without escaping because its text holds only
	 * digits and an optional minus sign.
	 */
	public boolean getMyFormList( String appCode, String groupID, long memberID )
	{
		appCode = escapeXml(appCode);
		groupID = escapeXml(groupID);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
					     "<soapenv:Header/>" +
					     "<soapenv:Body>" +
					     "<tem:IntranetMyFormList>" +
					     "<tem:thecode>" + appCode + "</tem:thecode>" +
					     "<tem:groupeid>" + groupID + "</tem:groupeid>" +
					     "<tem:membreid>" + memberID + "</tem:membreid>" +
					     "</tem:IntranetMyFormList>" +
					     "</soapenv:Body>" +
					     "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MYFORM_LIST, content);
		
		return true;
	}
	
	/**
	 * Reads the same three fields as getFormList(String), plus the member's response id, response
	 * date and status. The date text goes through the inherited getSOAPDateLong.
	 */
	public static List<Form> getMyFormList( String xml )
	{
		List<Form> items = new ArrayList<Form>();
		Document doc = getDomElement(xml);
		
		if ( doc != null ) {
			NodeList results = doc.getElementsByTagName( "result" );
			for ( int i=0; i<results.getLength(); i++ )
			{
				NodeList result = results.item( i ).getChildNodes();
				Form item = new Form();
				for ( int j=0; j<result.getLength(); j++ )
				{
					Node node = result.item( j );
					if ( node.getNodeName().equals("IntraFormId") )
						item.setId( Long.parseLong(node.getTextContent()) );
					
					else if ( node.getNodeName().equals("IntraFormTitle") )
						item.setTitle( node.getTextContent() );					
					
					else if ( node.getNodeName().equals("IntraFormIsEchange") )
						item.setEchange( "true".equals(node.getTextContent()) );

					else if ( node.getNodeName().equals("IntraFormRespId") )
						item.setResponseId( node.getTextContent() );

					else if ( node.getNodeName().equals("IntraFormRespDate") )
						item.setResponseDate( getSOAPDateLong( node.getTextContent() ) );

					else if ( node.getNodeName().equals("IntraFormRespStatut") )
						item.setStatus( Integer.parseInt( node.getTextContent() ) );
				}
				
				items.add(item);
			}
		} else
			return items;
			
		return items;
	}
	
	/**
	 * Same envelope as getMyFormList except for the IntranetManageFormList operation and the
	 * INTRANET_GROUP_GET_MANAGEFORM_LIST flag.
	 */
	public boolean getManagerFormList( String appCode, String groupID, long memberID )
	{
		appCode = escapeXml(appCode);
		groupID = escapeXml(groupID);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
					     "<soapenv:Header/>" +
					     "<soapenv:Body>" +
					     "<tem:IntranetManageFormList>" +
					     "<tem:thecode>" + appCode + "</tem:thecode>" +
					     "<tem:groupeid>" + groupID + "</tem:groupeid>" +
					     "<tem:membreid>" + memberID + "</tem:membreid>" +
					     "</tem:IntranetManageFormList>" +
					     "</soapenv:Body>" +
					     "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MANAGEFORM_LIST, content);
		
		return true;
	}
	
	/**
	 * Asks for the questions of one form. Only appCode needs escaping, because formId is numeric.
	 */
	public boolean getFormQuestions( String appCode, long formId )
	{
		appCode = escapeXml(appCode);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
					     "<soapenv:Header/>" +
					     "<soapenv:Body>" +
					     "<tem:IntranetFormQuestion>" +
					     "<tem:thecode>" + appCode + "</tem:thecode>" +
					     "<tem:FormId>" + formId + "</tem:FormId>" +
					     "</tem:IntranetFormQuestion>" +
					     "</soapenv:Body>" +
					     "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION, content);
		
		return true;
	}
	
	/**
	 * formId, responseId and status are numeric and are written into the envelope as they are. The
	 * service sees status as plain decimal text, for example 2.
	 */
	public boolean closeForm( String appCode, long formId, long responseId, int status )
	{
		appCode = escapeXml(appCode);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			     "<soapenv:Header/>" +
			     "<soapenv:Body>" +
			     "<tem:IntranetFormClose>" +
			     "<tem:thecode>" + appCode + "</tem:thecode>" +
			     "<tem:formid>" + formId + "</tem:formid>" +
			     "<tem:ResponseId>" + responseId + "</tem:ResponseId>" +
			     "<tem:Statut>" + status + "</tem:Statut>" +
			     "</tem:IntranetFormClose>" +
			     "</soapenv:Body>" +
			     "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_FORM_CLOSE, content);
		
		return true;
	}

	/**
	 * Unlike the other requests, this envelope carries no app code, only the escaped question id.
	 */
	public boolean getFormQuestionItem( String questionId )
	{
		questionId = escapeXml(questionId);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
					     "<soapenv:Header/>" +
					     "<soapenv:Body>" +
					     "<tem:IntranetFormQuestionItem>" +
					     "<tem:questionId>" + questionId + "</tem:questionId>" +
					     "</tem:IntranetFormQuestionItem>" +
					     "</soapenv:Body>" +
					     "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION_ITEM, content);
		
		return true;
	}
	
	/**
	 * Returns null, not an empty list, when the XML cannot be turned into a document, so callers
	 * must check for both. Id and type stay as strings, so a non-numeric id cannot make this
	 * parser throw.
	 */
	public ArrayList<FormQuestion> parseFormQuestions( String xml )
	{
		ArrayList<FormQuestion> items = new ArrayList<FormQuestion>();
		Document doc = getDomElement(xml);

        if ( doc == null )
			return null;

		NodeList results = doc.getElementsByTagName( "result" );
		
		for ( int i=0; i<results.getLength(); i++ )
		{
			NodeList result = results.item( i ).getChildNodes();
			FormQuestion item = new FormQuestion();
			
			for ( int j=0; j<result.getLength(); j++ )
			{
				Node node = result.item( j );
				// Read once per child, before the name test. For whitespace nodes the text is read
				// and then discarded.
				String text = node.getTextContent();
				
				if ( node.getNodeName().equals("IntraFormQuestId") )
					item.setId( text );

				else if ( node.getNodeName().equals("IntraFormQuestTitle") )
					item.setTitle( text );

				else if ( node.getNodeName().equals("IntraFormQuestTypeId") )
					item.setType( text );
			}
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Builds one FormQuestionItem per result, with the item id and its display text. Returns null
	 * when there is no document.
	 */
	public ArrayList<FormQuestionItem> parseFormQuestionItems( String xml )
	{
		ArrayList<FormQuestionItem> items = new ArrayList<FormQuestionItem>();
		Document doc = getDomElement(xml);
			
		if ( doc == null )
			return null;

		NodeList results = doc.getElementsByTagName( "result" );
		for ( int i=0; i<results.getLength(); i++ )
		{
			NodeList result = results.item( i ).getChildNodes();
			FormQuestionItem item = new FormQuestionItem();
			for ( int j=0; j<result.getLength(); j++ )
			{
				Node node = result.item( j );
				String text = node.getTextContent();
				
				if ( node.getNodeName().equals("IntraFormQItemId") )
					item.setId( text );
				
				else if ( node.getNodeName().equals("IntraFormQItemText") )
					item.setValue( text );
			}
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Sends the form id and member id with the escaped app code. The response id needed by the
	 * later save calls is read from the reply with getResponseID.
	 */
	public boolean saveForm( String appCode, long formId, long memberID )
	{
		appCode = escapeXml(appCode);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
					     "<soapenv:Header/>" +
					     "<soapenv:Body>" +
					     "<tem:IntranetFormSave>" +
					     "<tem:thecode>" + appCode + "</tem:thecode>" +
					     "<tem:FormId>" + formId + "</tem:FormId>" +
					     "<tem:MemberId>" + memberID + "</tem:MemberId>" +
					     "</tem:IntranetFormSave>" +
					     "</soapenv:Body>" +
					     "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM, content);
		
		return true;
	}
	
	/**
	 * Scans results in document order and returns the text of the first IntraFormRespId child it
	 * meets, ending both loops at once. Returns null when there is no document or no such child.
	 */
	public static String getResponseID( String xml )
	{
		Document doc = getDomElement(xml);

		if ( doc != null ) {
			NodeList results = doc.getElementsByTagName( "result" );
			for ( int i=0; i<results.getLength(); i++ )
			{
				NodeList result = results.item( i ).getChildNodes();
				
				for ( int j=0; j<result.getLength(); j++ )
				{
					Node node = result.item( j );
					String text = node.getTextContent();

					if ( node.getNodeName().equals("IntraFormRespId") )
						return text;
				}
			}
		}
		return null;

	}
	
	public boolean saveFormText( String responseID, String questionID, String text )
	{
		responseID = escapeXml(responseID);
		questionID = escapeXml(questionID);
		// Free text is escaped so it cannot break or alter the SOAP envelope
		String escapedText = text == null ? null : TextUtils.htmlEncode(text);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormTextSave>" +
						 "<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
						 "<tem:QuestionId>" + questionID + "</tem:QuestionId>" +
						 "<tem:MyResponse>" + escapedText + "</tem:MyResponse>" +
						 "</tem:IntranetFormTextSave>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT, content);
		
		return true;
	}
	
	/**
	 * The lint suppression covers the locale-free SimpleDateFormat built below.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean saveFormDate( String responseID, String questionID, long timeStamp )
	{
		responseID = escapeXml(responseID);
		questionID = escapeXml(questionID);
		// A new formatter is created on every call, so no formatter instance is shared between
		// calls. It uses the default time zone. SS pads milliseconds to at least two digits
		// without cutting them, so 7 ms prints as 07 and 250 ms as 250.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZZZZZ");
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormDateSave>" +
						 "<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
						 "<tem:QuestionId>" + questionID + "</tem:QuestionId>" +
						 "<tem:MyResponse>" + simpleDateFormat.format(new Date(timeStamp)) + "</tem:MyResponse>" +
						 "</tem:IntranetFormDateSave>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE, content);
		
		return true;
	}

	/**
	 * Base64 text uses only letters, digits, +, / and =, none of which htmlEncode changes, so
	 * escaping leaves it as it was.
	 */
	public boolean saveFormFile( String responseID, String questionID, String fileName, String base64Code )
	{
		responseID = escapeXml(responseID);
		questionID = escapeXml(questionID);
		fileName = escapeXml(fileName);
		base64Code = escapeXml(base64Code);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormFileSave>" +
						 "<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
						 "<tem:QuestionId>" + questionID + "</tem:QuestionId>" +
						 "<tem:theFile>" + fileName + "</tem:theFile>" +
						 "<tem:thefilecode>" + base64Code + "</tem:thefilecode>" +
						 "</tem:IntranetFormFileSave>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE, content);
		
		return true;
	}

	/**
	 * Sends one chosen answer item per call. A question with several picked items needs one call
	 * for each.
	 */
	public boolean saveFormItem( String responseID, String answerID )
	{
		responseID = escapeXml(responseID);
		answerID = escapeXml(answerID);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormItemSave>" +
						 "<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
						 "<tem:ItemId>" + answerID + "</tem:ItemId>" +
						 "</tem:IntranetFormItemSave>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM, content);
		
		return true;
	}
	
	/**
	 * Writes ResponseId before FormId, and later parseFormResponseQuestions can turn the reply
	 * into saved answers keyed by question id.
	 */
	public boolean getFormResponseQuestions( String appCode, long formID, String responseID )
	{
		appCode = escapeXml(appCode);
		responseID = escapeXml(responseID);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormResponseListQuestion>" +
						 "<tem:thecode>" + appCode + "</tem:thecode>" +
						 "<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
						 "<tem:FormId>" + formID + "</tem:FormId>" +
						 "</tem:IntranetFormResponseListQuestion>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION, content);
		
		return true;
	}

	/**
	 * Maps each question id to its saved answer. The LinkedHashMap keeps result order, and a
	 * repeated question id overwrites the value but keeps its first position. No document gives an
	 * empty map.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Map<String, String> parseFormResponseQuestions( String xml )
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		Document doc = getDomElement(xml);
		
		if ( doc != null ) {
			// This pattern has no fractional seconds. A date that carries them, or any other
			// format, fails to parse and is read by getSOAPDateLong below, 0 when it is no date.
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
			NodeList results = doc.getElementsByTagName( "result" );
			for ( int i=0; i<results.getLength(); i++ )
			{
				NodeList result = results.item( i ).getChildNodes();
				// These locals are reset for every result, so a field missing from one result
				// cannot keep the value from the result before it.
				String questionID = null, questionResponseText = null, questionType = null;
				String answerID = null;
				long questionDate = 0;
				for ( int j=0; j<result.getLength(); j++ )
				{
					Node node = result.item( j );
					String text = node.getTextContent();
					
					if ( node.getNodeName().equals("IntraFormQuestId") )
						questionID = text;

					else if ( node.getNodeName().equals("IntraFormQuestTypeId") )
						questionType = text;

					else if ( node.getNodeName().equals("IntraFormRespText") )
						questionResponseText = text;

					else if ( node.getNodeName().equals("IntraFormQItemId") )
						answerID = text;

                    else if (node.getNodeName().equals("IntraFormRespDate")) {
                        try {
                            // Catching Exception also covers a missing or malformed date. In those
                            // cases the fallback conversion decides the value.
                            questionDate = formater.parse(text).getTime();
                        } catch (Exception e) {
                            questionDate = getSOAPDateLong(text);
                        }
                    }
				}

				// The question type decides which collected value is stored. A DT result with no
				// IntraFormRespDate child still stores "0", because questionDate starts at 0. A DL
				// or RB result whose item id is "0" stores nothing. A TX result with empty text is
				// skipped as well.
				if ( "TX".equals(questionType) || "UP".equals(questionType) ) {
					// Save Text and File Question Value
                    if (!TextUtils.isEmpty(questionResponseText))
					    map.put(questionID, questionResponseText);
				} else if ( "DT".equals(questionType) )
					// Save Date Question Value
					map.put(questionID, String.valueOf(questionDate));
				
				else if ( "DL".equals(questionType) || "RB".equals(questionType) ) {
					// Save DropDown and Radio Button Question Value
					if ( ! TextUtils.isEmpty(answerID) && ! answerID.equals("0") )
						map.put(questionID, answerID);
				}
			}
		}
		
		return map;
	}
	
	public boolean getFormResponseItems( String responseId, String questionId )
	{
		responseId = escapeXml(responseId);
		questionId = escapeXml(questionId);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormResponseListQuestionItem>" +
						 "<tem:QuestionId>" + questionId + "</tem:QuestionId>" +
						 "<tem:ResponseId>" + responseId + "</tem:ResponseId>" +
						 "</tem:IntranetFormResponseListQuestionItem>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS, content);
		
		return true;
	}

	public boolean getExchange( String appCode, String responseId )
	{
		appCode = escapeXml(appCode);
		responseId = escapeXml(responseId);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
						 "<soapenv:Header/>" +
						 "<soapenv:Body>" +
						 "<tem:IntranetFormExchangeList>" +
						 "<tem:thecode>" + appCode + "</tem:thecode>" +
						 "<tem:ResponseId>" + responseId + "</tem:ResponseId>" +
						 "</tem:IntranetFormExchangeList>" +
						 "</soapenv:Body>" +
						 "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE, content);
		
		return true;
	}

	/**
	 * Returns null when there is no document. Each exchange gets its id, date, client flag, file
	 * and text from the children with matching names.
	 */
	@SuppressLint("SimpleDateFormat")
	public List<FormExchange> parseFormExchange( String xml )
	{
		List<FormExchange> items = new ArrayList<FormExchange>();
		Document doc = getDomElement(xml);

        if( doc == null )
			return null;

		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		NodeList results = doc.getElementsByTagName( "result" );
		
		for ( int i=0; i<results.getLength(); i++ )
		{
			NodeList result = results.item( i ).getChildNodes();
			FormExchange item = new FormExchange();
			for ( int j=0; j<result.getLength(); j++ )
			{
				Node node = result.item( j );
				String text = node.getTextContent();
				
				// These are separate ifs rather than else-if, but since a node has one name at
				// most one branch matches.
				if ( node.getNodeName().equals("IntraFormExchId") )
					item.setId( text );
				
				if ( node.getNodeName().equals("IntraFormExchDate") )
				{
					// Only ParseException is caught here, for example for a date with fractional
					// seconds. It falls back to getSOAPDateLong, and the stack trace is printed.
					try {
						item.setDate( dateFormater.parse(text).getTime() );
					} catch (ParseException e) {
						item.setDate( getSOAPDateLong( text ));
						e.printStackTrace();
					}
				}

				if ( node.getNodeName().equals("AppIsClient") )
					item.setClient( "true".equalsIgnoreCase(text) );

				if ( node.getNodeName().equals("IntraFormExchFile") )
					item.setFile( text );

				if ( node.getNodeName().equals("IntraFormExchText") )
					item.setText( text );
			}
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Flattens the IntraFormQItemText values of all results into one list of strings, losing the
	 * grouping by result. Returns null when there is no document.
	 */
	public static ArrayList<String> parseFormResponseItems( String xml )
	{
		ArrayList<String> items = new ArrayList<String>();
		Document doc = getDomElement(xml);
			
		if ( doc == null )
			return null;

		NodeList results = doc.getElementsByTagName( "result" );
		for ( int i=0; i<results.getLength(); i++ )
		{
			NodeList result = results.item( i ).getChildNodes();
			for ( int j=0; j<result.getLength(); j++ )
			{
				Node node = result.item( j );
				String text = node.getTextContent();
				
				if ( node.getNodeName().equals("IntraFormQItemText") )
					items.add( text );
			}
		}
		
		return items;
	}
	
	/**
	 * Sends a message in the exchange of one response, with optional text and an attachment.
	 */
	public boolean saveFormExchange( String appCode, long formID, String responseID, boolean isClient, String text,
									 String fileName, String base64Code )
	{
		appCode = escapeXml(appCode);
		responseID = escapeXml(responseID);
		fileName = escapeXml(fileName);
		base64Code = escapeXml(base64Code);
		// Free text is escaped so it cannot break or alter the SOAP envelope
		String escapedText = text == null ? null : TextUtils.htmlEncode(text);
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
		 "<soapenv:Header/>" +
		 "<soapenv:Body>" +
		 "<tem:IntranetFormExchangeSave>" +
		 "<tem:thecode>" + appCode + "</tem:thecode>" +
		 "<tem:FormId>" + formID + "</tem:FormId>" +
		 "<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
		 "<tem:Isclient>" + (isClient ? "true" : "false") + "</tem:Isclient>" +
		 "<tem:thetext>" + escapedText + "</tem:thetext>" +
		 "<tem:thefile>" + fileName + "</tem:thefile>" +
		 "<tem:thefilecode>" + base64Code + "</tem:thefilecode>" +
		 "</tem:IntranetFormExchangeSave>" +
		 "</soapenv:Body>" +
		 "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_EXCHANGE, content);
		
		return true;
	}
}
