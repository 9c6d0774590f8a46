/*
 * Checked exception that carries an optional message; callers must catch or declare it.
 */
package com.alnoto.aroeffis.dao;

public class DAOException extends Exception {

	public DAOException() {}
	
	public DAOException(String msg) {
		super(msg);
	}
}
