package com.cymezo.ErcunIDPhoto;

import stub.backend.BackendStub;
import stub.backend.ErcunRoutes;
import stub.backend.OrderRoutes;

/** The one way an order becomes paid: test code marks it so in the backend stand-in. */
public final class Paid {
    private Paid() {
    }

    public static void mark(OrderRoutes orders, String orderId) {
        orders.order(orderId).addProperty("orderState", true);
    }

    public static void mark(BackendStub backend, String orderId) {
        ErcunRoutes.paid(backend).addProperty(orderId, true);
    }
}
