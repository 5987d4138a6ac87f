/*
 * Supplies the Transaction objects that IF9Processor configures and executes, one per requested
 * type.
 */
package com.selledor.bev.access.api.interfaces;

public interface ITransactionFactory {

	/**
	 * Throws IllegalArgumentException for a Type it cannot build.
	 */
	public Transaction create(Transaction.Type type) throws IllegalArgumentException; 
	
}
