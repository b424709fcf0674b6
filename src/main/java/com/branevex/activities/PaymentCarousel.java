/*
 * Wires fixed tap targets in the payment_carousel layout to PaymentActivity launches, each with a
 * hard-coded biller id and service code, and logs a "Bill Pay" analytics event before each launch.
 * An options-menu entry, matched only by its title text, re-imports payment templates from a JSON
 * file in storage into the database through the template DAO. The menu item is added by title with
 * no id, so onOptionsItemSelected must compare against exactly the same text, ignoring case.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.utils.JsonFileLoader;
import com.branevex.whizlib.R;

/**
 * An activity listing billers that can be paid directly.
 */
public class PaymentCarousel extends BaseActivity {
	
	private String TAG = "PaymentCarousel";
	
	/**
	 * Logs the event first, then starts PaymentActivity. The "biller" and "type" extra keys are
	 * what the launched activity receives, so renaming them here changes that handoff. The
	 * activity is built from the inherited context field.
	 */
	final void launchPaymentActivityForBiller(String billerId, String serviceCode) {
		Bundle params = new Bundle();
		params.putString("source","Payment-Carousel");
		params.putString("Mode","WhizPay");
		params.putString("Biller",billerId);
		logEvent("Bill Pay", params);
		Intent i = new Intent(context, PaymentActivity.class);
		i.putExtra("biller", billerId);
		i.putExtra("type", serviceCode);
		startActivity(i);
	}

	@Override
	public String getScreenName() {
		return "Payment Carousel";
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.payment_carousel);
	}
	
	/**
	 * Upserts each parsed template through createOrUpdate, so running it again updates matching
	 * rows instead of adding new ones. A null array leaves the database untouched. Any exception
	 * ends the loop silently, so templates written before the failure stay in place and later ones
	 * are skipped.
	 */
	private void reloadPaymentTemplatesFromJson() {
		try {
			PaymentTemplate[] paymentTemplates = JsonFileLoader.load(storage, "payment_templates.json",
					PaymentTemplate[].class);

			if (paymentTemplates != null) {
				PaymentTemplateDao paymentTemplateDao = DaoFactory
						.getPaymentTemplateDao(getConnection());
				for (PaymentTemplate paymentTemplate : paymentTemplates) {
					paymentTemplateDao.createOrUpdate(paymentTemplate);
				}
			}

		} catch (Exception e) {
			// failures are ignored
		}
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     // Listeners are attached after super.onCreate so the looked-up views exist. Each id must
	     // be present in payment_carousel: findViewById returns null otherwise, and
	     // setOnClickListener would then throw.
	     super.onCreate(savedInstanceState);
	     findViewById(R.id.pay_airtel_mobile).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This biller id is shared by the next three buttons, each with a different
					// service code (4, 2, 5, 3), so one biller id serves several services.
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a","4");
				}
			});
			
			findViewById(R.id.pay_airtel_dongle).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a","2");								
				}
			});
			
			findViewById(R.id.pay_airtel_landline).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a","5");								
				}
			});
			
			findViewById(R.id.pay_airtel_broadband).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a","3");								
				}
			});
			
			findViewById(R.id.pay_bsnl_landline).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dfd59bb3496","5");								
				}
			});
			
			findViewById(R.id.pay_docomo_mobile).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df42a163493","4");								
				}
			});
			
			findViewById(R.id.pay_docomo_dongle).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df42a163493","2");								
				}
			});

			findViewById(R.id.pay_vodafone_mobile).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df728d13494","4");								
				}
			});

			findViewById(R.id.pay_vodafone_dongle).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df728d13494","2");								
				}
			});
			
			findViewById(R.id.pay_idea_mobile).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchPaymentActivityForBiller("2c9f8f2c4858fbf001486e06d05e34af","4");								
				}
			});
	 }
	 
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		// Added without an id, so the title string below is the only way to recognise the
		// selection.
		menu.add("Reload Payment Templates");
		return super.onCreateOptionsMenu(menu);
	 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The null check covers menu items with no title. Matching items are consumed by returning
		// true, and every other item falls through to the base class.
		if(item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase("Reload Payment Templates")) {
			reloadPaymentTemplatesFromJson();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	 
}
