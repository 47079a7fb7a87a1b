/*
 * Collects channel entries from an XML feed through SAX callbacks. startDocument creates a fresh
 * list and each "item" start element opens a new WebChannelList. Character data is appended to the
 * field named by the current element, and the "item" end element strips tag-like text, trims each
 * field and adds the entry. The parser must supply localName, which means being namespace-aware,
 * for the element checks to match, and getWebChannelLists returns the list once parsing ends.
 */
package com.alriRo.utils;

import com.alriRo.items.WebChannelList;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebChannelListSaxHandler extends DefaultHandler {

	private List<WebChannelList> channelLists;
	private WebChannelList channelList;
	private String elementName;
	public List<WebChannelList> getWebChannelLists(){
		return channelLists;
	}
	
	@Override
	public void startDocument() throws SAXException {
		channelLists=new ArrayList<WebChannelList>();		
	}

	
	public void endDucument() throws SAXException{
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		elementName=localName;
		if(localName.equals("item")){
			channelList=new WebChannelList();			
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// Clearing the element name stops whitespace between elements from being appended to the
		// last field read.
		elementName="";
		if(localName.equals("item")){
			// The pattern removes each '<' followed by non-'<' characters up to a '>', so
			// "<b>News</b> " becomes "News" after trim.
			channelList.setChannelId(channelList.getChannelId().replaceAll("<[.[^<]]*>", "").trim());
			channelList.setChannelName(channelList.getChannelName().replaceAll("<[.[^<]]*>", "").trim());
			channelList.setChannelEn(channelList.getChannelEn().replaceAll("<[.[^<]]*>", "").trim());
			channelList.setChannelPic(channelList.getChannelPic().replaceAll("<[.[^<]]*>", "").trim());
			channelList.setChannelUrl(channelList.getChannelUrl().replaceAll("<[.[^<]]*>", "").trim());			
			channelLists.add(channelList);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The text of one element can arrive in several calls, so each field is extended rather
		// than replaced.
		String value=new String(ch, start, length);
		if(elementName.equals("channel_id")){
			channelList.setChannelId(channelList.getChannelId()+value);						
		}else if(elementName.equals("channel_name")){
			channelList.setChannelName(channelList.getChannelName()+value);
			
		}else if(elementName.equals("channel_en")){
			channelList.setChannelEn(channelList.getChannelEn()+value);
			
		}else if(elementName.equals("channel_pic")){
			channelList.setChannelPic(channelList.getChannelPic()+value);
			
		}else if(elementName.equals("channel_url")){
			channelList.setChannelUrl(channelList.getChannelUrl()+value);			
		}
	}

}
