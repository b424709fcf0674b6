package com.branevex;

import com.branevex.db.model.MsgTemplate;

import java.util.Comparator;

/**
 * Orders a sender's message templates by processing weight, then by how often each matched (both
 * ascending); the parser sorts with the reverse, so the heaviest and most used template is tried
 * first.
 */
public class TemplateComparator implements Comparator<MsgTemplate> {

    private final SmsTransactionParser parser;

    public TemplateComparator(SmsTransactionParser parser) {
        this.parser = parser;
    }

    @Override
    public int compare(MsgTemplate a, MsgTemplate b) {
        if (a.getProcessingWeight() != b.getProcessingWeight()) {
            return a.getProcessingWeight() < b.getProcessingWeight() ? -1 : 1;
        }
        if (a.getUsageCount() != b.getUsageCount()) {
            return a.getUsageCount() < b.getUsageCount() ? -1 : 1;
        }
        return 0;
    }
}
