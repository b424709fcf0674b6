package com.branevex;

import com.branevex.db.model.Category;

/**
 * What was spent on one category in a period. Spend whose category is not known is kept under an
 * "Unknown" category.
 */
public class CategorySpend {

    private final Category category;
    private double amount;

    public CategorySpend(Category category) {
        this.category = category != null ? category : Category.getDefaultCategory();
    }

    public Category getCategory() {
        return category;
    }

    public double getAmount() {
        return amount;
    }

    public void addAmount(double amount) {
        this.amount += amount;
    }
}
