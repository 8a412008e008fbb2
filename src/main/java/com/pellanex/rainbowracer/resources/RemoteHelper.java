/*
 * Exchanges data with a remote score server. Each public call builds a JSON object, posts it
 * through sendJSON to an endpoint named after the call, and parses the JSON reply. Except for
 * getMenuInfo, which returns the reply or null, results go to static ADCSLib methods instead of
 * being returned. sendJSON creates a new HTTP client for each request and shuts it down
 * afterwards. Network failures, error HTTP statuses and malformed JSON reach the caller as
 * exceptions.
 */
package com.pellanex.rainbowracer.resources;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.pellanex.rainbowracer.ADCSLib;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteHelper {
	
	Context context;

	public RemoteHelper(Context context) {
		this.context = context;
	}
	
	public JSONObject getMenuInfo() throws JSONException, ClientProtocolException, IOException {
		String servlet = "menu";
		// The menu request sends an empty JSON object.
		JSONObject jsonObject = new JSONObject();
		JSONObject rObj = sendJSON(servlet, jsonObject);
		if (rObj.has("error")) {
			return null;
		}
		return rObj;
	}
	
	public void challenge(int cid) throws JSONException, ClientProtocolException, IOException {
		String servlet = "challenge";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cid", cid);
		
		JSONObject rObj = sendJSON(servlet, jsonObject);
		double score = rObj.getDouble("score");
		String level = rObj.getString("level");
		
		// The ghost arrives as Base64; each group of four bytes becomes one big-endian float, so
		// 12 bytes give 3 floats and any leftover bytes are dropped.
		byte[] data = Base64.decode(rObj.getString("ghost"), Base64.DEFAULT);
		float[] ghost = null;
		if (data != null) {
			ghost = new float[data.length/4];
			ByteBuffer bb = ByteBuffer.wrap(data);
			for (int i = 0; i < ghost.length; i++) {
				// Absolute reads at i*4 leave the buffer position unchanged.
				ghost[i] = bb.getFloat(i*4);
			}
		}
		
		ADCSLib.setChallenge(level, (float)score, ghost);
	}
	
	public void retrieve(int board, double location_lat, double location_long) throws JSONException, ClientProtocolException, IOException {
		String servlet = "retrieve";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("board", board);
		jsonObject.put("location_lat", location_lat);
		jsonObject.put("location_long", location_long);
		
		Log.v("Remote Helper", "location_lat: " + location_lat);
		Log.v("Remote Helper", "location_long: " + location_long);
		
		JSONObject rObj = sendJSON(servlet, jsonObject);
		if (rObj.has("error")) {
			ADCSLib.retrieveFailed();
			return;
		}
		// Every key other than "country" and "region" is read as one board entry.
		Iterator<?> iter = rObj.keys();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (o instanceof String) {
				String s = (String)o;
				if (s.equals("country"))
					continue;
				else if (s.equals("region"))
					continue;
				
				String value = rObj.getString(s);
				// A key such as "3_desert" gives rank 3 from the first character and level
				// "desert" from the third character on. Only single-digit ranks parse, and a
				// non-digit first character throws NumberFormatException.
				String rank = "" + s.charAt(0);
				String level = s.substring(2, s.length());
				// A value such as "42 12.5 Some Name" splits into the integer 42 passed first, the
				// score 12.5 and the name rebuilt from the remaining words.
				String[] params = value.split(" ");
				String name = "";
				for (int i=2; i<params.length; i++) {
					name += params[i];
					if (i != params.length - 1)
						name += " ";
				}
				ADCSLib.setBoardData(Integer.parseInt(params[0]), 
						Integer.parseInt(rank), name, level, Double.parseDouble(params[1]));
			}
		}
		// Country and region are reported only after every entry is stored, and missing keys throw
		// JSONException.
		ADCSLib.retrieveDone(rObj.getString("country"), rObj.getString("region"));
	}
	
	public void upload(String name, double location_lat, double location_long, String level, float score, byte[] ghost) throws JSONException, ClientProtocolException, IOException {
		String servlet = "upload";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", name);
		jsonObject.put("location_lat", location_lat);
		jsonObject.put("location_long", location_long);
		jsonObject.put("level", level);
		jsonObject.put("score", score);
		
		// The DEFAULT flag inserts line breaks into long encodings.
		String blob = Base64.encodeToString(ghost, Base64.DEFAULT);
		jsonObject.put("ghost", blob);
		
		JSONObject rObj = sendJSON(servlet, jsonObject);
		// The reply must contain all five keys, or JSONException is thrown before anything is
		// reported.
		ADCSLib.setUploadScore(rObj.getInt("worldRank"), rObj.getInt("countryRank"), rObj.getInt("regionRank"), 
				rObj.getString("country"), rObj.getString("region"));
		
		
	}

	public JSONObject sendJSON(String servlet, JSONObject jsonObject) throws ClientProtocolException, IOException, JSONException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// This limits only how long a connection attempt may take, not how long the code waits for
		// the response.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		HttpPost postMethod = new HttpPost("https://www.game-server.example/" + servlet + ".php");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		Log.v("JSON CLIENT: ", jsonObject.toString());
		// The JSON travels as one URL-encoded form field named "jsonString", not as a raw JSON
		// body.
		nameValuePairs.add(new BasicNameValuePair("jsonString", jsonObject.toString()));

		UrlEncodedFormEntity ue = new UrlEncodedFormEntity(nameValuePairs); 
		ue.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		postMethod.setEntity(ue);
		
		try {
			// BasicResponseHandler returns the body as a string and throws for any status of 300
			// or above.
			String response = httpClient.execute(postMethod, responseHandler); 
			Log.v("Remote Helper", "reponse: " + response);
			return new JSONObject(response);
		} finally {
			// The finally block shuts the client down whether the request succeeds or throws.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
