// Stand-in for Jetpack Credential Manager's Credential: a credential with its data in a Bundle.
package androidx.credentials

import android.os.Bundle

abstract class Credential internal constructor(val data: Bundle)
