/*
 * Builds SOAP envelopes for an intranet group's surveys and forms, each handed to fetch with a
 * WebServiceFlag naming the call, and reads the XML replies into Form, FormQuestion,
 * FormQuestionItem, FormExchange, string or pair lists. Every parser follows one scheme:
 * getDomElement turns the reply into a DOM, each element named result is one record, and that
 * record's child elements are matched by name, unknown names being ignored. When getDomElement
 * returns null, some parsers give an empty collection and others give null. getResponseID pulls an
 * IntraFormRespId from a reply, and the answer-saving, response-listing and exchange methods take
 * a response id as their key. The class holds no fields, so calls share no state beyond what the
 * base class keeps.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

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

public class IntranetGroupSurveyWSControl extends BaseWSControl {

	//*****CONSTRUCTORS*****//

	public IntranetGroupSurveyWSControl(Context cxt, WebServiceCommunicatorListener lsn) {

		// The context and listener go straight to BaseWSControl; each request below builds its
		// envelope from its own arguments alone.
		super(cxt, lsn);
	}

	// Escapes free text so it cannot break the SOAP envelope; null stays null.
	private static String escapeXml(String value) {

		// TextUtils.htmlEncode replaces the markup characters with entities, so a text such as
		// a<b&c is sent as a&lt;b&amp;c and stays inside its element.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:PlaceAppReportResponseText>
		         <tem:thecode>string</tem:thecode>
		         <tem:QuestionId>string</tem:QuestionId>
		      </tem:PlaceAppReportResponseText>
		   </soapenv:Body>
		</soapenv:Envelope>
	*/

	/**
	 * Asks the text answers given to a question; the reply is read by parseReportText.
	 */
	public boolean getReportText(String appCode, String questionId) {

		// appCode and questionId are inserted as given, without escapeXml.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:PlaceAppReportResponseText>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:QuestionId>" + questionId + "</tem:QuestionId>" +
			   					"</tem:PlaceAppReportResponseText>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_TEXT, params);
		
		// The result is true on every path, whatever fetch does, so it carries no success
		// information.
		return true;
	}
	
	public static ArrayList<String> parseReportText(String xml) {

		// A null document gives an empty list, never null.
		Document doc = getDomElement(xml);
		ArrayList<String> reports = new ArrayList<>();
		
		if(doc == null)
			return reports;
		
        // getElementsByTagName finds result elements at any depth, in document order, so one reply
        // can hold any number of records.
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        
        try {
			
            for (int i = 0; i < count; i++) {
                
                // Only the first child's text is taken; a result with no child makes getFirstChild
                // null, the exception is caught, and the list returned holds just the entries read
                // before it.
                reports.add(results.item(i).getFirstChild().getTextContent());
            }
        } catch (Exception e) {
        	
            e.printStackTrace();
        }
        
        return reports;		
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:IntranetGroupeResultList>
		         <tem:thecode>string</tem:thecode>
		         <tem:groupeid>string</tem:groupeid>
		      </tem:IntranetGroupeResultList>
		   </soapenv:Body>
		</soapenv:Envelope>
	*/
	
	public boolean getSurveyList(String appCode, String groupID) {

		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetGroupeResultList>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:groupeid>" + groupID + "</tem:groupeid>" +
			   					"</tem:IntranetGroupeResultList>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		// The flag tells the reply apart from getMySurveyList's; both replies use the IntraFormId
		// and IntraFormTitle fields.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_LIST, params);
		
		return true;
	}

	/**
	 * Overload of the request method with the same name; this static one takes the reply text and
	 * returns one Form for each result element.
	 */
	public static List<Form> getSurveyList(String xml) {

		Document doc = getDomElement(xml);
		List<Form> items = new ArrayList<>();
		
		if(doc == null)
			return items;
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        
        for (int i = 0; i < count; i++) {
        	
             // Child nodes include any whitespace text between elements; those nodes are named
             // #text and match none of the branches.
             NodeList result = results.item(i).getChildNodes();
             Form item = new Form();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);              
                 // getTextContent joins the text of all descendants, so a field with nested markup
                 // yields its flattened text.
                 String nodeValue = node.getTextContent();

            	 if(node.getNodeName().equals("IntraFormId")) {
            		 
            		 // The id must be a decimal long; any other text throws NumberFormatException
            		 // out of this method, since nothing here catches it.
            		 item.setId(Long.parseLong(nodeValue));
            	 }
            	 else if(node.getNodeName().equals("IntraFormTitle")) {

            		 item.setTitle(nodeValue);
            	 }
             }

             // A Form is added for every result, even one holding neither id nor title.
             items.add(item);
        }
        
        return items;
	}
	
	public boolean getMySurveyList(String appCode, String groupID, String memberID) {

		// Unlike getSurveyList, this call also sends memberID to narrow the list to one member.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetGroupeGetSurveyList>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:groupeid>" + groupID + "</tem:groupeid>" +
			   						"<tem:memberid>" + memberID + "</tem:memberid>" +
			   					"</tem:IntranetGroupeGetSurveyList>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MY_SURVEY_LIST, params);
		
		return true;
	}
	
	/**
	 * Same reading as getSurveyList(String): IntraFormId must parse as a long and every result
	 * yields one Form.
	 */
	public static List<Form> getMySurveyLists(String xml) {

		Document doc = getDomElement(xml);
		List<Form> items = new ArrayList<>();
		
		if(doc == null)
			return items;
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();

        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             Form item = new Form();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);
            	 
                 String nodeValue = node.getTextContent();

            	 if(node.getNodeName().equals("IntraFormId")) {
            		 
            		 item.setId(Long.parseLong(nodeValue));
            	 }
            	 else if(node.getNodeName().equals("IntraFormTitle")) {
            		 
            		 item.setTitle(nodeValue);
            	 }
             }
             
             items.add(item);
        }

        return items;
	}
	
	public boolean getSurveyQuestions(String appCode, String groupID, long survey) {

		// The survey id is a long and is written in decimal; the group id is inserted as given.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetGroupeSurveyGetQuestion>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:groupeid>" + groupID + "</tem:groupeid>" +
			   						"<tem:survey>" + survey + "</tem:survey>" +
			   					"</tem:IntranetGroupeSurveyGetQuestion>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION, params);
		
		return true;
	}
	
	public boolean getSurveyQuestionItem(String appCode, String groupID, String questionId) {
		
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetGroupeSurveyGetItem>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:groupeid>" + groupID + "</tem:groupeid>" +
			   						"<tem:question>" + questionId + "</tem:question>" +
			   					"</tem:IntranetGroupeSurveyGetItem>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM, params);
		
		return true;
	}
	
	/**
	 * Returns null, not an empty list, when the reply cannot be parsed, so callers must check for
	 * null before use.
	 */
	public ArrayList<FormQuestion> parseSurveyQuestions(String xml) {

		Document doc = getDomElement(xml);
		ArrayList<FormQuestion> items = new ArrayList<>();
		
		if(doc == null) {
			
			return null;
		}
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        
        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             FormQuestion item = new FormQuestion();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);
            	 
                 String nodeValue = node.getTextContent();

            	 if(node.getNodeName().equals("IntraFormQuestId")) {
            		 
            		 // Id, type and order are kept as the raw strings from the reply; nothing here
            		 // sorts by order or checks the type.
            		 item.setId(nodeValue);
            	 }
            	 else if(node.getNodeName().equals("IntraFormQuestTitle")) {
            		 
            		 item.setTitle(nodeValue);
            	 }
            	 else if(node.getNodeName().equals("IntraFormQuestTypeId")) {
            		 
            		 item.setType(nodeValue);
            	 }
            	 else if(node.getNodeName().equals("IntraFormQuestOrder")) {
            		 
            		 // IntraFormQuestOrder is stored as text, so sorting by it compares strings
            		 // unless FormQuestion converts it.
            		 item.setOrder(nodeValue);
            	 }
             }
             
             items.add(item);
        }
        
        return items;
	}
	
	/**
	 * Reads the choices of one question, the reply to getSurveyQuestionItem; a null document gives
	 * null.
	 */
	public ArrayList<FormQuestionItem> parseSurveyQuestionItems(String xml) {

		Document doc = getDomElement(xml);
		ArrayList<FormQuestionItem> items = new ArrayList<>();
		
		if(doc == null) {
			
			return null;
		}
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        
        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             FormQuestionItem item = new FormQuestionItem();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);
            	 
                 String nodeValue = node.getTextContent();

            	 // Each choice keeps its text as value and its item id as id; a result missing
            	 // either field leaves that setter uncalled.
            	 if(node.getNodeName().equals("IntraFormQItemText")) {
            		 
            		 item.setValue(nodeValue);
            	 }
            	 else if(node.getNodeName().equals("IntraFormQItemId")) {
            		 
            		 item.setId(nodeValue);
            	 }
             }
             
             items.add(item);
        }
        
        return items;
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:PlaceAppReportResponseItem>
		         <tem:thecode>string</tem:thecode>
		         <tem:QuestionId>string</tem:QuestionId>
		      </tem:PlaceAppReportResponseItem>
		   </soapenv:Body>
		</soapenv:Envelope>
	*/

	/**
	 * Asks how many times each choice of a question was picked; the reply is read by
	 * parseSurveyQuestionReport.
	 */
	public boolean getSurveyQuestionReport(String appCode, String questionId) {

		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:PlaceAppReportResponseItem>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:QuestionId>" + questionId + "</tem:QuestionId>" +
			   					"</tem:PlaceAppReportResponseItem>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_ITEM, params);
		
		return true;
	}
	
	/**
	 * Turns each result into a pair of choice text and pick count, for example IntraFormQItemText
	 * Yes with nb 3 gives the pair (Yes, 3).
	 */
	public static ArrayList<Pair<String, Integer>> parseSurveyQuestionReport(String xml) {

		Document doc = getDomElement(xml);
		ArrayList<Pair<String, Integer>> items = new ArrayList<>();
		
		if(doc == null) {
			
			return null;
		}
		
        NodeList results = doc.getElementsByTagName("result");
        int count = results.getLength();
        
        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             
             // Defaults for a result without these fields: an empty text and a count of 0.
             String value = "";
             int nb = 0;
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);
            	 
                 String nodeValue = node.getTextContent();

            	 if(node.getNodeName().equals("IntraFormQItemText")) {
            		 
            		 value = nodeValue;
            	 }
            	 else if(node.getNodeName().equals("nb")) {
            		 
            		 // A count that is not a decimal int throws NumberFormatException out of this
            		 // method.
            		 nb = Integer.parseInt(nodeValue);
            	 }
             }
             
             items.add(new Pair<>(value, nb));
        }
        
        return items;
	}
	
	//*****SAVE FORM*****//

	public boolean saveForm(String appCode, long formId, long memberID) {

		// formId and memberID are longs written in decimal; the reply can be read with
		// getResponseID.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormSave>" +
			   						"<tem:thecode>" + appCode + "</tem:thecode>" +
			   						"<tem:FormId>" + formId + "</tem:FormId>" +
			   						"<tem:MemberId>" + memberID + "</tem:MemberId>" +
			   					"</tem:IntranetFormSave>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM, params);
		
		return true;
	}
	
	public static String getResponseID(String xml) {

		// A null document gives null, the same as a reply with no IntraFormRespId.
		Document doc = getDomElement(xml);
		
		if(doc == null)
			return null;
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        
        for (int i = 0; i < count; i++) {
        	
             // Records are scanned in document order across all results.
             NodeList result = results.item(i).getChildNodes();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);              
                 String nodeValue = node.getTextContent();

            	 if(node.getNodeName().equals("IntraFormRespId")) {

            		 // The first IntraFormRespId found wins; later records are not examined.
            		 return nodeValue;
            	 }
             }
        }
        return null;
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:IntranetFormTextSave>
		         <tem:ResponseId>string</tem:ResponseId>
		         <tem:QuestionId>string</tem:QuestionId>
		         <tem:MyResponse>string</tem:MyResponse>
		      </tem:IntranetFormTextSave>
		   </soapenv:Body>
		</soapenv:Envelope>
	 */
	
	//*****SAVE FORM TEXT*****//

	public boolean saveFormText(String responseID, String questionID, String text) {

		// Only the free text goes through escapeXml; a null text stays null and string
		// concatenation writes it as the letters null.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormTextSave>" +
			   						"<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
			   						"<tem:QuestionId>" + questionID + "</tem:QuestionId>" +
			   						"<tem:MyResponse>" + escapeXml(text) + "</tem:MyResponse>" +
			   					"</tem:IntranetFormTextSave>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT, params);
		
		return true;
	}
	
	/*
	<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
	   <soapenv:Header/>
	   <soapenv:Body>
	      <tem:IntranetFormDateSave>
	         <tem:ResponseId>string</tem:ResponseId>
	         <tem:QuestionId>string</tem:QuestionId>
	         <tem:MyResponse>dateTime</tem:MyResponse>
	      </tem:IntranetFormDateSave>
	   </soapenv:Body>
	</soapenv:Envelope>
	 */
	
	@SuppressLint("SimpleDateFormat") 
	public boolean saveFormDate(String responseID, String questionID, long timeStamp) {

		// The timestamp is formatted in the device's default time zone; SS prints milliseconds
		// with at least two digits, so 5 ms shows as 05 and 123 ms as 123, followed by the zone
		// offset.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormDateSave>" +
			   						"<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
			   						"<tem:QuestionId>" + questionID + "</tem:QuestionId>" +
			   						"<tem:MyResponse>" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZZZZZ").format(new Date(timeStamp)) + "</tem:MyResponse>" +
			   					"</tem:IntranetFormDateSave>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE, params);
		
		return true;
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:IntranetFormFileSave>
		         <tem:ResponseId>string</tem:ResponseId>
		         <tem:QuestionId>string</tem:QuestionId>
		         <tem:theFile>string</tem:theFile>
		         <tem:thefilecode>base64Binary</tem:thefilecode>
		      </tem:IntranetFormFileSave>
		   </soapenv:Body>
		</soapenv:Envelope>
	*/
	
	//*****SAVE FORM FILE*****//

	public boolean saveFormFile(String responseID, String questionID, String fileName, String base64Code) {

		// The file name is escaped, while base64Code is inserted as given; base64 text uses no XML
		// markup characters.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormFileSave>" +
			   						"<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
			   						"<tem:QuestionId>" + questionID + "</tem:QuestionId>" +
			   						"<tem:theFile>" + escapeXml(fileName) + "</tem:theFile>" +
			   						"<tem:thefilecode>" + base64Code + "</tem:thefilecode>" +
			   					"</tem:IntranetFormFileSave>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE, params);
		
		return true;
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:IntranetFormItemSave>
		         <tem:ResponseId>string</tem:ResponseId>
		         <tem:ItemId>string</tem:ItemId>
		      </tem:IntranetFormItemSave>
		   </soapenv:Body>
		</soapenv:Envelope>
	*/
	
	//*****SAVE FORM ITEM*****//

	public boolean saveFormItem(String responseID, String answerID) {

		// answerID is the chosen item's id and is sent as ItemId; no question id is sent for this
		// kind of answer.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormItemSave>" +
			   						"<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
			   						"<tem:ItemId>" + answerID + "</tem:ItemId>" +
			   					"</tem:IntranetFormItemSave>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM, params);
		
		return true;
	}
	
	/*
		<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:tem="http://tempuri.org/">
		   <soapenv:Header/>
		   <soapenv:Body>
		      <tem:IntranetFormResponseListQuestion>
		         <tem:ResponseId>string</tem:ResponseId>
		         <tem:FormId>string</tem:FormId>
		      </tem:IntranetFormResponseListQuestion>
		   </soapenv:Body>
		</soapenv:Envelope>
	*/

	//*****GET FORM RESPONSE QUESTIONS*****//

	public boolean getFormResponseQuestions(long formID, String responseID) {

		// The envelope puts ResponseId before FormId, the reverse of the parameter order; formID
		// is written in decimal.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormResponseListQuestion>" +
			   						"<tem:ResponseId>" + responseID + "</tem:ResponseId>" +
			   						"<tem:FormId>" + formID + "</tem:FormId>" +
			   					"</tem:IntranetFormResponseListQuestion>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION, params);
		
		return true;
	}
	
	@SuppressLint("SimpleDateFormat") 
	public static Map<String, String> parseFormResponseQuestions(String xml) {

		Document doc = getDomElement(xml);
		// LinkedHashMap keeps result order; if two results carry the same question id, the later
		// value replaces the earlier one but the key keeps its first position.
		Map<String, String> map = new LinkedHashMap<>();
		
		if(doc == null)
			return map;
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        // This pattern expects no fractional seconds before the offset. Any other shape goes to
        // getSOAPDateLong in the catch below.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        
        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             
             // A result with no IntraFormQuestTypeId leaves questionType null, matches no branch,
             // and adds nothing to the map.
             String questionType = null;
             String questionID = null;
             String questionResponseText = null;
             String answerID = null;
             // Stays 0 when no IntraFormRespDate element is present, which the DT branch below
             // then stores as "0".
             long questionDate = 0;
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);
            	 
                 String nodeValue = node.getTextContent();
            	 
            	 if(node.getNodeName().equals("IntraFormQuestId")) {
            		 
            		 questionID = nodeValue;
            	 }
            	 else if(node.getNodeName().equals("IntraFormQuestTypeId")) {
            		 
            		 questionType = nodeValue;
            	 }
            	 else if(node.getNodeName().equals("IntraFormRespText")) {
            		 
            		 questionResponseText = nodeValue;
            	 }
            	 else if(node.getNodeName().equals("IntraFormQItemId")) {
            		 
            		 answerID = nodeValue;
            	 }
            	 else if(node.getNodeName().equals("IntraFormRespDate")) {

            		try {

            			questionDate = formater.parse(nodeValue).getTime();
            		} 
            		catch(Exception e) {

            			// Another shape, such as the fraction the app sends, is read by
            			// getSOAPDateLong; a text that is no date gives 0, no answer.
            			questionDate = getSOAPDateLong(nodeValue);
            		}
            	 }
             }
             
             // Text and upload answers keep their text, date answers the timestamp, list answers the chosen item id
             if("TX".equals(questionType) || "UP".equals(questionType)) {
            	 
            	 if(!TextUtils.isEmpty(questionResponseText))
            		 map.put(questionID, questionResponseText);
             }
             else if("DT".equals(questionType)) {
            	 
            	 // Date answers are stored even when no date was read, so a DT question maps to
            	 // the string of questionDate, "0" in that case.
            	 map.put(questionID, String.valueOf(questionDate));
             }
             else if("DL".equals(questionType) || "RB".equals(questionType)) {
            	 
            	 // Example: an RB question with IntraFormQItemId 0 or empty gets no entry, while
            	 // one with 17 maps its question id to "17".
            	 if(!TextUtils.isEmpty(answerID) && !answerID.equals("0"))
            		 map.put(questionID, answerID);
             }
        }
		
		return map;
	}

	//*****GET FORM RESPONSE DATA*****//

	public boolean getFormResponseItems(String responseId, String questionId) {

		// QuestionId comes before ResponseId here; both are inserted as given.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormResponseListQuestionItem>" +
			   						"<tem:QuestionId>" + questionId + "</tem:QuestionId>" +
			   						"<tem:ResponseId>" + responseId + "</tem:ResponseId>" +
			   					"</tem:IntranetFormResponseListQuestionItem>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS, params);
		
		return true;
	}

	//*****GET FORM EXCHANGE*****//

	public boolean getExchange(String responseId) {

		// The response id is the only key sent for the exchange list.
		String params = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
			   				"<soapenv:Header/>" +
			   				"<soapenv:Body>" +
			   					"<tem:IntranetFormExchangeList>" +
			   						"<tem:ResponseId>" + responseId + "</tem:ResponseId>" +
			   					"</tem:IntranetFormExchangeList>" +
			   				"</soapenv:Body>" +
			   			"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE, params);
		
		return true;
	}
	
	@SuppressLint("SimpleDateFormat") 
	public List<FormExchange> parseFormExchange(String xml) {

		Document doc = getDomElement(xml);
		List<FormExchange> items = new ArrayList<>();
		
		// A null document gives null rather than an empty list.
		if(doc == null) {
			
			return null;
		}
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        // The same no-fraction pattern as in parseFormResponseQuestions, with getSOAPDateLong as
        // the fallback for other shapes.
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    
        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             FormExchange item = new FormExchange();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);              
                 String value = node.getTextContent();
            	 
            	 // The branches are separate ifs, not else-if, but each tests a different name, so
            	 // at most one matches a node.
            	 if(node.getNodeName().equals("IntraFormExchId")) {
            		 
            		 item.setId(value);
            	 }
            	 if(node.getNodeName().equals("IntraFormExchDate")) {
            		 
            		 try {
            			 
        				item.setDate(dateFormater.parse(value).getTime());
        			 } 
            		 catch (ParseException e) {
            			 
        				// A date the pattern cannot read goes to getSOAPDateLong, and the parse
        				// error is still printed.
        				item.setDate(getSOAPDateLong(value));
        				e.printStackTrace();
        			 }
            	 }
            	 if(node.getNodeName().equals("AppIsClient")) {
            		 
            		 // Case is ignored, so True and TRUE set the client flag; any other text,
            		 // empty included, clears it.
            		 item.setClient("true".equalsIgnoreCase(value));
            	 }
            	 if(node.getNodeName().equals("IntraFormExchFile")) {
            		 
            		 item.setFile(value);
            	 }
            	 if(node.getNodeName().equals("IntraFormExchText")) {
            		 
            		 item.setText(value);
            	 }
             }

             items.add(item);
        }

        return items;
	}
	
	/**
	 * Flattens the IntraFormQItemText of every result into one list of texts, in document order;
	 * other fields are ignored.
	 */
	public static ArrayList<String> parseFormResponseItems(String xml) {

		Document doc = getDomElement(xml);
		ArrayList<String> items = new ArrayList<>();
		
		if(doc == null) {
			
			// A null document gives null rather than an empty list.
			return null;
		}
		
        NodeList results = doc.getElementsByTagName("result");  
        int count = results.getLength();
        
        for (int i = 0; i < count; i++) {
        	
             NodeList result = results.item(i).getChildNodes();
             
             for (int j = 0; j < result.getLength(); j++) {
                
            	 Node node = result.item(j);              
                 String nodeValue = node.getTextContent();

            	 if(node.getNodeName().equals("IntraFormQItemText")) {
            		 
            		 items.add(nodeValue);
            	 }
             }
        }
        
        return items;
	}

	
	//*****SAVE FORM EXCHANGE*****//
	
	public boolean saveFormExchange(String appCode, long formID, String responseID, boolean isClient,
									String text, String fileName, String base64Code) {

		// A null text or file name comes back from escapeXml as null, which StringBuilder.append
		// writes as the four letters null; base64Code is appended as given.
		String params = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">")
			   				.append("<soapenv:Header/>")
			   				.append("<soapenv:Body>")
			   					.append("<tem:IntranetFormExchangeSave>")
			   						.append("<tem:thecode>").append(appCode).append("</tem:thecode>")
			   						.append("<tem:FormId>").append(formID).append("</tem:FormId>")
			   						.append("<tem:ResponseId>").append(responseID).append("</tem:ResponseId>")
			   						.append("<tem:Isclient>").append(isClient ? "true" : "false").append("</tem:Isclient>")
			   						.append("<tem:thetext>").append(escapeXml(text)).append("</tem:thetext>")
			   						.append("<tem:thefile>").append(escapeXml(fileName)).append("</tem:thefile>")
			   						.append("<tem:thefilecode>").append(base64Code).append("</tem:thefilecode>")
			   					.append("</tem:IntranetFormExchangeSave>")
			   				.append("</soapenv:Body>")
				   		.append("</soapenv:Envelope>").toString();

		// The whole envelope, including any base64 file body, is passed to fetch as a single
		// string.
		fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_EXCHANGE, params);
		
		return true;
	}

}
