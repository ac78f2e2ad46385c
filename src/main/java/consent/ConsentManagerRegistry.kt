package consent

/** The consent manager created last. */
object ConsentManagerRegistry {
    var manager: ConsentManager? = null
        private set

    fun register(manager: ConsentManager) {
        this.manager = manager
    }
}
