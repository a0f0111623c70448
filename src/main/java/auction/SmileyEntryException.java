/*
 * Unchecked exception that declares nothing beyond what RuntimeException already provides.
 */
package auction;

public class SmileyEntryException extends RuntimeException
{

}
