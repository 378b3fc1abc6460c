// Stand-in for the payment library (a billing service): a payment request and its builder.
package mp;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest
{
	static final String EXTRA = "com.fortumo.android.extra.";
	private final PaymentRequestBuilder fields;

	PaymentRequest(PaymentRequestBuilder fields) { this.fields = fields; }

	/** An intent for the payment screen that carries the request's fields. */
	public Intent toIntent(Context context)
	{
		return new Intent(context, PaymentActivity.class)
				.putExtra(EXTRA + "SERVICE_ID", fields.serviceId)
				.putExtra(EXTRA + "APP_SECRET", fields.appSecret)
				.putExtra(EXTRA + "PRODUCT_NAME", fields.productName)
				.putExtra(EXTRA + "PRODUCT_TYPE", fields.type)
				.putExtra(EXTRA + "DISPLAY_STRING", fields.displayString)
				.putExtra(EXTRA + "PRICE_AMOUNT", fields.priceAmount)
				.putExtra(EXTRA + "PRICE_CURRENCY", fields.priceCurrency)
				.putExtra(EXTRA + "CREDITS_MULTIPLIER", fields.creditsMultiplier)
				.putExtra(EXTRA + "ICON", fields.icon);
	}

	public static class PaymentRequestBuilder
	{
		private String serviceId, appSecret, productName, displayString, priceAmount, priceCurrency;
		private int type, icon;
		private double creditsMultiplier = 1;

		public PaymentRequestBuilder setService(String serviceId, String appSecret)
		{
			this.serviceId = serviceId;
			this.appSecret = appSecret;
			return this;
		}

		public PaymentRequestBuilder setType(int type) { this.type = type; return this; }

		public PaymentRequestBuilder setIcon(int icon) { this.icon = icon; return this; }

		public PaymentRequestBuilder setCreditsMultiplier(double multiplier) { creditsMultiplier = multiplier; return this; }

		public PaymentRequestBuilder setDisplayString(String displayString) { this.displayString = displayString; return this; }

		public PaymentRequestBuilder setPriceAmount(String priceAmount) { this.priceAmount = priceAmount; return this; }

		public PaymentRequestBuilder setPriceCurrency(String priceCurrency) { this.priceCurrency = priceCurrency; return this; }

		public PaymentRequestBuilder setProductName(String productName) { this.productName = productName; return this; }

		public PaymentRequest build() { return new PaymentRequest(this); }
	}
}
