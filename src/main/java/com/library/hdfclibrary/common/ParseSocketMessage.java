package com.library.hdfclibrary.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.library.hdfclibrary.activities.LibraryMainActivity;
import com.library.hdfclibrary.webservices.CheckLoginInfoAsyncTask;

/**
 * This class does the necessary analysis on the message received from the socket and
 * updates the UI accordingly. It displayes the alert dialog showing the incoming call
 * and also sends broadcast to the activity which seeks to get the socket messages.
 */
public class ParseSocketMessage {
	
	String pushData;
	String roomUrl;
	String roomKey,toReturn;
	String[] pushValues;
	String[] pushType;
	String[] pushIdContainer;
	
	/**
	 * Empty contructor
	 */
	public ParseSocketMessage(){
		
	}
	
	/**
	 * Constructor which takes a string as parameter
	 * @param data - raw data received from the socket
	 */
	public ParseSocketMessage(String data){
		pushData = data;
	}
	
	/**
	 * This method takes the current context as parameter and pops up the call alert dialog.
	 * @param context - current context
	 */
	public void displayIncomingCallAlert(Context context) {
		// The check goes by the context's simple class name. When LibraryMainActivity is already
		// the current context, the alert is broadcast to it rather than starting another instance.
		if(context.getClass().getSimpleName().toString().equalsIgnoreCase("LibraryMainActivity")) {
			Intent pushintent = new Intent("socket");
			pushintent.putExtra("socketMessage", "incomingcall");
			context.sendBroadcast(pushintent);
		}
		else {
			Intent intent = new Intent(context,LibraryMainActivity.class);
			intent.putExtra("incoming","incoming");
			intent.putExtra("callId",CommonValues.callId);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * Returns the result of the last parseMessage call. It is null before parsing, or when no
	 * branch set a result.
	 */
	public String getSocketReturn(){
		return toReturn;
	}
	
	/**
	 * Returns the part at the given index, or an empty string if the message has fewer parts.
	 */
	private static String field(String[] parts, int index) {
		// Short messages yield "" instead of throwing, and "" matches no message type, so
		// malformed input falls through.
		return index < parts.length ? parts[index] : "";
	}
	
	/**
	 * This method parses the message and determines the type of message it holds. Based on the message, necessary
	 * broadcasts will be made and the necessary steps will be taken to update the ringing status.
	 * @return - the type of message the incoming message is
	 */
	public String parseMessage(){
		// pushData must be non-null. The no-argument constructor leaves it null, and contains()
		// would then throw.
		Log.e("raw message came as",pushData);
		if(pushData.contains("#")){
			// '#' separated parts: the message type first, then the call details and ids as "name:value"
			pushValues = pushData.split("#");
			// The type sits after the first ':' of the first part. For example,
			// "type:hangup#callId:42" gives type "hangup" and call id "42".
			pushType = field(pushValues, 0).split(":");
			if(field(pushType, 1).equalsIgnoreCase("hold")){
				// A hold arriving while a call is already on hold leaves toReturn unchanged.
				if(!CommonValues.isCallOnHold){
					pushIdContainer = field(pushValues, 1).split(":");
					Log.e("hold", "hold received for callid " + field(pushIdContainer, 1));
					if(CommonValues.callId.equalsIgnoreCase(field(pushIdContainer, 1)))
						toReturn = "hold";
					else
						toReturn = "holdCancelled";
				}
			}
			else if(field(pushType, 1).equalsIgnoreCase("unhold")){
				pushIdContainer = field(pushValues, 1).split(":");
				Log.e("unhold", "unhold received for callid " + field(pushIdContainer, 1));
				if(CommonValues.callId.equalsIgnoreCase(field(pushIdContainer, 1)))
					toReturn = "unhold";
				else
					toReturn = "unholdCancelled";
			}
			else if(field(pushType, 1).equalsIgnoreCase("hangup")){
				pushIdContainer = field(pushValues, 1).split(":");
				Log.e("hangup", "hangup received for callid " + field(pushIdContainer, 1));
				if(CommonValues.callId.equalsIgnoreCase(field(pushIdContainer, 1)))
					toReturn = "hangup";
				else
					toReturn = "hangupCancelled";
			}
			else if(field(pushType, 1).equalsIgnoreCase("scheduleCall")){
				// The ids are in the third part as "callId||agentId". split() takes a regex, so
				// the bars are escaped.
				pushIdContainer = field(pushValues, 2).split(":");
				String callDetails = field(pushValues, 1);
				int urlFrom = callDetails.indexOf("http");
				int urlTo = callDetails.indexOf("/flex");
				int keyStart = callDetails.indexOf("key=");
				String[] callIds = field(pushIdContainer, 1).split("\\|\\|");
				// This guard keeps substring() from throwing. An incomplete message leaves
				// toReturn unset.
				if(urlFrom < 0 || urlTo < urlFrom || keyStart < 0 || callIds.length < 2){
					Log.e("scheduleCall", "schedule call message is incomplete");
				}
				else{
					// The room link runs from "http" up to but not including "/flex". The key is
					// everything after the four characters "key=", so "...key=abc" gives "abc".
					String roomLink = callDetails.substring(urlFrom, urlTo);
					roomKey = callDetails.substring(keyStart + 4);
					Log.e("roomLink", roomLink);
					Log.e("roomkey", roomKey);
					if(CommonValues.isTryingToConnect){
						// The busy reply names the refused call; the call being connected keeps
						// its details.
						String connectingCallId = CommonValues.callId;
						CommonValues.callId = callIds[0];
						new CheckLoginInfoAsyncTask("Busy").execute();
						CommonValues.callId = connectingCallId;
						Log.e("Connecting", "user trying to connect, schedulecall not allowed");
					}
					else{
						CommonValues.isScheduleCall = true;
						CommonValues.callId = callIds[0];
						CommonValues.agentId = callIds[1];
						CommonValues.portal = roomLink;
						CommonValues.roomKey = roomKey;
						Log.e("call id schedule call", CommonValues.callId);
						CommonValues.isDirectCallRinging = true;
						displayIncomingCallAlert(CommonValues.context);
						toReturn = "scheduleCall";
					}
				}
			}
			else if(field(pushType, 1).equalsIgnoreCase("directCall")){
				Log.e("Trying to connect", "" + CommonValues.isTryingToConnect);
				Log.e("active conference", "" + CommonValues.activeConference);
				Log.e("Direct call ringing", "" + CommonValues.isDirectCallRinging);
				Log.e("join dialog displaying", "" + CommonValues.isJoinDialog);
				Log.e("agent picked up", "" + CommonValues.agentPickedUp);
				// A direct call is taken only when none of these five state flags is set.
				// Otherwise the result is "directCallCancelled".
				if(!CommonValues.isTryingToConnect && !CommonValues.activeConference && !CommonValues.isDirectCallRinging &&
						!CommonValues.isJoinDialog && !CommonValues.agentPickedUp){
					Log.e("accept direct call", "socket message for direct call accepted");
					pushIdContainer = field(pushValues, 2).split(":");
					String callDetails = field(pushValues, 1);
					int urlFrom = callDetails.indexOf("http");
					int urlTo = callDetails.indexOf("/flex");
					int keyStart = callDetails.indexOf("key=");
					// A direct call carries three ids, "callId||type||agentId". Type "vid" selects
					// Video and anything else selects Text.
					String[] callIds = field(pushIdContainer, 1).split("\\|\\|");
					if(urlFrom < 0 || urlTo < urlFrom || keyStart < 0 || callIds.length < 3){
						Log.e("directCall", "direct call message is incomplete");
					}
					else{
						String roomLink = callDetails.substring(urlFrom, urlTo);
						roomKey = callDetails.substring(keyStart + 4);
						Log.e("roomLink", roomLink);
						Log.e("roomkey", roomKey);
						CommonValues.callId = callIds[0];
						String callType = callIds[1];
						CommonValues.agentId = callIds[2];
						CommonValues.portal = roomLink;
						CommonValues.roomKey = roomKey;
						if(callType.equalsIgnoreCase("vid"))
							CommonValues.chatType = "Video";
						else
							CommonValues.chatType = "Text";
						if(CommonValues.isTryingToConnect){
							new CheckLoginInfoAsyncTask("Busy").execute();
							Log.e("Connecting", "user trying to connect, directcall not allowed");
						}
						else{
							CommonValues.isDirectCallRinging = true;
							CommonValues.isDirectCall = true;
							displayIncomingCallAlert(CommonValues.context);
							toReturn = "directcall";
						}
					}
				}
				else{
					Log.e("ignore direct call", "any one of the direct call ignoring parameter is true");
					toReturn = "directCallCancelled";
				}
			}
		}
		else{
			// A message without '#' is a single "name:value" pair.
			pushType = pushData.split(":");
			Log.e("push type : : ", field(pushType, 1));
			if(field(pushType, 1).equalsIgnoreCase("pickedUp")){
				toReturn = "pickedup";
			}
			else if(field(pushType, 1).equalsIgnoreCase("loginInfo")){
				toReturn = "logininfo";
				// loginInfo answers "yes" only when no conference, connection attempt, ringing
				// call or join dialog is active.
				if(!CommonValues.activeConference && !CommonValues.isTryingToConnect && !CommonValues.isDirectCallRinging && 
						!CommonValues.isJoinDialog)
				new CheckLoginInfoAsyncTask("yes").execute();
				else
					new CheckLoginInfoAsyncTask("Busy").execute();
			}
		}
		
		try {
			// The broadcast is posted to the main thread for every message, including ignored
			// ones. It carries toReturn as it stands when the runnable runs.
			new Handler(Looper.getMainLooper()).post(new Runnable(){

				@Override
				public void run() {
					Intent pushintent = new Intent("socket");
					pushintent.putExtra("socketMessage", toReturn);
					CommonValues.context.sendBroadcast(pushintent);				
				}

			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return toReturn;
		

	}
	
}
