/*
 * Makes sure every split group member in the list has a local contact and, unless it is the
 * current user, a user account, both keyed by the member's phone number, and then stores the
 * member marked as synced. For each member, call looks up or creates the contact first, because
 * the new account takes its name from that contact. The constructor only stores the list, the
 * three DAOs and the user that call reads; call returns null.
 */
package com.branevex.sync;

import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupMemberDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class SyncUtils$34
    implements Callable<Void>
{

    final List splitGroupMembers;
    final ContactDao contactDao;
    final User user;
    final UserAccountDao userAccountDao;
    final SplitGroupMemberDao splitGroupMemberDao;

    SyncUtils$34(List list, ContactDao contactdao, User user1, UserAccountDao useraccountdao, SplitGroupMemberDao splitgroupmemberdao)
    {
        splitGroupMembers = list;
        contactDao = contactdao;
        user = user1;
        userAccountDao = useraccountdao;
        splitGroupMemberDao = splitgroupmemberdao;
    }

    @Override
    public Void call()
        throws Exception
    {
        for(Iterator iterator = splitGroupMembers.iterator(); iterator.hasNext();)
        {
            SplitGroupMember member = (SplitGroupMember)iterator.next();
            // The contact's id is the member's phone number; a contact found here is left as it
            // is, so a changed name or email on the member is not copied onto it.
            Contact contact = (Contact)contactDao.queryForId(member.getPhoneNumber());
            if(contact == null)
            {
                contact = new Contact();
                contact.setPhoneNumber(member.getPhoneNumber());
                contact.setName(member.getName());
                contact.setEmails(member.getEmails());
                contact.setDateCreated(System.currentTimeMillis());
                contact.setDateModified(System.currentTimeMillis());
                contact.setSynced(true);
                contactDao.createOrUpdate(contact, false);
                // The search row is written only together with a newly created contact, so an
                // existing contact never gets a second search row; it stores the stripped number
                // while the contact row keeps the raw one.
                contactDao.executeRaw("insert into contact_search (name, phone_number) values (?, ?)", member.getName(), contact.getStrippedPhoneNumber());
            }
            // The user's own number never gets an account; for anyone else the name comes from the
            // contact, so an existing contact's stored name wins over the member's name.
            if(!member.getPhoneNumber().equals(user.getPhoneNumber()) && userAccountDao.queryForId(member.getPhoneNumber()) == null)
            {
                UserAccount account = new UserAccount();
                account.setId(member.getPhoneNumber());
                account.setName(contact.getName());
                account.setType("user");
                account.setUserId(user.getId());
                userAccountDao.create(account);
            }
            // The flag is set before the write so that the stored row carries it.
            member.setSynced(true);
            splitGroupMemberDao.createOrUpdate(member, false);
        }

        return null;
    }
}
