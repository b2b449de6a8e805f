/*
 * Static registry of templates grouped by category name. get fills templateMap and must run before
 * anything reads it.
 */
package com.dorvedor.pintu.constants;

import com.dorvedor.pintu.R;
import com.dorvedor.pintu.event.TemplateEvent;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The templates, by category.
 */
public class TemplateConfig {

    public static final String[] CATEGORY_NAME_ARRAY = {"经典", "相框"};

    /**
     * LinkedHashMap, so iteration follows put order: the first category, then the second.
     */
    public static Map<String, List<TemplateEvent>> templateMap = new LinkedHashMap<>();

    /**
     * A repeated call replaces both entries with equal lists. In the first category, one template
     * takes 2 photos and the other takes 3 and is VIP.
     */
    public static synchronized void get() {
        templateMap.put(CATEGORY_NAME_ARRAY[0], Arrays.asList(
                new TemplateEvent(R.layout.template_auto, R.drawable.tpl_auto, 2, false),
                new TemplateEvent(R.layout.template_circle, R.drawable.tpl_circle, 3, true)));
        templateMap.put(CATEGORY_NAME_ARRAY[1], Arrays.asList(
                new TemplateEvent(R.layout.template_model, R.drawable.tpl_model, 2, false)));
    }
}
