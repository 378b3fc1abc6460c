// Stand-in for the payment library (a billing service): what it answers about one payment.
package mp;

import android.content.Intent;

public class PaymentResponse
{
	private long messageId;
	private int billingStatus;
	private String creditAmount, creditName, paymentCode, priceAmount, priceCurrency, productName, serviceId, userId;

	public PaymentResponse() {}

	public PaymentResponse(Intent intent)
	{
		billingStatus = intent.getIntExtra("com.fortumo.android.result.BILLINGSTATUS", 0);
		productName = intent.getStringExtra(PaymentRequest.EXTRA + "PRODUCT_NAME");
		serviceId = intent.getStringExtra(PaymentRequest.EXTRA + "SERVICE_ID");
	}

	public long getMessageId() { return messageId; }
	public int getBillingStatus() { return billingStatus; }
	public String getCreditAmount() { return creditAmount; }
	public String getCreditName() { return creditName; }
	public String getPaymentCode() { return paymentCode; }
	public String getPriceAmount() { return priceAmount; }
	public String getPriceCurrency() { return priceCurrency; }
	public String getProductName() { return productName; }
	public String getServiceId() { return serviceId; }
	public String getUserId() { return userId; }

	protected void a(long messageId) { this.messageId = messageId; }
	protected void a(int billingStatus) { this.billingStatus = billingStatus; }
	protected void a(String productName) { this.productName = productName; }
	protected void b(String paymentCode) { this.paymentCode = paymentCode; }
	protected void c(String userId) { this.userId = userId; }
	protected void d(String serviceId) { this.serviceId = serviceId; }
	protected void e(String creditName) { this.creditName = creditName; }
	protected void f(String creditAmount) { this.creditAmount = creditAmount; }
	protected void g(String priceCurrency) { this.priceCurrency = priceCurrency; }
	protected void h(String priceAmount) { this.priceAmount = priceAmount; }
}
