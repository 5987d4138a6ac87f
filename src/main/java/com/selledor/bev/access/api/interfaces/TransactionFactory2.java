package com.selledor.bev.access.api.interfaces;

public interface TransactionFactory2 {

	/**
	 * Throws IllegalArgumentException for a Type it cannot build.
	 */
	public Transaction create(Transaction.Type type) throws IllegalArgumentException; 
	
}
