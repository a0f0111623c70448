/*
 * Empty subclass that gives Session's module behaviour a name in the auction package.
 */
package auction;

import unnamed.Session;

public class AuctionModule extends Session
{

}
