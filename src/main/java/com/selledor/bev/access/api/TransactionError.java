/*
 * Lists the failure kinds passed to TransactionListener.onTransactionError. The service poller
 * deletes a service on UNKNOWN_VEHICLE_OR_SERVICE, and reports unparsable bodies as
 * UNKNOWN_RESPONSE.
 */
package com.selledor.bev.access.api;

public enum TransactionError {
    WRONG_CREDENTIALS,
    ACCOUNT_BLOCKED,
    NOT_AUTHORIZED,
    INVALID_CREDENTIALS,
    UNKNOWN_VEHICLE,
    UNKNOWN_USERNAME,
    UNKNOWN_USERID,
    UNKNOWN_VEHICLE_OR_SERVICE,
    UNKNOWN_POI,
    NETWORK_ERROR,
    SSL_ERROR,
    HTTP_ERROR,
    SERVER_ERROR,
    RATE_EXCEEDED,
    TIMEOUT,
    SERVICE_NOT_STARTED,
    SERVICE_ALREADY_STARTED,
    INVALID_PARAMETERS,
    CLIENT_TOO_FAR,
    UNKNOWN_RESPONSE,
    NO_CONTENT,
    CANCELLED,
    UNKNOWN_ERROR
}
