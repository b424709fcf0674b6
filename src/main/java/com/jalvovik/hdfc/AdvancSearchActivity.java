/*
 * Lets the user choose a city, an optional area, a search radius and an EMI flag, then fetches
 * offers for that place and opens ShowOffersActivity with the result. onCreate picks a layout from
 * ShowOffersActivity.userType, wires the views, and starts CityLookupTask when online. Clicking
 * the area controls runs AreaLookupTask for the typed city. The search button fills searchParams,
 * then GeocodeTask turns the city into latitude and longitude and chains into OffersTask, which
 * adds its response to the same bundle. The lookup tasks refill the shared cities and areas lists
 * in place and share one progress dialog. searchParams must be built before the geocode and offers
 * tasks run, because OffersTask reads city, area and EMI from it.
 */
package com.jalvovik.hdfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovik.network.HttpPoster;
import com.jalvovik.task.BackgroundTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancSearchActivity extends Activity implements OnClickListener {
	private SeekBar	radiusSeekBar;
	private Resources resources;
	private String noNetworkMessage = null;
	private String unableToConnectMessage = null;
	private CheckBox emiCheckBox;
	/**
	 * Sent as the "radius" string extra in searchParams. The offers request itself derives its
	 * radius from radiusMeters instead.
	 */
	String radiusValue = "10";
	/**
	 * Copied as is into the "emi" entry of searchParams and posted as the EMI parameter; an empty
	 * string is sent when it is empty.
	 */
	String emi = "";
	/**
	 * Set to true by the search click and passed on as the "advSearch" extra.
	 */
	boolean advSearch = false;
	/**
	 * Filled together with longitude by GeocodeTask from the result's pos object. Both are passed
	 * to OffersTask and added to the extras as latEnterCity and lonEnterCity.
	 */
	private String latitude=null;
	private String longitude=null;
	/**
	 * Backing lists of the adapters. The tasks clear and refill them in place, so the adapters
	 * built on these same objects see the new rows after notifyDataSetChanged. The cities list
	 * also backs the auto-complete adapter.
	 */
	private ArrayList<String> cities = new ArrayList<String>();
    private ArrayList<String> areas = new ArrayList<String>();
    /**
     * Read from resources in onCreate. Both lookup tasks post to it, and they differ only in their
     * master parameter.
     */
    private String masterUrl=null;
    private String offersUrl=null;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new RadiusSeekBarListener(this);
    /**
     * Default of 10000 m (10 km). The seek bar works in 100 m steps, so this starts it at progress
     * 100. OffersTask posts it in whole kilometres.
     */
    int radiusMeters = 10000;
    static class ViewHolder{
        TextView label;
    }
    /**
     * Inflates my_spinner_text rows and keeps the list it was given, so rows always read the live
     * cities or areas list.
     */
    public class TextItemAdapter extends ArrayAdapter<String>{

        private List<String> items;
        public TextItemAdapter(Context context,
                               int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            items = objects;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ViewHolder holder;
            // A null convertView means no row can be reused: a new row is inflated and its label
            // is cached in a ViewHolder tag. Otherwise the cached label is reused, which avoids a
            // findViewById call.
            if (convertView == null ){
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.my_spinner_text, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) row.findViewById(R.id.spinnerText);
                row.setTag(holder);
            }else{
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            // Reads position from the same list object the superclass holds, so the count and the
            // text stay in step.
            String vi = items.get(position);
            holder.label.setText(vi);

            return row;
        }
    }

    private Spinner citySpinner;
    int cityIndex = 0;
    int areaIndex = -1;
    private Spinner areaSpinner;
    ImageView backButton,searchButton, menuButton;
    private ImageView cityDownArrow, areaDownArrow;
    Typeface typeface;
    CityLookupTask cityTask;
    AreaLookupTask areaTask;
    TextItemAdapter cityAdapter, areaAdapter;
    AutoCompleteTextView cityInput;
    TextView areaText;
    /**
     * One dialog is shared by the city, area and geocode tasks and is created each time
     * onCreate runs; OffersTask keeps its own.
     */
    ProgressDialog progressDialog = null;
    int pendingCount;
    InputMethodManager inputMethodManager;
    Bundle searchParams;
    /**
     * Splits meters with integer division and remainder. For example, 10000 gives "10 KM 0 M" and
     * 2500 gives "2 KM 500 M".
     */
    final String formatRadius(int meters) {
        StringBuilder formatted = new StringBuilder();
        formatted.append(String.valueOf(meters / 1000)).append(" KM").append(" ")
                .append(meters % 1000).append(" M");
        return formatted.toString();
    }
    /**
     * Shows a non-cancelable dialog that says no area exists for the typed city. Its exit image,
     * handled by NoAreaExitListener, is the close control wired here. It also clears areaText so
     * no old area is carried into a search.
     */
    private void showNoAreaDialog(){
        LayoutInflater li = LayoutInflater
                .from(AdvancSearchActivity.this);
        View view = li.inflate(R.layout.addressdialog, null);
        AddressDialog dialog = new AddressDialog(AdvancSearchActivity.this);
        dialog.setInverseBackgroundForced(true);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.setIcon(android.R.drawable.btn_default);
        dialog.show();
        ImageView exit = (ImageView)view.findViewById(R.id.exit);
        exit.setOnClickListener(new NoAreaExitListener(this, dialog));
        TextView title=(TextView)view.findViewById(R.id.addtitle);
        title.setText("No Area!");
        TextView details =(TextView)view.findViewById(R.id.adddetails);
        details.setText("Area not found around "+cityInput.getText().toString()+". Please, Select other City!");
        areaText.setText("");
        dialog.show();
    }
    /**
     * Posts master=City to masterUrl. A reply holding "output" is shown as a No Data dialog.
     * Otherwise the "dropdown" array refills cities.
     */
    class CityLookupTask extends BackgroundTask<String,Void,String>{
        private CityLookupTask() {}

        @Override
        public void onPreExecute(){
            // The progress dialog is shared with the other tasks. If it is already up, it is
            // dismissed and shown again, so it ends up showing in either case.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
        @Override
        public String doInBackground(String... params) {
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);

                nvps.add(new BasicNameValuePair("master", "City"));

                HttpPoster h = new HttpPoster();
                // A MalformedURLException or IOException makes this return null, and onPostExecute
                // reports null as no network.
                return h.post(masterUrl, nvps);

            }catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }
        @Override
        public void onPostExecute(String response) {
                if((progressDialog != null) && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Any reply that merely contains the text "output" is tried as an error object. If
                // that JSON parse throws, control falls through to the dropdown parse below.
                if(response!=null&&response.contains("output")){
                    try {
                        JSONObject json = new JSONObject(response);
                        String errorMsg = json.getString("output");
                        LayoutInflater li = LayoutInflater
                                .from(AdvancSearchActivity.this);
                        View view = li.inflate(R.layout.addressdialog, null);
                        AddressDialog dialog = new AddressDialog(AdvancSearchActivity.this);
                        dialog.setInverseBackgroundForced(true);
                        dialog.setView(view, 0, 0, 0, 0);
                        dialog.setIcon(android.R.drawable.btn_default);
                        dialog.show();
                        ImageView exit = (ImageView)view.findViewById(R.id.exit);
                        exit.setOnClickListener(new NoDataExitListener(this,dialog));
                        TextView title=(TextView)view.findViewById(R.id.addtitle);
                        title.setText("No Data!");
                        TextView details =(TextView)view.findViewById(R.id.adddetails);
                        details.setText(errorMsg);
                        dialog.show();

                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Replies that are null or shorter than 20 characters get the no-network toast.
                // For example, "{}" (2 characters) is treated as a failure here.
                if(response!=null&&response.length()>=20) {
                    if(cities!=null)
                    cities.clear();
                    try {

                        JSONObject json = new JSONObject(response);

                        JSONArray cityJArr = json.getJSONArray("dropdown");
                        System.out.println("cityJArr Length:"+cityJArr.length());
                        if(cityJArr.length()!=0){
                        System.out.println("cityJArr LengthIN:"+cityJArr.length());
                        for (int i=0;i<cityJArr.length();i++)
                        {

                            // Drops placeholder entries: ["Pune","-",""] yields cities ["Pune"].
                            if (!cityJArr.getString(i).equalsIgnoreCase("-")&&!cityJArr.getString(i).equalsIgnoreCase("")) {
                                cities.add(cityJArr.getString(i));
                            }
                        }

                        // The adapter is only notified when the array had entries. An empty array
                        // clears the list without a notify call.
                        cityAdapter.notifyDataSetChanged();
                        }

                    }  catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cities.size() != 0) {
                        }

                    }
                }
                else {
                    Toast.makeText(AdvancSearchActivity.this, noNetworkMessage,Toast.LENGTH_LONG).show();
                }
        }


    }
    /**
     * Posts master=Area with the typed city as City. It fills areas, puts a "Select Area"
     * placeholder first, and opens the area spinner.
     */
    private class AreaLookupTask extends BackgroundTask<String,Void,String>{
        @Override
        public void onPreExecute(){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }

        @Override
        public String doInBackground(String... params){
            String city = params[0];
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
                nvps.add(new BasicNameValuePair("master", "Area"));
                nvps.add(new BasicNameValuePair("City", city));

                HttpPoster h = new HttpPoster();
                String response = h.post(masterUrl, nvps);
                return response;

            }catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String response) {
                if((progressDialog != null) && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(response!=null&&response.contains("output")){
                    try {
                        JSONObject json = new JSONObject(response);
                        String errorMsg = json.getString("output");
                        // An "output" reply means the server has no areas for this city. The
                        // no-area dialog is shown, and areaText is cleared by it.
                        showNoAreaDialog();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Unlike the city lookup, this threshold is only 2 characters, so a reply of "{}"
                // is still parsed.
                if(response!=null&&response.length()>=2) {

                    if(areas!=null){
                        areas.clear();
                    }
                    try{
                        JSONObject json = new JSONObject(response);

                        JSONArray areaJArr = json.getJSONArray("dropdown");

                        System.out.println("areaJArr Length:"+areaJArr.length());
                        // An array whose first entry is "-" is ignored entirely. areas then stays
                        // cleared, no dialog appears, and the spinner is not opened.
                        if(areaJArr.length()!=0&&!areaJArr.getString(0).equalsIgnoreCase("-")){

                            System.out.println("areaJArr LengthIN:"+areaJArr.length());
                            for (int i=0;i<areaJArr.length();i++)
                            {
                                // Blank, single-space and "-" entries are skipped; every other
                                // entry is added in server order.
                                if (areaJArr.getString(i).equalsIgnoreCase("-")||areaJArr.getString(i).equalsIgnoreCase("")||areaJArr.getString(i).equalsIgnoreCase(" ")) {

                                } else {
                                    areas.add(areaJArr.getString(i));
                                }
                            }

                            // The placeholder at index 0 is what the search click filters out as
                            // "Select Area". With no real entries left, the no-area dialog is
                            // shown instead.
                            if(areas.size()!=0)
                                areas.add(0,"Select Area");
                            else
                                showNoAreaDialog();
                            areaAdapter.notifyDataSetChanged();

                        }

                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally{
                        // Opens the dropdown whenever the list is non-empty. After a normal parse
                        // that means the placeholder plus at least one area.
                        if (areas.size() != 0) {
                            areaSpinner.performClick();
                        }
                    }
                }else {
                    Toast.makeText(AdvancSearchActivity.this, noNetworkMessage,Toast.LENGTH_LONG).show();

                }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The four user-type strings must be loaded before the layout choice below compares
		// against them.
		classicUserType=getResources().getString(R.string.classic_user);
		imperialUserType = getResources().getString(R.string.imperial_user);
		preferredUserType = getResources().getString(R.string.preferred_user);
		normalUserType=getResources().getString(R.string.normal_user);
		inputMethodManager = (InputMethodManager) getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		inputMethodManager.isAcceptingText();
		// Creates the single dialog shared by the lookup and geocode tasks. Its message is set
		// here, and GeocodeTask overwrites it.
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
		
		resources=getResources();
		noNetworkMessage=resources.getString(R.string.no_network);
		unableToConnectMessage=resources.getString(R.string.unable_to_connect);
		masterUrl=resources.getString(R.string.ADV_SEARCH_MASTER_LIVE_URL);
		offersUrl=resources.getString(R.string.OFFERS_LIVE_URL);

        // The layout is chosen by matching the static ShowOffersActivity.userType against the four
        // user-type resources, and each branch loads a layout of its own.
        if (normalUserType.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.adv_search_layout);
        }else if (imperialUserType.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.adv_search_layout_imperial);
        } else if (classicUserType.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.adv_search_layout_classic);
        } else if (preferredUserType.equals(ShowOffersActivity.userType)) {
            setContentView(R.layout.adv_search_layout_preferred);
        } 


		typeface = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/hlr___.ttf");
		radiusSeekBar = (SeekBar) findViewById(R.id.seekbar);
		// One progress unit is 100 m: 10000 / 100 = 100.
		radiusSeekBar.setProgress(radiusMeters / 100);
		String radiusText = formatRadius(radiusMeters);
		TextView radiusTextView = (TextView) findViewById(R.id.radius);
        // Shows the formatted radius in parentheses, for example "(10 KM 0 M)".
        radiusTextView.setText(
                new StringBuilder().append("(").append(radiusText).append(")").toString());

        radiusSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		searchButton = (ImageView) findViewById(R.id.img_btn_adv_search);
		searchButton.setOnClickListener(this);
		backButton=(ImageView)findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);
		menuButton=(ImageView)findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		emiCheckBox=(CheckBox) findViewById(R.id.ck_box_emi);
		emiCheckBox.setOnCheckedChangeListener(new EmiCheckedChangeListener(this));
		cityDownArrow = (ImageView) findViewById(R.id.downCity);
		areaDownArrow = (ImageView) findViewById(R.id.downArea);
		cityDownArrow.setOnClickListener(this);
		areaDownArrow.setOnClickListener(this);
		TextView text = (TextView) this.findViewById(R.id.text_view_city);
        text.setText(Html.fromHtml("City<font color='red'> *</font>"),
                TextView.BufferType.SPANNABLE);
		cityInput = (AutoCompleteTextView)findViewById(R.id.auto_text_city);
		cityInput.setTypeface(typeface);
		areaText = (TextView) findViewById(R.id.text_area);
		areaText.setTypeface(typeface);
		   areaText.setOnClickListener(this);
			// The city list is fetched once at start only if a connection is available. Otherwise
			// the user gets a toast, and a later click on the city picker retries.
			if (HttpPoster.isOnline(AdvancSearchActivity.this)) {
		        cityTask = (CityLookupTask) new CityLookupTask().execute();
			} else {
				Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
			}
		citySpinner = (Spinner) findViewById(R.id.spinner_city);
        cityAdapter = new TextItemAdapter(AdvancSearchActivity.this, R.layout.my_spinner_text, cities);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(new CitySpinnerSelectedListener(this));
        
        // A plain ArrayAdapter over the same cities list supplies auto-complete suggestions for
        // typed city names.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.my_spinner_text,cities);
	    cityInput.setAdapter(adapter);
	    // The city ListView shares cityAdapter with the spinner, so both show the same rows.
	    ListView cityList = (ListView) findViewById(R.id.city_list);
	    cityList.setAdapter(cityAdapter);
        cityInput.setOnEditorActionListener(new CityEditorActionListener(this));
        
        cityInput.setOnTouchListener(new CityTouchListener(this));
        cityInput.setOnItemSelectedListener( new CityItemSelectedListener(this));
        cityInput.addTextChangedListener(new CityTextWatcher(this));
        areaSpinner = (Spinner) findViewById(R.id.spinner_area);
        // The area spinner starts empty and is only filled after an AreaLookupTask completes.
        areaAdapter = new TextItemAdapter(AdvancSearchActivity.this, R.layout.my_spinner_text, areas);
        areaSpinner.setAdapter(areaAdapter);
        areaSpinner.setOnItemSelectedListener(new AreaSpinnerSelectedListener(this));
		
	}
	
	/**
	 * Two switches run in turn. The first maps the city and area picker ids to a choice (ch). The
	 * second handles menu, search and back. No id appears in both, so one click triggers at most
	 * one action.
	 */
	@Override
	public void onClick(View v) {
		String city,area;
		// 1: city picker, 2: area picker
		int ch=0;
		 switch (v.getId()) {
         case R.id.downCity:
         case R.id.text_city:
        	 	ch=1;
                break;
         case R.id.downArea:
         case R.id.text_area:
        	 	ch=2;
                break;
         default:
                break;
		 }
		 switch(ch) {
		 case 1:
	                // If the cities are already loaded, the spinner is opened directly. Otherwise
	                // they are fetched again, which also covers a failed or offline start.
	                if (HttpPoster.isOnline(AdvancSearchActivity.this)) {
	                	if (cities.size() != 0) {
			        		 citySpinner.performClick();
			        		 } else {
			        		 cityTask = (CityLookupTask) new CityLookupTask().execute();
			        		 }
	                } else {
                        Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
	                }
	                break;
		 case 2:
	              
	            	// An area lookup needs a typed city, because that text is sent as the City
	            	// parameter.
	            	if (cityInput.getText().length()!=0) {
	            		if (HttpPoster.isOnline(AdvancSearchActivity.this)) {
	            			areaTask = (AreaLookupTask) new AreaLookupTask().execute(cityInput.getText().toString());
			        		} else {
	                        Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
			        		}
	    				
			        		} else {
			        		Toast.makeText(AdvancSearchActivity.this, "Please enter City first!", Toast.LENGTH_LONG).show();
			        		}
	        		
	                break;
         
		 }
		 
		 
		switch (v.getId()) {
			case R.id.menu:
				// Returns to the activity given in the intent with CLEAR_TOP and an empty bundle,
				// finishing this screen first.
				Intent i = new Intent(AdvancSearchActivity.this,HDFCBank.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle  bundle = new Bundle();
				i.putExtras(bundle);
				finish();
				startActivity(i);
			break;
				
				
			case R.id.img_btn_adv_search :
				 if (HttpPoster.isOnline(AdvancSearchActivity.this)) {
					 if (!(cityInput.getText().toString().length()==0)) {
						 
					
				 advSearch = true;
				 // Saves radiusMeters under "radius" in the "RADIUS" preferences. commit() writes
				 // it synchronously before the search proceeds.
				 SharedPreferences prefs = getSharedPreferences("RADIUS",Context.MODE_PRIVATE);
			     SharedPreferences.Editor editor = prefs.edit();
				 editor.putInt("radius", radiusMeters);
				 editor.commit();
				 // A fresh bundle is made for each search. OffersTask later reads city, area and
				 // emi from it, and adds the coordinates and response before starting the next
				 // activity.
				 searchParams = new Bundle();
				  city= cityInput.getText().toString();
				  area = areaText.getText().toString();
				searchParams.putBoolean("advSearch", advSearch);
				 if (city.length()!= 0) {
				 searchParams.putString("city", city);
				 }
				 else {
					 	 searchParams.putString("city", "");
				 	}
				 // An empty area, or the "Select Area" placeholder compared without regard to
				 // case, is sent as "" so no area filter is applied.
				 if (area.length()!= 0 && !area.equalsIgnoreCase("Select Area")) {
				 searchParams.putString("area", area);
				 }
				 else {
					 searchParams.putString("area", "");
				 	}
				 if(emi.length()!=0) {
				 searchParams.putString("emi", emi);
				 }else {
					 searchParams.putString("emi", "");
				 }
				 searchParams.putString("radius", radiusValue+"");
				  // The typed city text, not a spinner selection, is what gets geocoded.
				  new GeocodeTask().execute(city);
				  } else {
				 Toast.makeText(AdvancSearchActivity.this, "Please enter City first!", Toast.LENGTH_LONG).show();
				 }
				} else {
					Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
				}
			break;
			
			case R.id.backbutton:
				finish();
			break;
		}
		
	}
	
	
	
	

	/**
	 * Posts addr=<city> to a geocode URL built on HttpPoster.getBaseUrl(). It reads result.type
	 * and result.pos.lat/lon. Only a type of "exact" or "best" continues to OffersTask.
	 */
	private class GeocodeTask extends  BackgroundTask<String,Void,String>{
		
	    String type;
	    @Override
		public String doInBackground(String... params) {
			String city = params[0];
			String response = null;
	    URL url;
		try {
			
			url = new URL(HttpPoster.getBaseUrl() + "/v2.0/geocode/key=YOUR_API_KEY&rtype=json");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
			nvps.add(new BasicNameValuePair("addr", city));
			
	        
	        HttpPoster h = new HttpPoster();
	        response=h.postToUrl(url, AdvancSearchActivity.this,nvps);
	     }catch (MalformedURLException e) {
	    	 
	    	 e.printStackTrace();
	    	 Log.d("doInBackground=>","GetCityOffersData catch Exception");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	    return response;
	    
	    
		}
		@Override
		public void onPreExecute() {
			// Recreates the shared dialog if it is missing, then resets its message and flags
			// before showing it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AdvancSearchActivity.this);
			}
			progressDialog.setMessage("Please wait....");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}	   
		
		@Override
		public void onPostExecute(String response) {
			if((progressDialog != null) && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null reply, or one shorter than 20 characters, only dismisses the dialog; no toast
			// or further step follows.
			if(response!=null&&response.length()>=20){
				try{
					// Parsing the json object
					JSONObject json = new JSONObject(response);
					// A missing key throws a JSONException and stops parsing at that point. If
					// "alternates" or "result" is absent, type stays null on this new task and the
					// retry toast is shown.
					JSONArray solution = json.getJSONArray("alternates");
					json = json.getJSONObject("result");
					type = json.getString("type");
					String address = json.getString("address");
					String lev = json.getString("lev");
					json = json.getJSONObject("pos");
					
					latitude = json.getString("lat");
					longitude = json.getString("lon");
					
				}catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
				try{

					// Matching ignores case, so "EXACT" or "Best" also proceed to the offers
					// request.
					if(type!=null&&(type.equalsIgnoreCase("exact")||type.equalsIgnoreCase("best")))
					{
					        // The coordinates come from this geocode reply; the third argument is
					        // passed as an empty string.
					        new OffersTask().execute(latitude,longitude,"");
					}
					else
					{
                       Toast.makeText(AdvancSearchActivity.this,"Please, Try again later!",Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
		
	}
	 /**
	  * Its progressDialog field hides the shared one, so "Getting Offers..." is a separate dialog
	  * from the lookup dialog.
	  */
	 class OffersTask extends BackgroundTask<String,Void,String>{
		ProgressDialog progressDialog;

		private OffersTask() {}

        @Override
        public void onPreExecute(){
                try {
			    // The field starts null in each new task, so the first onPreExecute builds the
			    // "Getting Offers..." dialog.
			    if(progressDialog == null){
				    progressDialog = new ProgressDialog(AdvancSearchActivity.this);

			    }
	                progressDialog.setMessage("Getting Offers...");
	                progressDialog.setIndeterminate(false);
	                progressDialog.setCancelable(false);
	                progressDialog.show();
                }catch (Exception e) {
		        e.printStackTrace();
		}
        }
        @Override
		public String doInBackground(String... p) {
		// p[0] is the latitude and is posted as "x"; p[1] is the longitude and is posted as "y".
		String x = p[0];
		String y = p[1];
		String urlParams = p[2];
		try {
			
			List<NameValuePair> nvps =new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("x", x));
            nvps.add(new BasicNameValuePair("y", y));
            nvps.add(new BasicNameValuePair("rtype", "json/xml"));
			nvps.add(new BasicNameValuePair("type","offers"));
			// The radius is sent in whole kilometres by integer division: 10000 gives "10", 2500
			// gives "2", 999 gives "0".
			nvps.add(new BasicNameValuePair("radius",(radiusMeters/1000)+""));
			// These read the bundle built by the search click; area and emi may be "".
			nvps.add(new BasicNameValuePair("City",searchParams.getString("city")));
			nvps.add(new BasicNameValuePair("Area",searchParams.getString("area")));
			nvps.add(new BasicNameValuePair("EMI",searchParams.getString("emi")));
			System.out.println("GetOffersData.doInBackground() URL:"+offersUrl+", Lat:"+x+", Long:"+y);

            return HttpPoster.postRequest(offersUrl, nvps);
			} catch (Exception e) {
                        e.printStackTrace();
			if (HttpPoster.isOnline(AdvancSearchActivity.this)){
			    return "timeout";
			} else {
			    return "nonetwork";
			}

		}
		}

        @Override
        public void onPostExecute(String response) {
                // Dismissal is wrapped in try/catch, so an exception from dismiss() is only
                // printed and the result is still handled.
                if(progressDialog != null){
			try {
	                progressDialog.dismiss();
			}catch (Exception e) {
		        e.printStackTrace();
			}
                }
		// An "output" reply shows a fixed "No offers" message. The server's own text is parsed but
		// not displayed.
		if(response!=null&&response.contains("output")){
			try {
				JSONObject json = new JSONObject(response);
				String errorMsg = json.getString("output");
				LayoutInflater li = LayoutInflater
						.from(AdvancSearchActivity.this);
				View view = li.inflate(R.layout.addressdialog, null);
				AddressDialog dialog = new AddressDialog(
						AdvancSearchActivity.this);
				dialog.setInverseBackgroundForced(true);
				dialog.setCancelable(false);
				dialog.setView(view, 0, 0, 0, 0);
				dialog.setIcon(android.R.drawable.btn_default);
				ImageView exit = (ImageView) view.findViewById(R.id.exit);
				exit.setOnClickListener(new NoOffersExitListener(this,
						dialog));
				TextView title = (TextView) view
						.findViewById(R.id.addtitle);
				title.setText("No Offers!");
				TextView details = (TextView) view
						.findViewById(R.id.adddetails);
				details.setText("No offers available for the current selection");
				dialog.show();

				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(response!=null) {
			// Each marker ends the flow with a toast; no other reply returns early here.
			if (response.equalsIgnoreCase("timeout") == true) {
                Toast.makeText(AdvancSearchActivity.this, unableToConnectMessage, Toast.LENGTH_LONG).show();
                return;
            }
            if (response.equalsIgnoreCase("nonetwork") == true) {
                Toast.makeText(AdvancSearchActivity.this, noNetworkMessage,Toast.LENGTH_LONG).show();	
                return;
            }
                }
		    // Any other reply, including null, reaches ShowOffersActivity. CLEAR_TOP with
		    // SINGLE_TOP reuses an existing instance of it instead of stacking a new one.
		    Intent activity = new Intent(AdvancSearchActivity.this,ShowOffersActivity.class);
		    activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    activity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    
		    // Adds the coordinates, user type and raw reply to the bundle the search click built,
		    // so the next screen gets both the inputs and the result.
		    searchParams.putString("latEnterCity", latitude);
		    searchParams.putString("lonEnterCity", longitude);
		    searchParams.putString("nameParam", ShowOffersActivity.userType);
		    searchParams.putString("response", response);
		    
		    activity.putExtras(searchParams);
		    // Finishes this screen before starting the next, so Back does not return here.
		    AdvancSearchActivity.this.finish();
		    startActivity(activity);

		}

            
	    }
	
	    
	
	
	
    /**
     * A thin AlertDialog subclass that makes the protected constructor usable, so the dialogs here
     * can use the inflated addressdialog layout as their view.
     */
    class AddressDialog extends AlertDialog {
        protected AddressDialog(Context context) {
            super(context);
        }
    }
	/**
	 * Dismisses the shared dialog and cancels the city and area lookups. GeocodeTask and
	 * OffersTask are not kept in fields, so they are not cancelled here.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		
		if((progressDialog != null) && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(cityTask!=null)
			cityTask.cancel(true);
		if(areaTask!=null)
			areaTask.cancel(true);
	}
    /**
     * Loaded from string resources in onCreate and compared with ShowOffersActivity.userType to
     * choose the layout.
     */
    String imperialUserType, classicUserType, preferredUserType, normalUserType;
    
}
