package bible.with.commentaries.rejoixrmkf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bible.with.commentaries.Device;
import bible.with.commentaries.whereasheigh.UnwisePcajm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    @Test
    public void explore() throws Exception {
        UnwisePcajm db = Device.database();
        db.mgoldePorch();
        db.hauthoriPosts(10, 1, 1, "First note");
        db.hauthoriPosts(80, 1, 16, "Ruth note");
        db.kgaineHeads("1", 3);
        db.bnoondaHeaps("2");
        Activity a = Device.start(new Intent(RuntimeEnvironment.getApplication(), SixteeBitter.class));
        for (int i = 0; i < 5; i++) Device.idle();
        ListView list = a.findViewById(bible.with.commentaries.R.id.dcubitTrance);
        System.out.println("count " + list.getCount() + " children " + list.getChildCount());
        print(a.getWindow().getDecorView());
        a = Device.start(new Intent(RuntimeEnvironment.getApplication(), PortrayHjrpf.class));
        for (int i = 0; i < 5; i++) Device.idle();
        print(a.getWindow().getDecorView());
        a = Device.start(new Intent(RuntimeEnvironment.getApplication(), GathereThirty.class));
        for (int i = 0; i < 5; i++) Device.idle();
        print(a.getWindow().getDecorView());
    }
}
