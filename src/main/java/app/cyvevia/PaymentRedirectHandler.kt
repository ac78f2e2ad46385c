package app.cyvevia

/**
 * Optional hook for payment redirects.
 */
interface PaymentRedirectHandler {
    /**
     * Returns whether the redirect to [paymentUrl] for [packageName] should be intercepted.
     * Defaults to false.
     */
    fun shouldInterceptPayment(packageName: String, paymentUrl: String): Boolean = false

    /**
     * Extra headers for the payment redirect request; empty by default.
     */
    fun getExtraHeaders(): Map<String, String> = emptyMap()
}
