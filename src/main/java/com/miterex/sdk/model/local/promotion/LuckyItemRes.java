/*
 * One lucky item with its image and texts; it is Serializable, so it can travel in extras.
 */
package com.miterex.sdk.model.local.promotion;

import java.io.Serializable;

public class LuckyItemRes implements Serializable {
    public String id;
    public String image;
    public String name;
    public String description;
}
