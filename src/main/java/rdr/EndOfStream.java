/*
 * Unchecked: here Exception resolves to rdr.Exception, a RuntimeException.
 */
package rdr;

/**
 * Thrown when the input ends.
 */
public class EndOfStream extends Exception {

	public EndOfStream() {
		super("EndOfStream");
	}
}
