package com.branevex.balance;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.Bank;
import com.branevex.db.model.BankSmsTemplate;
import com.branevex.utils.StringUtils;

/**
 * The balance check of a credit card: the bank's CC_BALANCE template, its card SMS number and its
 * card enquiry number.
 */
public class CcBalanceRefreshTask extends BalanceRefreshTask {

    public CcBalanceRefreshTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected String getTemplateType() {
        return BankSmsTemplate.CC_BALANCE;
    }

    @Override
    protected String getSmsNumber(Bank bank) {
        return StringUtils.isNotEmpty(bank.getCcPrimarySmsContact()) ? bank.getCcPrimarySmsContact()
                : bank.getCcPrimarySmsContactShort();
    }

    @Override
    protected String getEnquiryNumber(Bank bank) {
        return bank.getCcBalEnquiryNumber();
    }
}
