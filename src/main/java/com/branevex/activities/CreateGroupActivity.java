/*
 * Screen for creating a split group or editing an existing one: its name, its member contacts and
 * its picture. onCreate reads the launching extras and makes up an id for a new group;
 * initializeData loads an existing group's name and members, which initializeView then needs in
 * order to fill the form, so it must run first. Suggestions call contactSelected to add members,
 * and saving validates the form before a SaveSplitGroupTask is started. The picture goes from
 * pickOrCaptureImage through onActivityResult, beginCrop and handleCrop to
 * compressCameraCapturedImage, which writes it to the group's own jpg file.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.soundcloud.android.crop.Crop;
import com.branevex.Utils;
import com.branevex.adapters.ContactSuggestionAdapter;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.fragments.ContactSelectionListener;
import com.branevex.passcodelock.PasscodeLock;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.split.SaveSplitGroupTask;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends BaseActivity implements ContactSelectionListener {
	
	public static final int REQUEST_GROUP_PIC_ATTACHMENTS = 15;
	AutoCompleteTextView searchBx;
	LinearLayout membersContainer;
	LinearLayout youLayout;
	TextView msgText;
	TextView myInitial;
	ProgressBar progress;
	EditText groupName;
	/**
	 * Name loaded from the database by initializeData, kept apart from the groupName field so
	 * initializeView can copy it in later.
	 */
	String groupNaam;
	boolean newGroup;
	/**
	 * For a new group this is the user's id followed by the current milliseconds; it also names
	 * the picture file.
	 */
	String groupId;
	/**
	 * Set true once a pick or crop result arrives, and passed to the save task.
	 */
	boolean newGroupProfilePictureSet;
	LinearLayout groupPictureLayout;
	ImageView groupPic;
	
	/**
	 * The list of contacts that is being presently displayed
	 */
	List<ContactType> contacts = new ArrayList<ContactType>();

	private SplitGroup splitGroup;
	
	/**
	 * Set on every member added or removed; onBackPressed asks before discarding when it is true.
	 */
	boolean needsSaving;
	
	/**
	 * Camera capture, display and the compressed crop all use this one path, so they share a file;
	 * for example, groupId "u71234" gives split_group_pics/u71234.jpg. Returns null when storage
	 * yields no folder.
	 */
	public static Uri getCaptureCameraImageFile(IconFileManager storage, String groupId) {
		// Determine Uri of camera image to  save.
        File imagesFolder = storage.getFolder("split_group_pics", false);
        // create a file to save the image
        if(imagesFolder != null) {
        	return Uri.fromFile(new File(imagesFolder, groupId + ".jpg"));            
        }
    	return null;
	}

	@Override
	public void onBackPressed() {		
		// Unsaved member changes need a confirmation; Ok leaves, while Cancel only closes the
		// dialog and stays.
		if (needsSaving) {
			new AlertDialog.Builder(this)
			.setTitle("Alert")           
            .setMessage(getResources().getString(R.string.alert_unsaved_changes))
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	dialog.dismiss();
                	finish();
                }
             })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss();
                }
             })
            .show();
		} else {
			finish();
		}
	}

	@Override
	public void contactSelected(final ContactType contact) {
		
		// Duplicates are found through the contact's equals; a repeated contact only shows an
		// alert and is added nowhere.
		if (contacts.contains(contact)) {
			new AlertDialog.Builder(this)
			.setTitle("Alert")           
            .setMessage(getResources().getString(R.string.alert_contact_already_present))
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	dialog.dismiss();
                }
					}).show();
		}else {
		
		// The row view and the list entry are added together; the row's remove button takes both
		// away, so they stay in step.
		createAndAddViewToMembersContainer(contact);
		contacts.add((ContactType)contact);
		Utils.hideKeyboard(CreateGroupActivity.this, searchBx.getWindowToken());
		needsSaving = true;
		}
	}

	/**
	 * Builds one member row; the remove listener captures both the row and the contact, so each
	 * row removes only its own entry.
	 */
	private void createAndAddViewToMembersContainer(final ContactType c) {
		final View view = getLayoutInflater().inflate(R.layout.create_group_new_member, membersContainer, false);
		ImageView profilePic = (ImageView)view.findViewById(R.id.profilePic);
		// Every ContactType passed here must be a Contact, or these casts throw
		// ClassCastException.
		ContactUtils.setCircularContactImage(this, profilePic, ((Contact)c).getProfilePicture(), R.drawable.ic_split_silhoutte, 32);
		TextView memberName = (TextView)view.findViewById(R.id.memberName);
		memberName.setText(((Contact)c).getName());
		
		ImageView remove = (ImageView)view.findViewById(R.id.removeBtn);
		remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				membersContainer.removeView(view);
				// remove uses equals and drops the first matching entry.
				contacts.remove(c);
				needsSaving = true;
			}
		});
		
		//Once you create and add the view, set the search box to be empty
		searchBx.setText("");
		membersContainer.addView(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		youLayout = (LinearLayout)findViewById(R.id.youLayout);
		groupName = (EditText)findViewById(R.id.groupName);
		Utils.prepareIconBackground((LayerDrawable)youLayout.getBackground(), R.drawable.circle_dynamic_color, getResources().getColor(R.color.branevex_accent_color2)); 
		searchBx = (AutoCompleteTextView)findViewById(R.id.searchBx);
		
		ContactSuggestionAdapter adapter = new ContactSuggestionAdapter(this, this, false);
		searchBx.setAdapter(adapter);
		membersContainer = (LinearLayout)findViewById(R.id.membersContainer);
		msgText = (TextView)findViewById(R.id.msgText);
		myInitial = (TextView)findViewById(R.id.myInitial);
		progress = (ProgressBar)findViewById(R.id.msgProgressBar);
		// getExtras() is null for an intent with no extras, so the launching intent must carry
		// some; a missing flag means a new group.
		newGroup = getIntent().getExtras().getBoolean("PROPERTY_NEW_GROUP_CREATION", true);
		groupId = getIntent().getExtras().getString("PROPERTY_SPLIT_GROUP_ID", null);
		
		
		groupPictureLayout = (LinearLayout)findViewById(R.id.groupPictureLayout);
		groupPic = (ImageView)findViewById(R.id.groupPic);
					
		// A new group's id is built here, before any picture is taken, because the picture file is
		// named after it.
		if(newGroup) {
			groupId = getCurrentUser().getId() + System.currentTimeMillis() + "";			
		}
		
		// Shows the first letter of the user's first name in upper case, or "U" when it is empty.
		if (StringUtils.isNotEmpty(getCurrentUser().getFirstName())) {
			myInitial.setText(getCurrentUser().getFirstName().substring(0,1).toUpperCase());
		} else {
			myInitial.setText("U");
		}
		
		groupPictureLayout.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {				
				// The file Uri may be null when storage has no folder, and then only the picker is
				// offered.
				pickOrCaptureImage(CreateGroupActivity.this, getCaptureCameraImageFile(storage, groupId));		
			}
		});
		
	}
	
	@Override
	protected boolean onSaveMenuItemClicked() {
		Utils.hideKeyboard(CreateGroupActivity.this, groupName.getWindowToken());
		
		String name = groupName.getText().toString();
		if(StringUtils.isEmpty(name)) {
			new AlertDialog.Builder(this)
			.setTitle("Alert")           
            .setMessage(getResources().getString(R.string.alert_enter_group_name))
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	dialog.dismiss();
                }
					}).show();
			
			groupName.requestFocus();
			return false;
		}
		
		if (contacts.size() == 0) {
			new AlertDialog.Builder(this)
			.setTitle("Alert")           
            .setMessage(getResources().getString(R.string.alert_add_a_contact))
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	dialog.dismiss();
                }
					}).show();
			searchBx.requestFocus();
			return false;
		}
		
		if (newGroup) {
			try {
				SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
				SplitGroup splitGroupObject = splitGroupDao.getByGroupName(name);
				if(splitGroupObject != null){
					new AlertDialog.Builder(this)
					.setTitle("Alert")           
		            .setMessage(getResources().getString(R.string.alert_group_name_already_present))
		            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) { 
		                	dialog.dismiss();
		                }
							}).show();
					return false;
				}
			} catch (Exception e) {
				Log.e("WhizLib", "", e);
			}		
		}
		// The save runs as a task; true is returned once it has started, not when it finishes.
		new SaveSplitGroupTask(this, getConnection(), msgText, progress, newGroup, name, contacts, groupId, newGroupProfilePictureSet).execute();
		
		return true;		
	}
	
	@Override
	public void initializeView() {		
		// Only an existing group whose name was loaded is copied into the form; removeAllViews
		// stops rows from doubling when this runs again.
		if(!newGroup && StringUtils.isNotEmpty(groupNaam) && contacts != null) {
			groupName.setText(groupNaam);
			membersContainer.removeAllViews();
			
			for (ContactType c : contacts) {
					createAndAddViewToMembersContainer(c);
			}
			
		}
		// A picture already saved for this group id is shown; for a new group the file does not
		// exist yet.
		final Uri imageUri = getCaptureCameraImageFile(storage, groupId);
		final File fileImage = imageUri == null ? null : new File(imageUri.getPath());
		if(fileImage != null && fileImage.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(fileImage.getAbsolutePath());
			groupPic.setImageBitmap(bmp);
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.create_group);
	}

	@Override
	public boolean isSaveEnabled() {
		return true;
	}

	@Override
	public boolean isDeleteEnabled() {
		return false;
	}

	@Override
	protected void initializeData() {
		
		// Runs only when editing a group that has an id.
		if(!newGroup && StringUtils.isNotEmpty(groupId)) {
			try {
				ContactDao contactDao = DaoFactory.getContactDao(getConnection());
				SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(getConnection());
				SplitGroupMemberDao splitGroupMemberDao = DaoFactory.getSplitGroupMemberDao(getConnection());
				
				Contact firstMeContact = contactDao.getFirstMeContact();
				splitGroup = splitGroupDao.queryForId(groupId);							
				groupNaam = splitGroup.getGroupName();
				
				List<SplitGroupMember> splitGroupMembers = splitGroupMemberDao.getBySplitGroupId(groupId);
				// With no member rows, contacts keeps whatever list it already held.
				if(splitGroupMembers != null && splitGroupMembers.size() > 0) {
					contacts = new ArrayList<ContactType>();
					for (SplitGroupMember splitGroupMember : splitGroupMembers) {													
						// Members whose phone number matches the first "me" contact are skipped,
						// so the user never appears as a removable member.
						if(!(splitGroupMember.getPhoneNumber().equals(firstMeContact.getPhoneNumber()))){
							// Contacts are keyed by phone number, so a member's number is used as
							// the id.
							final Contact contact = contactDao.queryForId(splitGroupMember.getPhoneNumber());
							contacts.add(contact);
						}
					}
				}
			} catch (Exception e) {
				Log.e("WhizLib", "", e);
			}			
		}
	}
	
	/**
	 * Decodes only the bounds first, picks a sample size, then decodes the reduced bitmap and
	 * writes it as JPEG to the group's file, overwriting any camera image there.
	 */
	private void compressCameraCapturedImage(final String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	      options.inJustDecodeBounds = true;        
	     
	      BitmapFactory.decodeFile(filePath, options);
	      final int w = options.outWidth;
	      final int h = options.outHeight;    		      
	      
	      
	      // Gives the smaller whole ratio to 600 px, e.g. 2400x1800 gives min(4, 3) = 3; the
	      // decoder may round this down to a power of two. Below 600 px on either side it is 0,
	      // which decodes at full size.
	      int sampleSize = Math.min(w / 600, h / 600);	     
	      options.inJustDecodeBounds = false;
	      options.inSampleSize = sampleSize;
	      options.inPurgeable = true;
	     
	      final Bitmap bmp =BitmapFactory.decodeFile(filePath, options);	      
	      if(bmp != null) {
	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
	          // Re-encodes at quality 50 into memory, then copies it to the file.
	          bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
	          InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
              try {
            	  // open an output so that we can write the incoming file to our media directory
            	  IconFileManager storage = new IconFileManager(context);
            	  File outputDir = storage.getFolder("split_group_pics", false);
            	  // Without a folder nothing is written, and the earlier file stays.
            	  if(outputDir == null) {
            		  return;
            	  }
            	  
    		          
				  FileOutputStream fos = new FileOutputStream(new File(outputDir, groupId + ".jpg"));								      
				  // write the capture image to the file system
				  byte[] buffer = new byte[4096];
				  int count = 0;
				  // Copies in 4096-byte chunks until read reports no more bytes.
				  while ((count = isBm.read(buffer)) > 0) {
					  fos.write(buffer, 0, count);
				  }
				  fos.close();						      
				  
              }catch (Exception e ) {
            	  Log.e("WhizLib", "error when compressing image", e);
              }
	      }
	}	

	/**
	 * Lets the user pick a picture or take one with the camera (into output); the answer comes
	 * back as Crop.REQUEST_PICK.
	 */
	private static void pickOrCaptureImage(Activity activity, Uri output) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		Intent chooser = Intent.createChooser(pick, "Group picture");
		// A camera option is added only when there is a file for it to write to.
		if (output != null) {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
		}
		activity.startActivityForResult(chooser, Crop.REQUEST_PICK);
	}

	private void beginCrop(Uri source) {
	    // Every crop writes to one fixed file in the cache dir, overwritten each time, and the
	    // crop is forced square.
	    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
	    new Crop(source).output(outputUri).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result) {
	    // On success the cropped file is compressed into the group's picture file, and the view
	    // reloads from there; a cancelled crop does nothing.
	    if (resultCode == RESULT_OK) {
	    	final Uri path = Crop.getOutput(result);	    	
	    	compressCameraCapturedImage(path.getPath());
	    	groupPic.setImageURI(getCaptureCameraImageFile(storage, groupId));
	    } else if (resultCode == Crop.RESULT_ERROR) {
	        // cropping failed
	        Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
	    }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		
		((PasscodeLock)PasscodeLockManager.getInstance().getAppLock()).skipNextLock();  
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			newGroupProfilePictureSet = true;
			if(result == null || result.getData() == null) {
				// A null result or a result without data means no data Uri came back, so cropping
				// starts from the group's own image file path instead.
				beginCrop(getCaptureCameraImageFile(storage, groupId));
			} else {
				beginCrop(result.getData());
			}
						
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Set here even when the crop was cancelled or failed.
			newGroupProfilePictureSet = true;
	        handleCrop(resultCode, result);
		}
	}
}
