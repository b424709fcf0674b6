/*
 * Saves and loads user card rows, passing their fields through Utils.encryptPassword on the way in
 * and Utils.decryptPassword on the way out. saveOrUpdate nulls the CVV and transforms the id plus
 * each non-empty text field before handing the row to createOrUpdate. getAll reverses the same
 * fields after queryForAll. The two methods must cover the same fields, or values come back still
 * transformed. isSyncSupported reports false for these rows.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.Utils;
import com.branevex.db.model.UserCard;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class UserCardDao extends BraneVexDaoImpl<UserCard, Integer> {

	public UserCardDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserCard.class);
    }

    public UserCardDao(ConnectionSource connectionSource, DatabaseTableConfig<UserCard> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Loads every row and changes each object in place, so the returned list holds plain values;
     * an empty table yields an empty list.
     */
    public List<UserCard> getAll() throws SQLException {
        List<UserCard> userCards = super.queryForAll();
        for (UserCard userCard : userCards) {
            // The id is reversed unconditionally, matching saveOrUpdate; the other fields are
            // skipped when null or empty because they were never transformed.
            userCard.setId(Utils.decryptPassword(userCard.getId()));
            if (StringUtils.isNotEmpty(userCard.getOwnerName())) {
                userCard.setOwnerName(Utils.decryptPassword(userCard
                        .getOwnerName()));
            }

            if (StringUtils.isNotEmpty(userCard.getExpiryMonth())) {
                userCard.setExpiryMonth(Utils.decryptPassword(userCard
                        .getExpiryMonth()));
            }

            if (StringUtils.isNotEmpty(userCard.getExpiryYear())) {
                userCard.setExpiryYear(Utils.decryptPassword(userCard
                        .getExpiryYear()));
            }

            if (StringUtils.isNotEmpty(userCard.getCardType())) {
                userCard.setCardType(Utils.decryptPassword(userCard
                        .getCardType()));
            }

            if (StringUtils.isNotEmpty(userCard.getNickname())) {
                userCard.setNickname(Utils.decryptPassword(userCard
                        .getNickname()));
            }

            if (StringUtils.isNotEmpty(userCard.getBankName())) {
                userCard.setBankName(Utils.decryptPassword(userCard
                        .getBankName()));
            }

            if (StringUtils.isNotEmpty(userCard.getAccountId())) {
                userCard.setAccountId(Utils.decryptPassword(userCard
                        .getAccountId()));
            }
            
            if (StringUtils.isNotEmpty(userCard.getAccountType())) {
                userCard.setAccountType(Utils.decryptPassword(userCard
                        .getAccountType()));
            }
        }
        return userCards;
    }
    
    /**
     * The argument is changed in place: after the call the caller's object has a null CVV and
     * transformed field values, not the plain values it passed in.
     */
    public CreateOrUpdateStatus saveOrUpdate(UserCard userCard) throws SQLException {
        // the CVV is never stored
        userCard.setCvv(null);
        
        // The id is always transformed, with no empty check; getAll reverses it the same way.
        userCard.setId(Utils.encryptPassword(userCard.getId()));
        if (StringUtils.isNotEmpty(userCard.getOwnerName())) {
            userCard.setOwnerName(Utils.encryptPassword(userCard.getOwnerName()));
        }

        if (StringUtils.isNotEmpty(userCard.getExpiryMonth())) {
            userCard.setExpiryMonth(Utils.encryptPassword(userCard.getExpiryMonth()));
        }

        if (StringUtils.isNotEmpty(userCard.getExpiryYear())) {
            userCard.setExpiryYear(Utils.encryptPassword(userCard.getExpiryYear()));
        }

        if (StringUtils.isNotEmpty(userCard.getCardType())) {
            userCard.setCardType(Utils.encryptPassword(userCard.getCardType()));
        }

        if (StringUtils.isNotEmpty(userCard.getNickname())) {
            userCard.setNickname(Utils.encryptPassword(userCard.getNickname()));
        }

        if (StringUtils.isNotEmpty(userCard.getBankName())) {
            userCard.setBankName(Utils.encryptPassword(userCard.getBankName()));
        }

        if (StringUtils.isNotEmpty(userCard.getAccountId())) {
            userCard.setAccountId(Utils.encryptPassword(userCard.getAccountId()));
        }

        if (StringUtils.isNotEmpty(userCard.getAccountType())) {
            userCard.setAccountType(Utils.encryptPassword(userCard.getAccountType()));
        }
        
    	// store the encrypted card
    	return super.createOrUpdate(userCard);
    }

    /**
     * Reports that card rows do not take part in sync.
     */
    @Override
    public boolean isSyncSupported() {
        return false;
    }
}
