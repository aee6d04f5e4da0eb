/*
 * The description of a promotion: its text and a list of image strings.
 */
package com.miterex.sdk.model.local.promotion;

import java.util.List;

public class PromotionDescription {
    public String text;
    public List<String> imageList;
}
