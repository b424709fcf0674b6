/*
 * Marks the stored phone identity as verified and seeds message templates. When preferences hold a
 * non-empty phone number and name and mark the phone as both synced and verified, the first me
 * contact is marked verified. The user from getUser then has the placeholder names first and last
 * (any case) blanked and is flagged as mobile-verified. Apart from that, templates are loaded from
 * mv_templates.json only if none exist for the fixed address.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.ContactDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.UserDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;
import com.branevex.utils.JsonFileLoader;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV44 extends BasePatcher {
    public static final String TAG = "PatcherV44";

    @Override
    public void apply(){
        try{
            // The empty-string defaults make absent preferences fail the non-empty checks below.
            String phone_number = Utils.getString(getContext(), "my_phone_number", "");
            String name = Utils.getString(getContext(), "my_name", "");
            boolean phone_synced = Utils.getBoolean(getContext(), "phone_synced", false);
            boolean phone_verified = Utils.getBoolean(getContext(), "phone_verified", false);
            if (StringUtils.isNotEmpty(phone_number) && StringUtils.isNotEmpty(name)
                        && phone_synced && phone_verified) {
                ContactDao contactDao = DaoFactory.getContactDao(connectionSource);
                UserDao userDao = DaoFactory.getUserDao(connectionSource);
                Contact me = contactDao.getFirstMeContact();
                if (me != null) {
                    // Written only when not yet verified, so later runs do not rewrite the
                    // contact.
                    if(!me.isVerified()){
                        me.setVerified(true);
                        contactDao.update(me);
                    }
                }
                User user = getUser();
                if(user != null){
                    String firstName = user.getFirstName();
                    String lastName = user.getLastName();
                    // Computed before the names are blanked, because afterwards the placeholder
                    // check would no longer match.
                    boolean namesChanged = "first".equalsIgnoreCase(firstName) || "last".equalsIgnoreCase(lastName);
                    if("first".equalsIgnoreCase(firstName))
                        user.setFirstName("");
                    if("last".equalsIgnoreCase(lastName))
                        user.setLastName("");
                    // Written only when a name or the flag actually changes.
                    if(namesChanged || !user.isMobileVerified()){
                        user.setMobileVerified(true);
                        userDao.update(user);
                    }
                }
            }
            MsgTemplateDao msgTemplateDao = DaoFactory.getMsgTemplateDao(connectionSource);
            List<MsgTemplate> templates = msgTemplateDao.getTemplatesForAddress("MONVEW");
            // A null result and an empty list both count as no templates; if load returns null,
            // nothing is inserted.
            if(templates == null || templates.size() == 0){
            	MsgTemplate templateArray[] = JsonFileLoader.load(getStorage(), "mv_templates.json", MsgTemplate[].class);
        		if(templateArray != null){
        			for(MsgTemplate template : templateArray){
        				msgTemplateDao.createOrUpdate(template);
        			}
        		}
            }
        }catch(Exception e){
        	Log.e(TAG,"error running the PatcherV44",e);
        }
    }
}
