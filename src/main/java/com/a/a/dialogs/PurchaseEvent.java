package com.a.a.dialogs;

import org.greenrobot.eventbus.EventBus;

/**
 * This event is posted onto the EventBus when the user chooses a product to purchase.
 */
public final class PurchaseEvent {

    private String message;

    /**
     * Each call posts a new event whose message is the product id it was given.
     */
    public static void publish(String message) {
        PurchaseEvent event = new PurchaseEvent(message);
        EventBus.getDefault().post(event);
    }

    private PurchaseEvent(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

}
