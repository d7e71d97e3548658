// Stands in for the system's record of a broadcast PendingIntent: Android keeps the Intent as it was when the
// PendingIntent was made, while Robolectric's shadow keeps the caller's object, so a later putExtra on that object
// changed what an earlier PendingIntent sends. robolectric.properties lists it.
package stubs.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

@Implements(PendingIntent.class)
public class ShadowSnapshotPendingIntent extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
    }
}
