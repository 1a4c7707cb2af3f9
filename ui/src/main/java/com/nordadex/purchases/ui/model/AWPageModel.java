/*
 * Serializable data for one page: its status, template number, style, attributes and ordered list
 * of component models.
 */
package com.nordadex.purchases.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AWPageModel implements Serializable {
	public int status;
	public int template;
	public AWStyleModel style;
	public AWAttributeModel attr;
	public ArrayList<AWBaseComponentModel> components;
}
