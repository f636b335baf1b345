package billing;

/** Among the tests alone: switches the billing stand-in to answer paid, and back. */
public final class BillingForTests {
    private BillingForTests() {
    }

    public static void setPaid(boolean paid) {
        BillingStandIn.paid = paid;
    }
}
