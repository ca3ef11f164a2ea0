/*
 * Declares a single test of whether a given string matches.
 */
package app.activity2;

public interface StringPredicate {
	boolean matches(String s);
}
