/*
 * Links a subscribe button's type and component model to a product ID and the product loaded for
 * it; buttons start unselected.
 */
package com.nordadex.purchases.ui.model;

import com.nordadex.purchases.product.data.Product;
import com.nordadex.purchases.ui.view.widget.AWSubscribeType;

public class AWSubscribeBtnModel {
	public AWSubscribeType type;
	public AWBaseComponentModel componentModel;
	public String productId;
	public Product product;
	public boolean isDefaultSelected = false;
}
