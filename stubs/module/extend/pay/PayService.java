// Stand-in for the billing service behind the paid-goods store: it is not available here, so
// every payment request answers unpaid.
package module.extend.pay;

/** Requests payment for one of the game's paid goods. */
public class PayService {

    /** Asks the player to pay for the goods; true when paid. This stand-in always answers false. */
    public static boolean pay(int goodsId) {
        return false;
    }
}
