/*
 * Starts each store build's activity under Robolectric and checks that it registers itself as the
 * shared instance and runs under the app's package.
 */
package com.welvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class StartTest {

	@Test
	public void bothStoreBuildsStartAsTheApp() {
		ActivityGoogle google = Robolectric.buildActivity( ActivityGoogle.class ).setup().get();
		assertSame( google, ActivityGoogle.instance );
		assertSame( google, ActivityNative.instance );
		assertEquals( "com.welvovio", google.getPackageName() );
		// Answering false keeps the options menu from showing, even when the menu is null.
		assertFalse( google.onPrepareOptionsMenu( null ) );

		// The Amazon activity is run through its whole life up to destroy, and
		// ActivityNative.instance still points at it afterwards.
		ActivityAmazon amazon = Robolectric.buildActivity( ActivityAmazon.class ).setup().pause().stop().destroy().get();
		assertSame( amazon, ActivityNative.instance );
		assertEquals( "com.welvovio", amazon.getPackageName() );
	}
}
