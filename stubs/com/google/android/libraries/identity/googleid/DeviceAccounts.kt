// Stand-in for the Google accounts signed in on the device (kept by Play services). The device
// starts with none; only a test puts one there, with add(email, displayName), and takes it away
// with remove(email). The app never calls this.
package com.google.android.libraries.identity.googleid

object DeviceAccounts {
    private val accounts = mutableListOf<Account>()

    internal class Account(val email: String, val displayName: String?) {
        val authorizedClientIds = mutableSetOf<String>()
    }

    @Synchronized
    fun add(email: String, displayName: String?) {
        remove(email)
        accounts += Account(email, displayName)
    }

    @Synchronized
    fun remove(email: String) {
        accounts.removeAll { it.email == email }
    }

    /** The account the user signs in with: the first one added. Signing in authorizes the client. */
    @Synchronized
    internal fun pick(serverClientId: String, authorizedOnly: Boolean): Account? {
        val account = accounts.firstOrNull { !authorizedOnly || serverClientId in it.authorizedClientIds }
        account?.authorizedClientIds?.add(serverClientId)
        return account
    }
}
