package com.valnevan.dwd;

import static org.junit.Assert.*;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		stubs.StubServers.start();
		dwd_main a = Robolectric.buildActivity(dwd_main.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.card_listView);
		assertEquals(7, l.getAdapter().getCount());
	}
}
