package com.jalvovik.hdfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the offers that the offer search found (its "response" extra); a tap shows the offer on
 * the map in OffersDetailActivity, with the searched city as the starting point.
 */
public class ShowOffersActivity extends Activity implements AdapterView.OnItemClickListener {
	/** The user type that the offer screens pick their look by. */
	public static String userType;
	private static final String[] FIELDS = { "name", "offers", "category", "validity",
			"address", "latitude", "longitude", "distance" };
	final List<HashMap<String, String>> offerList = new ArrayList<HashMap<String, String>>();
	private String cityLatitude, cityLongitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		if (extras.getString("nameParam") != null) {
			userType = extras.getString("nameParam");
		}
		setContentView(R.layout.hdfc_show_offers);
		cityLatitude = extras.getString("latEnterCity");
		cityLongitude = extras.getString("lonEnterCity");
		String city = extras.getString("city", "");
		String area = extras.getString("area", "");
		TextView title = (TextView) findViewById(R.id.hdfc_offers_title);
		title.setText("Offers in " + (area.length() != 0 ? area + ", " : "") + city);
		boolean readFailed = false;
		try {
			JSONArray offers = new JSONObject(extras.getString("response", "{}"))
					.getJSONArray("offers");
			for (int i = 0; i < offers.length(); i++) {
				JSONObject offer = offers.getJSONObject(i);
				HashMap<String, String> row = new HashMap<String, String>();
				for (String field : FIELDS) {
					row.put(field, offer.optString(field, ""));
				}
				row.put("distance", row.get("distance") + " km");
				offerList.add(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			readFailed = true;
			Toast.makeText(this, "The offers could not be read.", Toast.LENGTH_LONG).show();
		}
		ListView list = (ListView) findViewById(R.id.hdfc_offers_list);
		list.setAdapter(new SimpleAdapter(this, offerList, R.layout.hdfc_offer_row,
				new String[] { "name", "offers", "distance" }, new int[] {
						R.id.hdfc_offer_name, R.id.hdfc_offer_text, R.id.hdfc_offer_distance }));
		list.setOnItemClickListener(this);
		findViewById(R.id.hdfc_offers_empty).setVisibility(
				offerList.isEmpty() && !readFailed ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> offer = offerList.get(position);
		Intent detail = new Intent(this, OffersDetailActivity.class);
		detail.putExtra("name", offer.get("name"));
		detail.putExtra("offers", offer.get("offers"));
		detail.putExtra("category", offer.get("category"));
		detail.putExtra("validity", offer.get("validity"));
		detail.putExtra("address", offer.get("address"));
		detail.putExtra("o_latitude", offer.get("latitude"));
		detail.putExtra("o_longitude", offer.get("longitude"));
		detail.putExtra("c_latitude", cityLatitude);
		detail.putExtra("c_longitude", cityLongitude);
		detail.putExtra("from_current_location", false);
		startActivity(detail);
	}
}
