package coop.nisc.android.core.viewmodel

import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.Scopes
import toothpick.Toothpick

/** A ViewModel whose @Inject fields are set from the app scope on [initialize]. */
abstract class ToothpickViewModel : ViewModel() {

    private var initialized = false

    protected fun isInitialized(): Boolean = initialized

    protected fun initialize() {
        Toothpick.inject(this, Toothpick.openScope(Scopes.ROOT))
        initialized = true
    }
}
