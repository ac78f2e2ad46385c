package consent

/** The consent manager created last. */
object ConsentManagerRegistry {
    private var manager: ConsentManager? = null

    fun register(manager: ConsentManager) {
        this.manager = manager
    }
}
