package com.vallanor.android.dc.base;

/**
 * Have one or more categories attached to it.
 */
public interface Categorized {
    /**
     * Takes a single main category, while getCategories may return several.
     */
    void setCategory(String mainCategory);
    String[] getCategories();
}
