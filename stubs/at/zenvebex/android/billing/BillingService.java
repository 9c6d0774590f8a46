// Stand-in for the app store's in-app billing service (a billing service is not rebuilt here):
// every purchase is answered unpaid. Only a test's own call to setPaidForTest changes that answer.
package at.zenvebex.android.billing;

public final class BillingService {

	private static boolean paid;

	private BillingService() {}

	/** For tests only: the next purchases are answered paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Buys the product sku. Returns the purchase's product id when it is paid, else throws
	 * IabException with the store's answer.
	 */
	public static String purchase(String sku) throws IabException {
		if (!paid) {
			throw new IabException(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: " + sku);
		}
		return sku;
	}
}
