/*
 * Stand-in for Amazon in-app purchasing's user data (com.amazon.device.iap.model.UserData).
 */
package com.amazon.device.iap.model;

public final class UserData {
    /**
     * Amazon's also holds the marketplace.
     */
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
