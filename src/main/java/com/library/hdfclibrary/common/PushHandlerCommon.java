package com.library.hdfclibrary.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.library.hdfclibrary.activities.LibraryMainActivity;
import com.library.hdfclibrary.webservices.CheckLoginInfoAsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used in case of push messages and the class does necessary operations on the push messages based
 * on the type of push received.
 */
public class PushHandlerCommon {

	/**
	 * One instance handles a single push message. Its results are read back through
	 * getPushReturnString and getLogoutSignal.
	 */
	String pushString,callId,agentId,pushData,userName,toReturn,roomLink,roomKey,checkFlag;
	Context context;
	boolean toLogout;
	String totalString1,totalString2;
	/**
	 * Constructor with the current context and raw push message, empty constructor cannot be created.
	 * The constructor also instantiates the default values of members of this class.
	 * @param context - current context
	 * @param message - raw push message
	 */
	public PushHandlerCommon(Context context, String message,String checkFlag) {
		this.context = context;
		pushString = message;
		userName = CommonValues.userName;
		this.checkFlag = checkFlag;
		toReturn = "";
		toLogout = false;
	}

	/**
	 * Stores the call details and starts LibraryMainActivity for the incoming call.
	 */
	public void displayIncomingCallAlert(Context context) {
		// The call details are copied into CommonValues before the activity starts, so
		// LibraryMainActivity can read them there.
		CommonValues.callId = callId;
		CommonValues.agentId = agentId;
		CommonValues.portal = roomLink;
		CommonValues.roomKey = roomKey;
		Intent intent = new Intent(context,LibraryMainActivity.class);
		intent.putExtra("incoming","incoming");
		intent.putExtra("callId",callId);
		context.startActivity(intent);
	}

	public void startConference() {

	}

	/**
	 * This method returns a boolean telling the caller whether a logout is to be done or not
	 * @return - true if logout needs to be called, else false
	 */
	public boolean getLogoutSignal(){
		return toLogout;
	}

	/**
	 * This method returns the string which signifies the result of parsing the push message.
	 * @return - string signifying the result, if the string is empty, then nothing has to be done
	 */
	public String getPushReturnString(){
		return toReturn;
	}

	/**
	 * This is the main method of the class which does all the necessary operations on the push messages.
	 */
	public void parsePush(){
		JSONObject object;
		ArrayList<String> pushDataList = new ArrayList<String>();

		try {
			// Any failure below is caught at the end, leaving toReturn at whatever was set so far
			// (initially ""). Failures include non-JSON input, a missing key, or an id or url
			// without the expected separators.
			object = new JSONObject(pushString);
			Log.e("push" ,object.toString());
			pushData = object.getString("pushData");

			// These are separate ifs, not else-ifs, so each check runs against the same pushData.
			if(pushData.equalsIgnoreCase("loginInfo"))
			{
				// A login-info request is answered only when "show" is "0".
				if(object.getString("show").equalsIgnoreCase("0"))
				{
					if(CommonValues.activeConference)
						new CheckLoginInfoAsyncTask("Busy").execute();
					else
						new CheckLoginInfoAsyncTask("yes").execute();
				}
			}

			if(pushData.equalsIgnoreCase("logout"))
			{
				toLogout = true;
				toReturn = "logout";

			}


			if(pushData.equalsIgnoreCase("directCall")){

				if(CommonValues.isTryingToConnect){
					new CheckLoginInfoAsyncTask("Busy").execute();
					Log.e("Connecting", "user trying to connect, directcall not allowed");
				}
				else{


					// The ringing flag is set before the url and id are parsed, so it stays true
					// if parsing throws.
					CommonValues.isDirectCallRinging = true;
					totalString1 = object.getString("url");
					totalString2 = object.getString("id");
					// The id must be "callId||agentId". With fewer parts, side[1] throws and the
					// push is dropped.
					String[] side = totalString2.split("\\|\\|");
					callId = side[0];
					agentId = side[1];

					int urlFrom = totalString1.indexOf("http");
					int urlTo = totalString1.indexOf("/flex");
					roomLink = totalString1.substring(urlFrom, urlTo);

					int keyStart = totalString1.indexOf("key=");
					roomKey = totalString1.substring(keyStart + 4);

					Log.e("url::==>>0000----",roomLink);
					Log.e("key::==>>0000----",roomKey);
					Log.e("callid===========",callId);
					Log.e("agentid::==>>----",agentId);

					// The parsed values are also kept in the *Copy fields, which the hold handler
					// logs alongside callId.
					CommonValues.roomLinkCopy = roomLink;
					CommonValues.roomKeyCopy = roomKey;
					CommonValues.callIdCopy = callId;
					CommonValues.agentIdCopy = agentId;

					displayIncomingCallAlert(context);
					toReturn = "directcall";
				}}

			if(pushData.equalsIgnoreCase("scheduleCall")){

				if(CommonValues.isTryingToConnect)
					new CheckLoginInfoAsyncTask("Busy").execute();
				else{

					CommonValues.isDirectCallRinging = true;
					totalString1 = object.getString("url");
					totalString2 = object.getString("id");
					String[] side = totalString2.split("\\|\\|");
					callId = side[0];
					agentId = side[1];

					int urlFrom = totalString1.indexOf("http");
					int urlTo = totalString1.indexOf("/flex");
					roomLink = totalString1.substring(urlFrom, urlTo);

					int keyStart = totalString1.indexOf("key=");
					roomKey = totalString1.substring(keyStart + 4);

					Log.e("url::==>>0000----",roomLink);
					Log.e("key::==>>0000----",roomKey);
					Log.e("callid===========",callId);
					Log.e("agentid::==>>----",agentId);

					CommonValues.roomLinkCopy = roomLink;
					CommonValues.roomKeyCopy = roomKey;
					CommonValues.callIdCopy = callId;
					CommonValues.agentIdCopy = agentId;

					displayIncomingCallAlert(context);
					toReturn = "schedulecall";

				}


			}


			if(pushData.startsWith("hangUp")){
				// The call id follows "||", so "hangUp||42" gives "42". A missing "show" key
				// throws and aborts the push.
				String CallId1 =  pushData.split("\\|\\|")[1];
				String show=object.getString("show");


				// "destroy" is returned only for the current call, and only while a conference is
				// active.
				if((CommonValues.callId.equalsIgnoreCase(CallId1))&&CommonValues.activeConference)
				{
					toReturn = "destroy";
				}


			}



			if(pushData.startsWith("hold")){
				// The hold state is set before the call id is compared, so it changes even for
				// another call's id.
				CommonValues.isCallOnHold = true;
				String CallId1 =  pushData.split("\\|\\|")[1];
				String show=object.getString("show");
				Log.e("hold received", "received a hold here");
				Log.e("Matching here====>", "Call id: " + CommonValues.callId + " Call id copy: "+CommonValues.callIdCopy);

				if(CommonValues.callId.equalsIgnoreCase(CallId1))
				{
					toReturn = "hold";
				}

			}

			if(pushData.startsWith("unhold")){
				// The hold state is cleared regardless of whether the call id matches.
				CommonValues.isCallOnHold = false;
				String CallId1 =  pushData.split("\\|\\|")[1];
				String show=object.getString("show");

				if(CommonValues.callId.equalsIgnoreCase(CallId1))
				{
					toReturn = "unHold";

				}
			}


		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

	}
}
