package bible.with.commentaries.rejoixrmkf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import bible.with.commentaries.Device;
import bible.with.commentaries.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerseScreenTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.database();
    }

    @Test
    public void randomVerse() throws Exception {
        Activity a = Device.start(new Intent(RuntimeEnvironment.getApplication(), AssyriaDistr.class));
        System.out.println("T=" + ((TextView) a.findViewById(R.id.msecondJerusa)).getText());
        System.out.println("S=" + ((TextView) a.findViewById(R.id.wnojysArqpd)).getText());
        a.findViewById(R.id.msecondJerusa).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        System.out.println("I=" + i + " " + i.getExtras());
        a.findViewById(R.id.nkeepetMpiag).performClick();
        System.out.println("T=" + ((TextView) a.findViewById(R.id.msecondJerusa)).getText());
        System.out.println("S=" + ((TextView) a.findViewById(R.id.wnojysArqpd)).getText());
        a.findViewById(R.id.msecondJerusa).performClick();
        i = shadowOf(a).getNextStartedActivity();
        System.out.println("I=" + i + " " + i.getExtras());
        a.findViewById(R.id.cneriaNatio).performClick();
        i = shadowOf(a).getNextStartedActivity();
        System.out.println("I=" + i + " " + i.getExtras());
    }
}
