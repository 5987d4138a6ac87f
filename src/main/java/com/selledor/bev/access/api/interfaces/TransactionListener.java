/*
 * Gets a finished Transaction, either as successful or with the TransactionError classifying its
 * failure.
 */
package com.selledor.bev.access.api.interfaces;

import com.selledor.bev.access.api.TransactionError;

public interface TransactionListener {

	public void onTransactionSuccessful(Transaction transaction);
	public void onTransactionError(Transaction transaction, TransactionError error);
		
}
