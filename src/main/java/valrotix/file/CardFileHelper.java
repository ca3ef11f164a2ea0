/*
 * Declares an empty helper class with no fields or methods.
 */
package valrotix.file;

public class CardFileHelper {
}
