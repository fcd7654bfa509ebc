// Stand-in for the mobile billing SDK (c.mpayments): finds a product of the offer by its price.
package c.mpayments.android.util;

import java.util.List;

import c.mpayments.android.model.product.Product;
import c.mpayments.android.session.SubscriptionSession.ProductsResponse;

public class PricePoints {
	/** The index of the first product with that price, or -1. */
	static int find(Double price, List products) {
		for (int i = 0; i < products.size(); i++)
			if (((Product) products.get(i)).getPrice().equals(price))
				return i;
		return -1;
	}

	public static int findProductIndex(Double price, ProductsResponse catalog) {
		return find(price, catalog.getProducts());
	}

	public static int findPricePointIndex(Double price, ProductsResponse response) {
		return find(price, response.getPricePoints());
	}

	public static int findPackageIndex(Double price, ProductsResponse response) {
		return find(price, response.getPackages());
	}
}
