/*
 * Declares an asynchronous fetch of certificate data that completes a Task.
 */
package app.connection;

import com.google.android.gms.common.internal.zaaa;

import tasks.Task;

public interface CertFetcher {
    Task <Void> fetchCertData (zaaa connectionTelemetryConfiguration);
}
