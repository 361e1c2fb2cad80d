// Stand-in for the app store's in-app billing service: it answers unpaid (nothing owned) unless a test's own call sets it.
package store.billing;

import java.util.ArrayList;
import java.util.List;

public class StoreBillingClient {
	private static final List<String> ownedSkus = new ArrayList<String>();

	/** Tests only: the items the store reports as owned from now on (none clears them). */
	public static void setOwnedSkus(String... skus) {
		ownedSkus.clear();
		for (String sku : skus) {
			ownedSkus.add(sku);
		}
	}

	/** The items the store reports as owned by the given app. */
	public static List<String> getOwnedSkus(String packageName) {
		return new ArrayList<String>(ownedSkus);
	}
}
