// Stand-in for the store's in-app billing service (Google Play billing), which no machine here
// can reach. It charges nothing: every purchase is answered "not paid" (cancelled). Only a test
// may switch it to paid, through the package-private field paid (set from src/test/java/billing).
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingStandIn {

    public static final int RESULT_PAID = 0;
    public static final int RESULT_NOT_PAID = 1;

    static boolean paid = false;

    public interface PurchaseListener {
        void onPurchaseResult(int result, String productId);
    }

    /** Asks the store to buy productId; the answer comes later on the main thread. */
    public static void purchase(Activity activity, final String productId, final PurchaseListener listener) {
        final int result = paid ? RESULT_PAID : RESULT_NOT_PAID;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(result, productId);
            }
        });
    }
}
