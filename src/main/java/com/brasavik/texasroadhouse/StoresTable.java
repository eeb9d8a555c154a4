/*
 * Downloads the full list of restaurant locations as XML and stores it in four parallel arrays,
 * where index i in each array describes the same Table element. getStores must finish before the
 * arrays are read, since they stay null until then. Each call replaces the arrays with new ones
 * sized to the feed, and after a failure they may be null or only partly filled.
 */
package com.brasavik.texasroadhouse;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StoresTable {
	String storeId[];
	String storeDisplayName[];
	String gpsLongitude[];
	String gpsLatitude[];
	
	// Get all the restaurant locations from the server in an XML format and keep them in arrays
	public void getStores() { 
		
		try {
			// Get the XML file from a URL
			String theURL = "http://www.steakhouse.example/sitefinity/services/Vendor/App_Proxy.asmx/GetAllStores"; 
			URL url = new URL(theURL);  
			
			Log.d("VENDOR", url.toString());
			
			// Load the XML into a document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			InputStream in = url.openStream();
			Document doc = db.parse(new InputSource(in));
			in.close();
			doc.getDocumentElement().normalize();
			
			
			// The next section loops through the document until it finds the "Table" tags and
			// then gathers up the child nodes
			NodeList  nodeList = doc.getElementsByTagName("Table");
			
			// Now that you have the node list build some arrays
			storeId = new String[nodeList.getLength()];
			// All four arrays share the Table count, so a feed with 120 Table elements gives four
			// arrays of 120 entries, and an empty feed gives empty arrays.
			storeDisplayName = new String[nodeList.getLength()];
			gpsLongitude = new String[nodeList.getLength()];
			gpsLatitude = new String[nodeList.getLength()];
			
			
			// Read the nodes and save their values
			for (int i = 0; i < nodeList.getLength(); i++) {
				
				// Find  "Table" node
				Node node = nodeList.item(i);
				
				// Loop around the nodes looking for the right values
				for (int k = 0; k < node.getChildNodes().getLength(); k++) {
					
					// Save off the temp node
					Node temp = node.getChildNodes().item(k);
				
					// Now look for the diffrent node types and save thier values
					if (temp.getNodeName().equalsIgnoreCase("StoreID")){
						// A Table missing one of these children leaves that slot null, which the
						// log line below prints as "null".
						storeId[i] = temp.getTextContent();  // Store ID
					} else if (temp.getNodeName().equalsIgnoreCase("StoreDisplayName")){
						storeDisplayName[i] = temp.getTextContent();  // Store Name
					} else if (temp.getNodeName().equalsIgnoreCase("GPSLon")){
						gpsLongitude[i] = temp.getTextContent();  // Store long
					} else if (temp.getNodeName().equalsIgnoreCase("GPSLat")){
						gpsLatitude[i] = temp.getTextContent();  // Store latt
					} 
				}
				Log.d("VENDOR", "Downloaded Store id: " + storeId[i] + "  Store name: " + storeDisplayName[i] + "  Store gps: " + gpsLongitude[i] + "/" + gpsLatitude[i]);
			}
		}
		catch (Exception e) {
			// Errors are only logged, and arrays built before the failure keep whatever was filled
			// in.
			Log.d("VENDOR", e.toString());
		}
	}
}
