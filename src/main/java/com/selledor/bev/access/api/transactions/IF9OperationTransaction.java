package com.selledor.bev.access.api.transactions;

/**
 * Base for the remote commands (POST with the base body). A command that starts a service answers
 * with a Location header naming it (.../vehicles/{vin}/services/{serviceId}).
 */
public abstract class IF9OperationTransaction extends IF9PostTransaction {
}
