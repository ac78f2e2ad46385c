// Stand-in for the obfuscated name under which the consent activity reaches androidx.lifecycle's
// ViewModelProvider (served): e0_2.a(owner) makes the provider, a(class) = get(class).
package androidx.lifecycle

class e0_2(owner: ViewModelStoreOwner) : ViewModelProvider(owner) {
    fun <T : ViewModel> a(modelClass: Class<T>): T = get(modelClass)

    companion object {
        fun a(owner: ViewModelStoreOwner) = e0_2(owner)
    }
}
