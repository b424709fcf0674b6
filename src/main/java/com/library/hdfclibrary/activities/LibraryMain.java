package com.library.hdfclibrary.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.library.hdfclibrary.common.CommonMethods;
import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.ssl.EncryptDecrypt;
import com.library.socket.SocketHandler;
import com.mibevo.vidyosample.MibevoSampleApplication;

import java.util.HashMap;

public class LibraryMain extends Activity {

	String wsdl, youtubeId, caCertName;
	SocketHandler socketHandler;
	CommonMethods commonMethods;

	// constructor
	public LibraryMain() {
	}

	/**
	 * This method is used to retrieve the list of all services available
	 * 
	 * @param Context
	 *            context
	 * 
	 */
	public void getAllServiceList(Context c) {
		if (CommonValues.isClientInitialized) {
			commonMethods = new CommonMethods(c, 2);
		} else {
			Log.e("Init error","library is not initialized");
		}
	}

	/**
	 * This method initialize library and ssl certificates
	 * 
	 * @param String
	 *            baseUrl. (base url)
	 * @param String
	 *            socketUrl. (socket url, derived from the base url when empty)
	 * @param String
	 *            caCertificateFile Pass certificate name
	 *            that is added to raw folder
	 * @param String
	 *            serverCertificate This parameter is value of
	 *            certificate which is issued to your server
	 * @return boolean <b></b><br />
	 *         result true<b>returns true if library and certificate gets
	 *         initialized properly else return false</b>
	 */
	public boolean initLibrary(String baseUrl, String socketUrl,
			String caCertificateFile, String serverCertificate) {

		Log.e("library version", "library version 2.0.0");

		if (baseUrl != null && !baseUrl.trim().equalsIgnoreCase("")) {
			CommonValues.WSDL = baseUrl + "/ws/vbcms?wsdl";
		} else {
			CommonValues.isClientInitialized = false;
			return false;
		}

		if (socketUrl.equalsIgnoreCase("")) {
			CommonValues.socketURL = baseUrl.substring(0,
					baseUrl.lastIndexOf("/"));

			CommonValues.socketURL = CommonValues.socketURL + ":3000";
			CommonValues.socketURL = CommonValues.socketURL.replace("https://",
					"http://");
		} else {
			CommonValues.socketURL = socketUrl;
		}
		Log.e("socket url", CommonValues.socketURL);

		CommonValues.caCertificateFile = caCertificateFile;

		CommonValues.serverCertificate = serverCertificate;

		CommonValues.ed = new EncryptDecrypt();

		CommonValues.isClientInitialized = true;

		if (CommonValues.isNativeLibraryAlreadyLoaded) {
			Log.e("native library", "already loaded");
			return true;
		}

		Log.e("native library", "loading");
		MibevoSampleApplication.loadMibevoLibrary();
		return true;
	}

	/**
	 * This method is used to set the category of calls
	 * 
	 * @param String
	 *            category
	 * @return void
	 */
	public void setCategory(String category) {
		CommonValues.category = category;
	}

	/**
	 * This method is used to set the type of chat
	 * 
	 * @param String
	 *            chatType
	 * @return void
	 */
	public void setChatType(String chatType) {
		CommonValues.chatType = chatType;
	}

	/**
	 * This method is used to set the customer information
	 * 
	 * @param Context
	 *            context
	 * @return void
	 */
	public void setCustomerDetails(Context c) {
		if (CommonValues.isClientInitialized) {
			CommonValues.context = c;
			commonMethods = new CommonMethods(c, 4);
		} else {
			Log.e("Init error","library is not initialized");
		}
	}

	/**
	 * This method is used to set the customer information
	 * 
	 * @param HashMap
	 *            <String, String> Keys to be passed list(must pass key) : -<br />
	 *            custId - customer id (User Id)<br />
	 *            customerFirstName - Customer first name<br />
	 *            customerMidName - Customer middle name (optional)<br />
	 *            customerLastName - Customer last name<br />
	 *            customerMobile - Customer contact detail (optional)<br />
	 *            customerEmail - Customer email id (optional)<br />
	 *            customerType - Customer type (optional)<br />
	 *            deviceToken - Device token<br/>
	 *            customerAccount - Customer account detail
	 */
	public void setCustomerDetailsWithHashMap(HashMap<String, String> map) {
		Log.e("customer details", map.keySet().toString());
		if (map.size() != 0) {
			if (map.get("custId") != null && !map.get("custId").equalsIgnoreCase(""))
				CommonValues.userName = map.get("custId");
			else
				throw new NullPointerException("Cust id is missing");

			if (map.get("customerFirstName") != null
					&& !map.get("customerFirstName").equalsIgnoreCase(""))
				CommonValues.firstName = map.get("customerFirstName");
			else
				throw new NullPointerException("Customer first name is missing");

			if (map.get("customerMidName") != null
					&& !map.get("customerMidName").equalsIgnoreCase(""))
				CommonValues.middleName = map.get("customerMidName");
			else
				CommonValues.middleName = "";
			 
			if (map.get("customerLastName") != null
					&& !map.get("customerLastName").equalsIgnoreCase(""))
				CommonValues.lastName = map.get("customerLastName");
			else
				throw new NullPointerException("Customer last name is missing");

			if (map.get("customerMobile") != null
					&& !map.get("customerMobile").equalsIgnoreCase(""))
				CommonValues.line1Number = map.get("customerMobile");
			else
				CommonValues.line1Number = "";

			if (map.get("customerEmail") != null
					&& !map.get("customerEmail").equalsIgnoreCase(""))
				CommonValues.email = map.get("customerEmail");
			else
				CommonValues.email = "";

			if (map.get("customerAccount") != null
					&& !map.get("customerAccount").equalsIgnoreCase(""))
				CommonValues.customerAccount = map.get("customerAccount");
			else
				throw new NullPointerException(
						"Customer account detail is missing");
			
			if(map.get("customerType")!=null && !map.get("customerType").equalsIgnoreCase(""))
				CommonValues.customerType = map.get("customerType");
			else
				CommonValues.customerType="default";
			
			if (map.get("deviceToken") != null
					&& !map.get("deviceToken").equalsIgnoreCase(""))
				CommonValues.registration_id = map.get("deviceToken");
			else
				throw new NullPointerException(
						"device token is missing");
				
			try {

				socketHandler = new SocketHandler();
				socketHandler.getConnect();
			} catch (Exception e) {
				e.printStackTrace();

			}
		} else {
			throw new NullPointerException(
					"Please provide the hashmap containing customer details");
		}
	}

	/**
	 * This method is used to set the language
	 * 
	 * @param String
	 *            language
	 * @return void
	 */
	public void setLanguage(String language) {
		CommonValues.language = language;

	}

	/**
	 * This method is used to set the related services of the bank
	 * 
	 * @param String
	 *            service value of the service
	 * @return void
	 */
	public void setServices(String service) {
		CommonValues.service = service;

	}

}
