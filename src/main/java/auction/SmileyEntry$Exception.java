package auction;

/**
 * Unchecked exception that declares nothing beyond the default no-argument constructor.
 */
public class SmileyEntry$Exception extends RuntimeException
{

}
