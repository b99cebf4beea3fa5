package bible.with.commentaries.whereasheigh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that HearkeXovbp stops once the toolbar service runs.
 */
public class BehinHumbled extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service can only be started.
        return null;
    }
}
