package coop.nisc.android.core.server.service;

import androidx.core.app.JobIntentService;

import coop.nisc.android.core.dependencyinjection.Scopes;

import toothpick.Toothpick;

/** A queued background service whose @Inject members are set from the root scope when it starts. */
public abstract class AbstractJobIntentService extends JobIntentService {
    @Override
    public void onCreate() {
        super.onCreate();
        Toothpick.inject(this, Toothpick.openScope(Scopes.ROOT));
    }
}
