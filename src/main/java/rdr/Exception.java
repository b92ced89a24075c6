/*
 * Being unchecked, it passes through stream methods without throws clauses.
 */
package rdr;

/**
 * Unchecked error of the streams and of the protocol built on them.
 */
public class Exception extends RuntimeException {

	public Exception(String s) {
		super(s);
	}
}
