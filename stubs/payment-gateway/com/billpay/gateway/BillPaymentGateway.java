/*
 * Stand-in for the bill-payment gateway the app hands its payments to (an outside service that is
 * not here). It takes a payment request and answers with a status; it moves no money. It answers
 * UNPAID unless a test's own call (setAnswer) says otherwise. Every request is kept, in order, so
 * a test can see what the app asked for.
 */
package com.billpay.gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillPaymentGateway {

    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_UNPAID = "UNPAID";
    public static final String STATUS_FAILED = "FAILED";

    /** What the app asks the gateway to pay. */
    public static final class PaymentRequest {
        public final String billerId;
        public final String paymentTypeId;
        public final String accountId;
        public final double amount;
        public final String startUrl;

        public PaymentRequest(String billerId, String paymentTypeId, String accountId, double amount, String startUrl) {
            this.billerId = billerId;
            this.paymentTypeId = paymentTypeId;
            this.accountId = accountId;
            this.amount = amount;
            this.startUrl = startUrl;
        }
    }

    /** The gateway's answer: a status, the order id it gave the request, and a message. */
    public static final class PaymentResponse {
        public final String status;
        public final String orderId;
        public final String message;

        PaymentResponse(String status, String orderId, String message) {
            this.status = status;
            this.orderId = orderId;
            this.message = message;
        }

        public boolean isPaid() {
            return STATUS_PAID.equals(status);
        }
    }

    private static final BillPaymentGateway INSTANCE = new BillPaymentGateway();

    private String answer = STATUS_UNPAID;
    private final List<PaymentRequest> requests = new ArrayList<PaymentRequest>();

    private BillPaymentGateway() {
    }

    public static BillPaymentGateway getInstance() {
        return INSTANCE;
    }

    /** The status the next payments get (UNPAID until set). */
    public synchronized void setAnswer(String status) {
        this.answer = status;
    }

    /** Back to answering UNPAID, with no requests kept. */
    public synchronized void reset() {
        answer = STATUS_UNPAID;
        requests.clear();
    }

    public synchronized List<PaymentRequest> getRequests() {
        return new ArrayList<PaymentRequest>(requests);
    }

    /** Takes a payment request; a request without a biller or with no amount is FAILED. */
    public synchronized PaymentResponse pay(PaymentRequest request) {
        requests.add(request);
        String orderId = UUID.randomUUID().toString();
        if (request.billerId == null || request.amount <= 0) {
            return new PaymentResponse(STATUS_FAILED, orderId, "Invalid payment request");
        }
        if (STATUS_PAID.equals(answer)) {
            return new PaymentResponse(STATUS_PAID, orderId, "Payment successful");
        }
        if (STATUS_FAILED.equals(answer)) {
            return new PaymentResponse(STATUS_FAILED, orderId, "Payment failed");
        }
        return new PaymentResponse(STATUS_UNPAID, orderId, "Payment not completed");
    }
}
